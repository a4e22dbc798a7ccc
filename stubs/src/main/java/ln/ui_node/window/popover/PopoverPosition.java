// Stand-in for the maker's UI toolkit ln.ui_node: where a popover appears next to its node
package ln.ui_node.window.popover;

/**
 * The side of the node on which a popover appears.
 */
public enum PopoverPosition {
    RIGHT
}
