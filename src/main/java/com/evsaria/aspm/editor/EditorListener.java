/*
 * Callback through which the editor reports each placed or removed view together with the running
 * count.
 */
package com.evsaria.aspm.editor;

/**
 * Told by PhotoEditor when a view is placed on or removed from the editor, with the number of
 * views then placed.
 */
public interface EditorListener {
    void onViewAdded(ViewType viewType, int numberOfAddedViews);

    void onViewRemoved(int numberOfAddedViews);
}
