// Stand-in for the maker's library com.calnolio.base: the user's proxy configuration (immutable value)
package com.calnolio.base.misc;

import java.util.Objects;

/**
 * How the program reaches the network: directly ({@link Type#NO_PROXY}), through the proxy configured in
 * the operating system ({@link Type#OS_PROXY}, see {@code com.calnolio.http.client.OSProxySettings}) or
 * through a proxy given by host and port ({@link Type#MANUAL_PROXY}).
 */
public final class ProxySettings {

    /** The kind of proxy use. */
    public enum Type {
        NO_PROXY,
        OS_PROXY,
        MANUAL_PROXY
    }

    public final Type type;
    /** Host of the manual proxy; null for the other types. */
    public final String host;
    /** Port of the manual proxy (1..65535); null for the other types. */
    public final Integer port;
    /** Hosts reached without the manual proxy, comma-separated as in {@code no_proxy}; may be null. */
    public final String bypassHosts;
    /** Whether local addresses (localhost, loopback) are reached without the manual proxy. */
    public final boolean bypassLocalAddresses;

    private ProxySettings(Type type, String host, Integer port, String bypassHosts, boolean bypassLocalAddresses) {
        this.type = Objects.requireNonNull(type);
        this.host = host;
        this.port = port;
        this.bypassHosts = bypassHosts;
        this.bypassLocalAddresses = bypassLocalAddresses;
    }

    /** Local addresses bypass the proxy. */
    public static ProxySettings of(Type type, String host, Integer port, String bypassHosts) {
        return of(type, host, port, bypassHosts, true);
    }

    /**
     * Throws an IllegalArgumentException if a manual proxy lacks its host or has no port in 1..65535.
     */
    public static ProxySettings of(Type type, String host, Integer port, String bypassHosts,
                                   boolean bypassLocalAddresses) {
        if (type == Type.MANUAL_PROXY
                && (host == null || host.isBlank() || port == null || port < 1 || port > 65535)) {
            throw new IllegalArgumentException("A manual proxy needs a host and a port: " + host + ":" + port);
        }
        return new ProxySettings(type, host, port, bypassHosts, bypassLocalAddresses);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ProxySettings)) {
            return false;
        }
        ProxySettings that = (ProxySettings) other;
        return type == that.type && Objects.equals(host, that.host) && Objects.equals(port, that.port)
                && Objects.equals(bypassHosts, that.bypassHosts) && bypassLocalAddresses == that.bypassLocalAddresses;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, host, port, bypassHosts, bypassLocalAddresses);
    }

    @Override
    public String toString() {
        return type == Type.MANUAL_PROXY ? type + "[" + host + ":" + port + ", bypass " + bypassHosts + "]"
                : type.toString();
    }
}
