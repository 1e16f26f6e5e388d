/*
 * Callback interface with one no-argument method signalling that work finished; a lambda can
 * implement it.
 */
package com.evsaria.aspm.callbacks;

public interface FinishedListener {
    void onFinished();
}
