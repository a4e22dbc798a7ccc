// Stand-in for the maker's library com.calnolio.program: the kinds of programs
package com.calnolio.program;

/**
 * How a program is delivered and updated.
 */
public enum ProgramType {
    OFFLINE,
    OFFLINE_UPDATABLE_DIRECT,
    ONLINE,
    UPDATE
}
