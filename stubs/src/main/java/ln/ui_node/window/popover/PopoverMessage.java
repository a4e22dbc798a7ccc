// Stand-in for the maker's UI toolkit ln.ui_node: a message shown in a popover next to a node
package ln.ui_node.window.popover;

import ln.base_data.i18n.UIText;

/**
 * The text, kind and position of a popover; the position is RIGHT unless given.
 */
public final class PopoverMessage {

    private final UIText text;
    private final PopoverType type;
    private final PopoverPosition position;

    public PopoverMessage(UIText text, PopoverType type) {
        this(text, type, PopoverPosition.RIGHT);
    }

    public PopoverMessage(UIText text, PopoverType type, PopoverPosition position) {
        this.text = text;
        this.type = type;
        this.position = position;
    }

    public UIText getText() {
        return text;
    }

    public PopoverType getType() {
        return type;
    }

    public PopoverPosition getPosition() {
        return position;
    }
}
