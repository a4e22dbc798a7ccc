// Stand-in for the maker's library ln.base_data: display strings in the current UI language
package ln.base_data.locale;

import ln.base_data.Data;

/**
 * Turns data values into the text shown to the user.
 */
public final class DisplayDataFormatContextManager {

    private DisplayDataFormatContextManager() {
    }

    /** The display string of the value in the current UI language; "" for null. */
    public static String toDisplayString(Data<?> value) {
        return value == null ? "" : value.toDisplayString();
    }
}
