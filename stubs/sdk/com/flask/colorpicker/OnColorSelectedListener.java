/* Stand-in for the colour picker library's OnColorSelectedListener (com.flask.colorpicker). */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
