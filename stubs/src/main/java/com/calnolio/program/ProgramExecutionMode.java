// Stand-in for the maker's library com.calnolio.program: how a program may run
package com.calnolio.program;

/**
 * Whether a program runs as an application, a service, or either.
 */
public enum ProgramExecutionMode {
    SERVICE_AND_PROGRAM,
    SERVICE_ONLY,
    PROGRAM_ONLY
}
