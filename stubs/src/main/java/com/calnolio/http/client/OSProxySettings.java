// Stand-in for the maker's library com.calnolio.http: the operating system's proxy setting for one scheme
package com.calnolio.http.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.calnolio.base.collection.list.IList;

/**
 * A snapshot of the OS proxy configuration for one URL scheme, read from the environment variables
 * {@code <scheme>_proxy} and {@code no_proxy} (lower case first, then upper case), as on Linux.
 * A proxy value is {@code [http://]host[:port]}; without a port, 80 is assumed (443 for an https:// value).
 * In {@code no_proxy}, the entries {@code <local>} and {@code localhost} mean that local addresses
 * bypass the proxy ({@link #useProxyForLocalHost} false); {@code <local>} is not listed as a host.
 */
public final class OSProxySettings {

    public final boolean isEnabled;
    /** The proxy host; null if disabled. */
    public final String host;
    /** The proxy port; 0 if disabled. */
    public final int port;
    public final IList<String> noProxyHosts;
    public final boolean useProxyForLocalHost;

    private OSProxySettings(boolean isEnabled, String host, int port, IList<String> noProxyHosts,
                            boolean useProxyForLocalHost) {
        this.isEnabled = isEnabled;
        this.host = host;
        this.port = port;
        this.noProxyHosts = noProxyHosts;
        this.useProxyForLocalHost = useProxyForLocalHost;
    }

    /** The environment can always be read. */
    public static boolean isSupported() {
        return true;
    }

    /** Reads the proxy setting for the scheme ("http" or "https"). */
    public static OSProxySettings read(String scheme) {
        List<String> bypass = new ArrayList<>();
        boolean useProxyForLocalHost = true;
        for (String entry : environment("no_proxy").split(",")) {
            String hostPattern = entry.strip();
            if (hostPattern.equalsIgnoreCase("<local>") || hostPattern.equalsIgnoreCase("localhost")) {
                useProxyForLocalHost = false;
            }
            if (!hostPattern.isEmpty() && !hostPattern.equalsIgnoreCase("<local>")) {
                bypass.add(hostPattern);
            }
        }
        IList<String> noProxyHosts = IList.ofAll(bypass::iterator);

        String proxy = environment(scheme.toLowerCase(Locale.ROOT) + "_proxy").strip();
        if (proxy.isEmpty()) {
            return new OSProxySettings(false, null, 0, noProxyHosts, useProxyForLocalHost);
        }
        try {
            URI uri = URI.create(proxy.contains("://") ? proxy : "http://" + proxy);
            if (uri.getHost() == null) {
                throw new IllegalArgumentException("no host");
            }
            int port = uri.getPort() >= 0 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            return new OSProxySettings(true, uri.getHost(), port, noProxyHosts, useProxyForLocalHost);
        } catch (IllegalArgumentException e) {
            return new OSProxySettings(false, null, 0, noProxyHosts, useProxyForLocalHost);
        }
    }

    private static String environment(String lowerCaseName) {
        String value = System.getenv(lowerCaseName);
        if (value == null) {
            value = System.getenv(lowerCaseName.toUpperCase(Locale.ROOT));
        }
        return value == null ? "" : value;
    }

    @Override
    public String toString() {
        return isEnabled ? host + ":" + port + " (bypass " + noProxyHosts + ")" : "disabled";
    }
}
