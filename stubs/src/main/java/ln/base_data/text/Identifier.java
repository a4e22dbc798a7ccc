// Stand-in for the maker's library ln.base_data: identifier of nodes and style tags
package ln.base_data.text;

import java.util.regex.Pattern;

/**
 * A validated identifier: a letter or underscore, then letters, digits, '_', '.' or '-'.
 */
public final class Identifier extends StringData<Identifier> {

    private static final Pattern VALID = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");

    private Identifier(String value) {
        super(value);
    }

    /** Throws an IllegalArgumentException for an invalid identifier. */
    public static Identifier valueOf(String value) {
        if (!VALID.matcher(value).matches()) {
            throw new IllegalArgumentException("Invalid identifier: '" + value + "'");
        }
        return new Identifier(value);
    }
}
