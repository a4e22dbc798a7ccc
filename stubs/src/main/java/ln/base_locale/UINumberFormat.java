// Stand-in for the maker's library ln.base_locale: how numbers are grouped and separated
package ln.base_locale;

/**
 * Grouping and decimal separators of displayed numbers.
 */
public enum UINumberFormat {
    /** 1.234,5 */
    DOT_GROUPING_SEPARATOR_WITH_COMMA_DECIMAL_SEPARATOR
}
