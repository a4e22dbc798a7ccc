// Stand-in for the maker's UI toolkit ln.ui_visual: leads the user through a sequence of spells
package ln.ui_visual.wizard;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import com.calnolio.base.collection.list.IList;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.UINodeService;
import ln.ui_node.pane.UIPane;
import ln.ui_visual.Region;
import ln.ui_visual.control.Button;
import ln.ui_visual.control.Label;

/**
 * Shows its spells one at a time below a breadcrumb of their titles, with a back button (id
 * {@code <wizard id>Back}) and a forward button ({@code <wizard id>Forward}) whose texts come from the spell.
 * The first spell is entered when the wizard is first shown.
 * Forward commits the spell and enters the next one; after the last spell the config goes to the finish
 * consumer and the wizard starts again with a new config. Back aborts the spell and enters the previous one.
 *
 * @param <C> the type of the config
 */
public final class Wizard<C extends Config> extends Region {

    private final BorderPane pane;
    private final IList<Spell<C>> spells;
    private final Supplier<C> configSupplier;
    private final Consumer<C> onFinish;
    private final HBox breadcrumb = new HBox(UIPane.SPACING);
    private final Button backButton;
    private final Button forwardButton;
    private final ValueChangeListener<UIText> textListener = (observable, oldText, newText) -> showButtonTexts();
    private C config;
    private int index;
    private boolean started;

    public Wizard(Identifier id, IList<Spell<C>> spells, Supplier<C> configSupplier, Consumer<C> onFinish) {
        this(new BorderPane(), id, spells, configSupplier, onFinish);
    }

    private Wizard(BorderPane pane, Identifier id, IList<Spell<C>> spells, Supplier<C> configSupplier,
                   Consumer<C> onFinish) {
        super(pane, id);
        this.pane = pane;
        this.spells = spells;
        this.configSupplier = configSupplier;
        this.onFinish = onFinish;
        backButton = new Button(Identifier.valueOf(id.stringValue() + "Back"), UIText.NIL, event -> back());
        forwardButton = new Button(Identifier.valueOf(id.stringValue() + "Forward"), UIText.NIL, event -> forward());
        HBox buttons = new HBox(UIPane.SPACING, backButton.getNode(), forwardButton.getNode());
        buttons.setAlignment(Pos.CENTER_RIGHT);
        breadcrumb.setPadding(new Insets(0, 0, UIPane.SPACING, 0));
        buttons.setPadding(new Insets(UIPane.SPACING, 0, 0, 0));
        pane.setPadding(new Insets(12));
        pane.setTop(breadcrumb);
        pane.setBottom(buttons);
        for (Spell<C> spell : spells) {
            ((AbstractSpell<C>) spell).setWizard(this);
        }
        config = configSupplier.get();
        pane.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null && !started) {
                started = true;
                enter(0);
            }
        });
    }

    C getConfig() {
        return config;
    }

    /** Aborts the current spell and enters the previous one; from the first spell it aborts the config. */
    public void back() {
        current().onAbort();
        leave();
        if (index == 0) {
            config.onAbort();
        }
        enter(Math.max(0, index - 1));
    }

    private void forward() {
        if (!current().onCommit()) {
            return;
        }
        leave();
        if (index == spells.size() - 1) {
            onFinish.accept(config);
            config = configSupplier.get();
            enter(0);
        } else {
            enter(index + 1);
        }
    }

    private AbstractSpell<C> current() {
        return (AbstractSpell<C>) spells.get(index);
    }

    private void enter(int newIndex) {
        index = newIndex;
        AbstractSpell<C> spell = current();
        breadcrumb.getChildren().clear();
        for (int i = 0; i < spells.size(); i++) {
            Label title = new Label(null, UIText.textGlobal("%1. %2").param("%1", String.valueOf(i + 1))
                    .param("%2", spells.get(i).getTitle()).build());
            title.getNode().setStyle(i == index ? "-fx-font-weight: bold;" : "-fx-opacity: 0.6;");
            breadcrumb.getChildren().add(title.getNode());
        }
        pane.setCenter(spell.getContent().getNode());
        spell.getForwardText().addChangeListener(textListener);
        spell.getBackwardsText().addChangeListener(textListener);
        showButtonTexts();
        forwardButton.propEnable().bindTo(spell.onEnter());
    }

    private void leave() {
        forwardButton.propEnable().unbind();
        current().getForwardText().removeChangeListener(textListener);
        current().getBackwardsText().removeChangeListener(textListener);
    }

    private void showButtonTexts() {
        UINodeService.get().runInUIThread(() -> {
            showText(backButton, current().getBackwardsText());
            showText(forwardButton, current().getForwardText());
        });
    }

    private static void showText(Button button, ObservableValue<UIText> text) {
        UIText value = text.getValueAsObject();
        button.propText().set(value);
        button.propVisible().set(!value.isNIL());
    }
}
