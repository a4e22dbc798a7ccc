// Stand-in for the maker's library com.calnolio.program: the life-cycle state of a release
package com.calnolio.program;

/**
 * The support state of a release.
 */
public enum ReleaseLifeCycleState {
    GENERAL_AVAILABLE,
    /** No longer supported. */
    END_OF_LIFE
}
