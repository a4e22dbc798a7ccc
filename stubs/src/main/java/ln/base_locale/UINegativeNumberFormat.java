// Stand-in for the maker's library ln.base_locale: how negative numbers are shown
package ln.base_locale;

/**
 * The form of displayed negative numbers.
 */
public enum UINegativeNumberFormat {
    /** -1 */
    MINUS_SIGN
}
