// Stand-in for the maker's library com.calnolio.base: argument checks
package com.calnolio.base.sugar;

/**
 * Short checks that fail fast.
 */
public final class Checks {

    private Checks() {
    }

    /** Returns the value; throws a NullPointerException if it is null. */
    public static <T> T assertNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        return value;
    }
}
