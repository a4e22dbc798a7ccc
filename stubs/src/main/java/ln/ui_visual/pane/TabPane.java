// Stand-in for the maker's UI toolkit ln.ui_visual: a pane showing one of its visuals per tab
package ln.ui_visual.pane;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Tab;

import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_node.UINodeService;
import ln.ui_visual.Region;
import ln.ui_visual.Visual;

/**
 * A JavaFX tab pane (carrying the identifier) with one tab per visual: its label is the tab title, and a
 * disabled visual has a disabled tab. A right container sits at the right end of the tab headers.
 */
public final class TabPane extends Region {

    private final javafx.scene.control.TabPane tabs = new javafx.scene.control.TabPane();
    private final javafx.scene.layout.StackPane root;
    private final SimpleObjectProperty<Visual> selectedVisual = new SimpleObjectProperty<>(null);
    private final SimpleObjectProperty<ParentVisual> rightContainer = new SimpleObjectProperty<>(null);

    public TabPane(Identifier id) {
        this(new javafx.scene.layout.StackPane(), id);
    }

    private TabPane(javafx.scene.layout.StackPane root, Identifier id) {
        super(root, null);
        this.root = root;
        tabs.setId(id.stringValue());
        tabs.setTabClosingPolicy(javafx.scene.control.TabPane.TabClosingPolicy.UNAVAILABLE);
        root.getChildren().add(tabs);
        selectedVisual.addChangeListener((observable, oldValue, newValue) -> UINodeService.get().runInUIThread(() -> {
            for (Tab tab : tabs.getTabs()) {
                if (tab.getUserData() == selectedVisual.get()) {
                    tabs.getSelectionModel().select(tab);
                }
            }
        }));
        tabs.getSelectionModel().selectedItemProperty().addListener((observable, oldTab, newTab) ->
                selectedVisual.set(newTab == null ? null : (Visual) newTab.getUserData()));
        rightContainer.addChangeListener((observable, oldValue, newValue) -> UINodeService.get().runInUIThread(() -> {
            root.getChildren().retainAll(tabs);
            ParentVisual container = rightContainer.get();
            if (container != null) {
                showRightContainer(container.getNode());
            }
        }));
    }

    private void showRightContainer(Node node) {
        ((javafx.scene.layout.Region) node).setMaxSize(javafx.scene.layout.Region.USE_PREF_SIZE,
                javafx.scene.layout.Region.USE_PREF_SIZE);
        javafx.scene.layout.StackPane.setAlignment(node, Pos.TOP_RIGHT);
        javafx.scene.layout.StackPane.setMargin(node, new Insets(2, 4, 0, 0));
        root.getChildren().add(node);
    }

    public void add(Visual visual) {
        Tab tab = new Tab();
        tab.setUserData(visual);
        tab.setContent(visual.getNode());
        FxBridge.bindText(visual.propLabel(), tab.textProperty());
        tab.disableProperty().bind(visual.getNode().disableProperty());
        tabs.getTabs().add(tab);
    }

    public SimpleObjectProperty<Visual> propSelectedVisual() {
        return selectedVisual;
    }

    public SimpleObjectProperty<ParentVisual> propRightContainer() {
        return rightContainer;
    }
}
