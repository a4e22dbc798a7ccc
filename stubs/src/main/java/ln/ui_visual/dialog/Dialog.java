// Stand-in for the maker's UI toolkit ln.ui_visual: a message dialog answered with one of its buttons
package ln.ui_visual.dialog;

import java.util.EnumMap;
import java.util.Map;

import javafx.scene.control.Labeled;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.ui_node.UINodeService;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.UIWindow;
import ln.ui_visual.Visual;
import ln.ui_visual.control.Button;
import ln.ui_visual.control.Label;
import ln.ui_visual.image.ImageView;
import ln.ui_visual.pane.HorizontalPane;
import ln.ui_visual.pane.VerticalPane;
import ln.ui_x.optionpane.Answer;

/**
 * Shows an optional symbol, a header (id {@code DialogHeader}), a message (id {@code DialogMessage}) and extra
 * visuals, with one button per answer ("Ja", "Nein", "OK", "Abbrechen"; the id is the answer's name). Closing
 * the window without a button answers CANCEL.
 */
public class Dialog extends AbstractDialog<Answer> {

    private final VerticalPane extras = new VerticalPane(Identifier.valueOf("DialogExtras"), true);
    private final Map<Answer, Button> answerButtons = new EnumMap<>(Answer.class);
    private Answer answer = Answer.CANCEL;
    private Answer initialFocus;

    Dialog(UIWindow owner, Data<?> title, Symbol symbol, Data<?> header, Data<?> message, Answer... answers) {
        super(owner, title);
        Label headerLabel = new Label(Identifier.valueOf("DialogHeader"), header);
        headerLabel.addTags(TagIdentifiers.TAG_HEADLINE);
        headerLabel.getNode().setStyle("-fx-font-weight: bold;");
        headerLabel.propVisible().set(!header.isNIL());
        HorizontalPane headerRow = new HorizontalPane(null);
        if (symbol != null) {
            headerRow.addAll(new ImageView(null, symbol));
        }
        headerRow.addAll(headerLabel);
        Label messageLabel = new Label(Identifier.valueOf("DialogMessage"), message);
        ((Labeled) messageLabel.getNode()).setWrapText(true);
        ((Labeled) messageLabel.getNode()).setMaxWidth(480);
        getContent().addAll(headerRow, messageLabel, extras);
        for (Answer each : answers) {
            answerButtons.put(each, addButton(Identifier.valueOf(each.name()), textOf(each), () -> {
                answer = each;
                close();
            }));
        }
        initialFocus = answers.length == 0 ? null : answers[0];
    }

    private static UIText textOf(Answer answer) {
        switch (answer) {
            case YES:
                return UIText.DE("Ja");
            case NO:
                return UIText.DE("Nein");
            case OK:
                return UIText.DE("OK");
            default:
                return UIText.DE("Abbrechen");
        }
    }

    /** Adds a visual below the message; its label is shown as caption. */
    public void addExtraUI(Visual visual) {
        extras.add(visual);
    }

    void setInitialFocus(Answer answer) {
        initialFocus = answer;
    }

    @Override
    public Answer display() {
        answer = Answer.CANCEL;
        Button focused = answerButtons.get(initialFocus);
        if (focused != null) {
            UINodeService.get().runLater(() -> focused.getNode().requestFocus());
        }
        showAndWait();
        return answer;
    }
}
