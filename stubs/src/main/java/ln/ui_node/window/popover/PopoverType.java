// Stand-in for the maker's UI toolkit ln.ui_node: the kind of a popover message
package ln.ui_node.window.popover;

/**
 * The kind of a popover message, which decides its look.
 */
public enum PopoverType {
    ERROR
}
