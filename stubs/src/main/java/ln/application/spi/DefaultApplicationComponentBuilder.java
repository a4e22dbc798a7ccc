// Stand-in for the maker's UI toolkit ln.application: the builder of a component made by a supplier
package ln.application.spi;

import java.util.function.Supplier;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;

/**
 * Creates the component with the given supplier.
 */
public final class DefaultApplicationComponentBuilder implements ApplicationComponentBuilder {

    private final ApplicationComponentID componentID;
    private final boolean startedInUIThread;
    private final Supplier<? extends AbstractApplicationComponent> supplier;

    public DefaultApplicationComponentBuilder(ApplicationComponentID componentID, boolean startedInUIThread,
                                              Supplier<? extends AbstractApplicationComponent> supplier) {
        this.componentID = componentID;
        this.startedInUIThread = startedInUIThread;
        this.supplier = supplier;
    }

    @Override
    public ApplicationComponentID getComponentID() {
        return componentID;
    }

    @Override
    public boolean isStartedInUIThread() {
        return startedInUIThread;
    }

    @Override
    public AbstractApplicationComponent createComponent() {
        return supplier.get();
    }
}
