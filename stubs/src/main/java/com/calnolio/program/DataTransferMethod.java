// Stand-in for the maker's library com.calnolio.program: how program data is transferred
package com.calnolio.program;

/**
 * How a program's data is transferred.
 */
public enum DataTransferMethod {
    BEAMABLES
}
