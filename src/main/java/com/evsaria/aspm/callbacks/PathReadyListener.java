/*
 * Callback interface whose single method receives a path string; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

public interface PathReadyListener {
    void onPathReady(String path);
}
