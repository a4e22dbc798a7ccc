// Stand-in for the maker's UI toolkit ln.ui_visual: how large a visual may grow
package ln.ui_visual;

/**
 * The maximum size of a visual: its preferred size, or no limit.
 */
public enum MaxSizePolicy {
    AS_PREFERRED_SIZE,
    UNLIMITED
}
