// Stand-in for the maker's UI toolkit ln.ui_node: which popover an input field shows
package ln.ui_node.window.popover;

/**
 * The popover an input field shows while its text is invalid.
 */
public final class InputFieldPopoverBehavior {

    private PopoverMessage onInvalid;

    public void setOnInvalid(PopoverMessage message) {
        this.onInvalid = message;
    }

    /** The message shown while the text is invalid; null for none. */
    public PopoverMessage getOnInvalid() {
        return onInvalid;
    }
}
