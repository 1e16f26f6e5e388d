package com.evsaria.aspm.callbacks;

/**
 * Callback interface with one no-argument method signalling completion; a lambda can implement it.
 */
public interface DoneListener {
    void onDone();
}
