// Stand-in for the maker's library com.calnolio.singleinstance: handle to the owner of a single-instance lock
package com.calnolio.singleinstance;

import java.io.IOException;

/**
 * The result of {@link SingleInstanceManager#initSingleInstance}: either this process owns the lock
 * ({@link #isLocal()}), or a handle to the process that owns it.
 */
public interface SingleInstance {

    /** True if this process owns the lock. */
    boolean isLocal();

    /** True if the owning process is alive. */
    boolean isAlive();

    /** The process id of the owner; -1 if it could not be read. */
    long getPid();

    /** Releases the lock if this process owns it; a handle to another process is just closed. */
    void destroy() throws IOException;
}
