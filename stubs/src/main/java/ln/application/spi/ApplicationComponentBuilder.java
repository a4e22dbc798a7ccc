// Stand-in for the maker's UI toolkit ln.application: creates one application component
package ln.application.spi;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;

/**
 * Tells {@link ln.application.Application#runWith} how to create a component and under which key to
 * register it.
 */
public interface ApplicationComponentBuilder {

    ApplicationComponentID getComponentID();

    /** Whether the component is started on the UI thread. */
    boolean isStartedInUIThread();

    AbstractApplicationComponent createComponent();
}
