/*
 * Lists the four kinds of item: brush drawing, text, image and emoji.
 */
package com.evsaria.aspm.editor;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
