/*
 * Callback interface whose single method receives an int position; a lambda can implement it.
 */
package com.evsaria.aspm.callbacks;

public interface IndexSelectedListener {
    void onIndexSelected(int position);
}
