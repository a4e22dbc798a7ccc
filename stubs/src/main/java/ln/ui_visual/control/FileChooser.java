// Stand-in for the maker's UI toolkit ln.ui_visual: a field with a button to choose a file
package ln.ui_visual.control;

import java.io.File;

import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.uri.FileURI;
import ln.ui_node.FxBridge;
import ln.ui_node.pane.UIPane;
import ln.ui_visual.Region;

/**
 * Shows the chosen file's path; its button opens the JavaFX file chooser.
 */
public final class FileChooser extends Region {

    private final SimpleNotNullProperty<FileURI> path = new SimpleNotNullProperty<>(FileURI.NIL);
    private final SimpleNotNullProperty<UIText> tooltip = new SimpleNotNullProperty<>(UIText.NIL);

    private FileChooser(HBox box, Identifier id) {
        super(box, id);
        box.setSpacing(UIPane.SPACING);
        TextField pathField = new TextField();
        pathField.setEditable(false);
        HBox.setHgrow(pathField, Priority.ALWAYS);
        javafx.scene.control.Button chooseButton = new javafx.scene.control.Button(UIText.DE("Durchsuchen...").toDisplayString());
        chooseButton.setOnAction(event -> {
            File file = new javafx.stage.FileChooser().showOpenDialog(box.getScene().getWindow());
            if (file != null) {
                path.set(FileURI.valueOf(file.toURI().toString()));
            }
        });
        box.getChildren().addAll(pathField, chooseButton);
        FxBridge.bindText(path, pathField.textProperty());
        FxBridge.bind(tooltip, pathField.tooltipProperty(), text -> text.isNIL() ? null : new Tooltip(text.toDisplayString()), null);
    }

    /** A chooser of an existing file. */
    public static FileChooser createOpenChooser(Identifier id) {
        return new FileChooser(new HBox(), id);
    }

    public SimpleNotNullProperty<FileURI> propPath() {
        return path;
    }

    public SimpleNotNullProperty<UIText> propTooltip() {
        return tooltip;
    }
}
