/* Stand-in for the Zoomy library's DoubleTapListener: told when a registered view is double tapped. */
package com.ablanco.zoomy;

import android.view.View;

public interface DoubleTapListener {
    void onDoubleTap(View view);
}
