// Stand-in for the maker's library ln.base_data: boolean value
package ln.base_data.other;

import ln.base_data.Data;

/**
 * A boolean value; there are exactly two instances, {@link #TRUE} and {@link #FALSE}.
 */
public final class Bool implements Data<Bool> {

    public static final Bool TRUE = new Bool(true);
    public static final Bool FALSE = new Bool(false);

    private final boolean value;

    private Bool(boolean value) {
        this.value = value;
    }

    public static Bool valueOf(boolean value) {
        return value ? TRUE : FALSE;
    }

    public Bool not() {
        return valueOf(!value);
    }

    public boolean isTrue() {
        return value;
    }

    public boolean isFalse() {
        return !value;
    }

    public boolean booleanValue() {
        return value;
    }

    @Override
    public boolean isNIL() {
        return false;
    }

    @Override
    public String encode() {
        return Boolean.toString(value);
    }

    @Override
    public String toString() {
        return encode();
    }
}
