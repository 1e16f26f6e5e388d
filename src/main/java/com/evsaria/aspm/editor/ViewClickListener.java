/*
 * Click handler that passes the view given at construction, not the clicked view, to its owner's
 * removeView.
 */
package com.evsaria.aspm.editor;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final PhotoEditor owner;
    final View view;

    ViewClickListener(PhotoEditor owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        owner.removeView(view);
    }
}
