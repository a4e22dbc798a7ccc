// Stand-in for the maker's library ln.base_data: TCP/UDP port number 0..65535
package ln.base_data.num;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * A port number in the range 0..65535; NIL stands for "no port".
 */
public final class URIPort implements Data<URIPort>, Comparable<URIPort> {

    public static final int MAX_PORT = 65535;
    public static final URIPort NIL = new URIPort(-1);
    public static final DataType<URIPort> TYPE = DataType.of(URIPort.class, URIPort::decode);

    private final int port;

    private URIPort(int port) {
        this.port = port;
    }

    /** Throws an IllegalArgumentException outside 0..65535. */
    public static URIPort valueOf(int port) {
        if (port < 0 || port > MAX_PORT) {
            throw new IllegalArgumentException("Port out of range 0.." + MAX_PORT + ": " + port);
        }
        return new URIPort(port);
    }

    private static URIPort decode(String text) {
        String trimmed = text.strip();
        return trimmed.isEmpty() ? NIL : valueOf(Integer.parseInt(trimmed));
    }

    @Override
    public boolean isNIL() {
        return port < 0;
    }

    @Override
    public String encode() {
        return isNIL() ? "" : Integer.toString(port);
    }

    @Override
    public int compareTo(URIPort other) {
        return Integer.compare(port, other.port);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof URIPort && ((URIPort) other).port == port;
    }

    @Override
    public int hashCode() {
        return port;
    }

    @Override
    public String toString() {
        return encode();
    }
}
