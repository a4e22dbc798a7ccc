// Stand-in for the maker's UI toolkit ln.ui_node: base class of background tasks that report to the UI
package ln.ui_node.control.progress;

import java.util.concurrent.CountDownLatch;

import ln.base_binding.ObservableValue;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.ui_node.UINodeService;

/**
 * Runs {@link #execute()} on the thread that calls {@link #runInBackground()} and publishes state and progress
 * on the UI thread (the result is set before the final state): READY, RUNNING, then SUCCEEDED, FAILED (execute threw) or CANCELLED (execute
 * threw after an abort request). An abortable task is interrupted when an abort is requested while it runs.
 * A task can run again after it has finished.
 *
 * @param <T> the type of the result
 */
public abstract class AbstractUIBackgroundTask<T> implements BackgroundTask<T> {

    /** Whether the task can be aborted. */
    public enum Abortable {
        ON,
        OFF
    }

    /** Whether the task reports its progress ({@link #setStep}) or only that it runs. */
    public enum Progress {
        DEFINABLE,
        INFINITY
    }

    private final boolean abortable;
    private final boolean definable;
    private final int maxStep;
    private final SimpleNotNullProperty<State> state = new SimpleNotNullProperty<>(State.READY);
    private final SimpleNotNullProperty<State> stateForBackgroundThread = new SimpleNotNullProperty<>(State.READY);
    private final SimpleNotNullProperty<Double> progress = new SimpleNotNullProperty<>(-1d);
    private final W_ObservableBoolean pleaseAbort = W_ObservableBoolean.of(false);
    private volatile CountDownLatch finished = new CountDownLatch(1);
    private volatile T value;
    private volatile Throwable throwable;
    private volatile BackgroundTaskCallable<T> callable;
    private Thread worker;

    /** A task that cannot be aborted and does not report its progress. */
    protected AbstractUIBackgroundTask() {
        this(Abortable.OFF, Progress.INFINITY, 1);
    }

    /** A task whose progress is {@code step / maxStep} if DEFINABLE. */
    protected AbstractUIBackgroundTask(Abortable abortable, Progress progress, int maxStep) {
        this.abortable = abortable == Abortable.ON;
        this.definable = progress == Progress.DEFINABLE;
        this.maxStep = maxStep;
        pleaseAbort.addChangeListener((observable, oldValue, newValue) -> {
            synchronized (this) {
                if (newValue.isTrue() && this.abortable && worker != null) {
                    worker.interrupt();
                }
            }
        });
    }

    /** The work; runs on the background thread. */
    protected abstract T execute() throws Exception;

    /**
     * Called on the UI thread when {@link #execute()} failed, before the state becomes FAILED (its listeners
     * may end what decides how to report the failure). Does nothing here.
     */
    protected void onFailed(Throwable exception) {
    }

    @Override
    public void runInBackground() {
        CountDownLatch done = new CountDownLatch(1);
        finished = done;
        value = null;
        throwable = null;
        pleaseAbort.set(false);
        stateForBackgroundThread.set(State.RUNNING);
        publish(() -> {
            state.set(State.READY);
            state.set(State.RUNNING);
            progress.set(definable ? 0d : -1d);
        });
        synchronized (this) {
            worker = Thread.currentThread();
        }
        T result = null;
        Throwable failure = null;
        try {
            result = execute();
        } catch (Throwable e) {
            failure = e;
        }
        synchronized (this) {
            worker = null;
            Thread.interrupted();
        }
        State end = failure == null ? State.SUCCEEDED : pleaseAbort.isTrue() ? State.CANCELLED : State.FAILED;
        value = result;
        throwable = failure;
        stateForBackgroundThread.set(end);
        done.countDown();
        Throwable endFailure = failure;
        publish(() -> {
            if (end == State.FAILED) {
                onFailed(endFailure);
            }
            state.set(end);
        });
        BackgroundTaskCallable<T> currentCallable = callable;
        if (currentCallable != null) {
            currentCallable.finished(end, result);
        }
    }

    private static void publish(Runnable runnable) {
        UINodeService.get().runLater(runnable);
    }

    /** Reports the progress: {@code step} of the maximum given to the constructor. */
    protected void setStep(int step) {
        if (definable) {
            double fraction = Math.min(1d, (double) step / maxStep);
            publish(() -> progress.set(fraction));
        }
    }

    @Override
    public ObservableValue<State> getState() {
        return state;
    }

    /** The state as the background thread sees it: final as soon as {@link #execute()} returned. */
    public ObservableValue<State> getStateForBackgroundThread() {
        return stateForBackgroundThread;
    }

    @Override
    public ObservableNotNull<Double> getProgress() {
        return progress;
    }

    @Override
    public T getValue() {
        return value;
    }

    /** Waits until the current run has finished, then returns its value (null unless it succeeded). */
    public T getValueOrWait() throws InterruptedException {
        finished.await();
        return value;
    }

    /** What {@link #execute()} threw in the last run; null if it did not. */
    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public W_ObservableBoolean propPleaseAbort() {
        return pleaseAbort;
    }

    public boolean isAbortable() {
        return abortable;
    }

    /** Called on the background thread with the final state and value of each run. */
    public void setBackgroundTaskCallable(BackgroundTaskCallable<T> callable) {
        this.callable = callable;
    }
}
