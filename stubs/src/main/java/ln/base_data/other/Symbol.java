// Stand-in for the maker's library ln.base_data: the icons the toolkit can show
package ln.base_data.other;

/**
 * An icon, named after its picture and size in pixels.
 */
public enum Symbol {
    GEAR_WHITE_16,
    EDIT_16,
    ABORT_16,
    INFORMATION_16
}
