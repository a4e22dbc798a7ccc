// Stand-in for the maker's UI toolkit ln.ui_node: work done on a background thread, observed from the UI
package ln.ui_node.control.progress;

import ln.base_binding.ObservableValue;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;

/**
 * Work run by {@link #runInBackground()} on the calling (background) thread. State and progress change
 * on the UI thread.
 *
 * @param <T> the type of the result
 */
public interface BackgroundTask<T> {

    /** The states of a task; SUCCEEDED, FAILED and CANCELLED are final. */
    enum State {
        READY,
        RUNNING,
        SUCCEEDED,
        FAILED,
        CANCELLED
    }

    /** Runs the task on the calling thread. */
    void runInBackground();

    /** The state, changed on the UI thread. */
    ObservableValue<State> getState();

    /** The progress from 0 to 1, or -1 while it cannot be told; changed on the UI thread. */
    ObservableNotNull<Double> getProgress();

    /** The result; null until the task succeeded. */
    T getValue();

    /** Set to ask the running task to stop. */
    W_ObservableBoolean propPleaseAbort();
}
