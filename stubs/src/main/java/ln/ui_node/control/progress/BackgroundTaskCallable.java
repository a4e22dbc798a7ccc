// Stand-in for the maker's UI toolkit ln.ui_node: called when a background task has finished
package ln.ui_node.control.progress;

/**
 * Told the final state and the value (null unless SUCCEEDED) of a background task, on its background thread.
 *
 * @param <T> the value type
 */
@FunctionalInterface
public interface BackgroundTaskCallable<T> {

    void finished(BackgroundTask.State state, T value);
}
