/*
 * Stand-in for a Pollfish survey listener interface.
 */
package com.pollfish.interfaces;

public interface PollfishClosedListener {
    void onPollfishClosed();
}
