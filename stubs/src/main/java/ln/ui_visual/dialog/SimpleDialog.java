// Stand-in for the maker's UI toolkit ln.ui_visual: a message dialog with freely chosen answers
package ln.ui_visual.dialog;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_node.window.UIWindow;
import ln.ui_x.optionpane.Answer;

/**
 * A {@link Dialog} whose answers and initially focused button are chosen by the caller.
 */
public final class SimpleDialog extends Dialog {

    SimpleDialog(UIWindow owner, Data<?> title, Symbol symbol, Data<?> header, Data<?> message, Answer... answers) {
        super(owner, title, symbol, header, message, answers);
    }

    /** The button of this answer has the focus when the dialog opens. */
    public SimpleDialog withInitialFocusOn(Answer answer) {
        setInitialFocus(answer);
        return this;
    }
}
