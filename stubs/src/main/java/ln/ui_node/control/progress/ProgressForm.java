// Stand-in for the maker's UI toolkit ln.ui_node: how progress is shown
package ln.ui_node.control.progress;

/**
 * BAR is a horizontal progress bar, INDICATOR a round progress indicator.
 */
public enum ProgressForm {
    BAR,
    INDICATOR
}
