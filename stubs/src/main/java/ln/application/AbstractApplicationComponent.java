// Stand-in for the maker's UI toolkit ln.application: base class of the parts the application is made of
package ln.application;

/**
 * A part of the application that {@link Application} starts in the order given to {@code runWith} and
 * stops in reverse order.
 */
public abstract class AbstractApplicationComponent {

    protected abstract void executeStart();

    /** Called on every component, in reverse order, before any {@link #executeStop()}. */
    protected abstract void executePrepareStop();

    protected abstract void executeStop() throws Exception;
}
