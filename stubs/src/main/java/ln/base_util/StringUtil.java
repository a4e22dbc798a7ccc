// Stand-in for the maker's library ln.base_util: string helpers
package ln.base_util;

import java.util.Objects;

/**
 * Null-safe string helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The trimmed string, or null if it is null or blank. */
    public static String trimToNull(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** True if both are null or equal. */
    public static boolean equalStrings(String first, String second) {
        return Objects.equals(first, second);
    }
}
