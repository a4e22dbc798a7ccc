// Stand-in for the maker's UI toolkit ln.ui_visual: a dialog to choose the language of the user interface
package ln.ui_visual.dialog;

import java.util.function.Consumer;

import com.calnolio.binding.collection.list.I_ObservableList;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNull;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Identifier;
import ln.ui_node.window.UIWindow;
import ln.ui_visual.control.access.VisualGraphicAccess;
import ln.ui_visual.control.chooser.itemchooser.ItemChooser;
import ln.ui_visual.control.chooser.itemchooser.SimpleItemChooserModel;
import ln.ui_visual.pane.VerticalPane;
import ln.ui_x.optionpane.Answer;

/**
 * Lets the user choose German or English (chooser id {@code LanguageChooser}); "OK" hands the chosen
 * language to the consumer, "Abbrechen" leaves everything unchanged.
 */
public final class LanguageSettingsDialog extends AbstractDialog<LanguageTag> {

    private final ItemChooser<LanguageTag> chooser;
    private LanguageTag result;

    LanguageSettingsDialog(UIWindow owner, NotNullProperty<DataFormatContext> formatContext,
                           Consumer<LanguageTag> languageSetter) {
        super(owner, UIText.DE("Sprache ändern"));
        LanguageTag current = formatContext.get().getLanguageTag();
        boolean german = "de".equals(current.getLanguageCode().getLanguageCode());
        chooser = new ItemChooser<>(Identifier.valueOf("LanguageChooser"), new SimpleItemChooserModel<>(
                I_ObservableList.ofAll(LanguageTag.de_DE, LanguageTag.en_US), german ? LanguageTag.de_DE : LanguageTag.en_US,
                VisualGraphicAccess.withoutGraphics(),
                tag -> new SimpleNotNull<>(UIName.GLOBAL(tag.equals(LanguageTag.de_DE) ? "Deutsch" : "English"))));
        chooser.propLabel().set(UIText.DE("Sprache:"));
        VerticalPane form = new VerticalPane(null, true);
        form.add(chooser);
        getContent().add(form);
        addButton(Identifier.valueOf(Answer.OK.name()), UIText.DE("OK"), () -> {
            result = chooser.propChosenValue().get();
            languageSetter.accept(result);
            close();
        });
        addButton(Identifier.valueOf(Answer.CANCEL.name()), UIText.DE("Abbrechen"), this::close);
    }

    /** Returns the chosen language; null if the dialog was cancelled. */
    @Override
    public LanguageTag display() {
        result = null;
        showAndWait();
        return result;
    }
}
