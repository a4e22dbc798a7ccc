// Stand-in for the maker's UI toolkit ln.application: the lifecycle states of the application
package ln.application;

/**
 * IDLE before {@link Application#runWith} and after {@link Application#stop()}, RUNNING in between.
 */
public enum ApplicationState {
    IDLE,
    RUNNING
}
