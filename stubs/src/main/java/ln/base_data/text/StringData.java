// Stand-in for the maker's library ln.base_data: shared implementation of the string-valued types
package ln.base_data.text;

import ln.base_data.Data;

/**
 * A data value holding a string; NIL is the empty string. Values compare by their string.
 */
abstract class StringData<T extends StringData<T>> implements Data<T>, Comparable<T> {

    private final String value;

    StringData(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }

    @Override
    public boolean isNIL() {
        return value.isEmpty();
    }

    @Override
    public String encode() {
        return value;
    }

    @Override
    public int compareTo(T other) {
        return value.compareTo(other.stringValue());
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((StringData<?>) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    /** True if the text contains a control character such as a line break. */
    static boolean hasControlChars(String text) {
        return text.chars().anyMatch(Character::isISOControl);
    }
}
