/*
 * Callback interface with one no-argument method signalling a reset; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

public interface ResetListener {
    void onReset();
}
