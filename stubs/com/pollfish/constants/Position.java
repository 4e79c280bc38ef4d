/*
 * Stand-in for the Pollfish survey panel positions.
 */
package com.pollfish.constants;

public enum Position {
    /**
     * Only TOP_LEFT; Pollfish defines other panel positions too.
     */
    TOP_LEFT
}
