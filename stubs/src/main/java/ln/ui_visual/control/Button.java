// Stand-in for the maker's UI toolkit ln.ui_visual: a push button
package ln.ui_visual.control;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.EnabledPolicy;
import ln.ui_node.control.UIButton;
import ln.ui_visual.Region;
import ln.ui_visual.image.ImageView;

/**
 * A button with a text and an optional image; pressing it runs its action.
 */
public final class Button extends Region {

    private final UIButton button;
    private final SimpleObjectProperty<EnabledPolicy> enabledPolicy = new SimpleObjectProperty<>(EnabledPolicy.AS_ENABLE);

    public Button(Identifier id) {
        this(id, null, null, null);
    }

    public Button(Identifier id, Data<?> text) {
        this(id, text, null, null);
    }

    public Button(Identifier id, Data<?> text, Consumer<ActionEvent> action) {
        this(id, text, null, action);
    }

    public Button(Identifier id, Data<?> text, ImageView image, Consumer<ActionEvent> action) {
        this(new UIButton(id, text, image == null ? null : image.getNode(), action));
    }

    private Button(UIButton button) {
        super(button);
        this.button = button;
    }

    @SuppressWarnings("rawtypes")
    public NotNullProperty<Data> propText() {
        return button.propText();
    }

    public void setAction(Consumer<ActionEvent> action) {
        button.setAction(action);
    }

    public SimpleObjectProperty<EnabledPolicy> propEnabledPolicy() {
        return enabledPolicy;
    }
}
