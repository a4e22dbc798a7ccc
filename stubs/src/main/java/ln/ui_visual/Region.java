// Stand-in for the maker's UI toolkit ln.ui_visual: a visual with size policies
package ln.ui_visual;

import java.util.function.Consumer;

import javafx.scene.Node;

import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.UINode;
import ln.ui_node.UINodeService;

/**
 * A visual over a JavaFX region whose minimum and maximum sizes follow size policies. Until a policy is
 * set, the region keeps the JavaFX default.
 */
public abstract class Region extends Visual {

    private final SimpleObjectProperty<MaxSizePolicy> maxWidthPolicy = new SimpleObjectProperty<>(null);
    private final SimpleObjectProperty<MaxSizePolicy> maxHeightPolicy = new SimpleObjectProperty<>(null);
    private final SimpleObjectProperty<MinSizePolicy> minWidthPolicy = new SimpleObjectProperty<>(null);
    private final SimpleObjectProperty<MinSizePolicy> minHeightPolicy = new SimpleObjectProperty<>(null);

    protected Region(UINode uiNode) {
        super(uiNode);
        javafx.scene.layout.Region region = (javafx.scene.layout.Region) uiNode.getNode();
        watch(maxWidthPolicy, policy -> region.setMaxWidth(toFx(policy)));
        watch(maxHeightPolicy, policy -> region.setMaxHeight(toFx(policy)));
        watch(minWidthPolicy, policy -> region.setMinWidth(policy.toFxSize()));
        watch(minHeightPolicy, policy -> region.setMinHeight(policy.toFxSize()));
    }

    protected Region(Node node, Identifier id) {
        this(new UINode(node, id) {
        });
    }

    private static <P> void watch(SimpleObjectProperty<P> policy, Consumer<P> apply) {
        policy.addChangeListener((observable, oldValue, newValue) -> UINodeService.get()
                .runInUIThread(() -> apply.accept(policy.get())));
    }

    private static double toFx(MaxSizePolicy policy) {
        return policy == MaxSizePolicy.UNLIMITED ? Double.MAX_VALUE : javafx.scene.layout.Region.USE_PREF_SIZE;
    }

    public SimpleObjectProperty<MaxSizePolicy> propMaxWidthPolicy() {
        return maxWidthPolicy;
    }

    public SimpleObjectProperty<MaxSizePolicy> propMaxHeightPolicy() {
        return maxHeightPolicy;
    }

    public SimpleObjectProperty<MinSizePolicy> propMinWidthPolicy() {
        return minWidthPolicy;
    }

    public SimpleObjectProperty<MinSizePolicy> propMinHeightPolicy() {
        return minHeightPolicy;
    }

    public void setMaxWidthPolicy(MaxSizePolicy policy) {
        maxWidthPolicy.set(policy);
    }

    public void setMaxHeightPolicy(MaxSizePolicy policy) {
        maxHeightPolicy.set(policy);
    }

    public void setMinWidthPolicy(MinSizePolicy policy) {
        minWidthPolicy.set(policy);
    }

    public void setMinHeightPolicy(MinSizePolicy policy) {
        minHeightPolicy.set(policy);
    }
}
