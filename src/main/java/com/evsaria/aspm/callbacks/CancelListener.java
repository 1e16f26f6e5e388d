/*
 * Callback interface with one no-argument method signalling cancellation; a lambda can implement
 * it.
 */
package com.evsaria.aspm.callbacks;

public interface CancelListener {
    void onCancelled();
}
