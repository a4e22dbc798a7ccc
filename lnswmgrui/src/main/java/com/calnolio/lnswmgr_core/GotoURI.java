package com.calnolio.lnswmgr_core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The address of an ONLINE program: {@code http[s]://host[:port]/<path>}, with the database it works on.
 */
public final class GotoURI {

    private final URL server;
    /**
     * KickStarterAPI reads path and database directly when it installs the program.
     */
    final String path;
    final @Nullable String database;

    private GotoURI(URL server, String path, @Nullable String database) {
        this.server = server;
        this.path = path;
        this.database = database;
    }

    /**
     * @param hostAndPort {@code host} or {@code host:port}
     * @param path        the program's id on the server
     */
    public static @NotNull GotoURI fromParameters(boolean https, @NotNull String hostAndPort, @NotNull String path,
                                                  @Nullable String database) {
        try {
            // A malformed host and port makes URI.create throw IllegalArgumentException itself;
            // only a failure of toURL is wrapped.
            return new GotoURI(URI.create((https ? "https://" : "http://") + hostAndPort).toURL(), path, database);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid server: " + hostAndPort, e);
        }
    }

    /** The server that hosts the program. */
    URL getServer() {
        return server;
    }

    @Override
    public String toString() {
        return server + "/" + path;
    }
}
