package com.calnolio.lnswmgr_ui_shared.async;

import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;

import java.util.function.Predicate;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A background task of the Software Manager. If {@link #execute()} fails, the failure is logged and shown in an
 * error dialog with {@link #getErrorTitle()}, {@link #getErrorHeader()} and the text of the exception, unless
 * the predicate given to {@link #setSilentException(Predicate)} accepts the exception.
 *
 * @param <T> the type of the result
 */
public abstract class AbstractSWMBackgroundTask<T> extends AbstractUIBackgroundTask<T> {

    /**
     * The frame the error dialog belongs to.
     */
    private final UIFrame frame;

    /**
     * The text describing the task.
     */
    private final NotNullProperty<? extends Data<?>> text;

    /**
     * The maximum step given to the constructor.
     */
    private final int maxStep;

    /**
     * Exceptions accepted by it are not shown to the user.
     */
    private Predicate<? super Exception> silentException = exception -> false;

    /**
     * Creates a task.
     *
     * @param frame     the frame the error dialog belongs to
     * @param abortable whether the task can be aborted
     * @param progress  whether the task reports its progress
     * @param maxStep   the step that means "done"
     * @param text      the text describing the task
     */
    protected AbstractSWMBackgroundTask(@NotNull UIFrame frame, @NotNull Abortable abortable, @NotNull Progress progress,
                                        int maxStep, @NotNull NotNullProperty<? extends Data<?>> text) {
        // maxStep is kept here as the scale used by showProgress().
        super(abortable, progress, maxStep);
        this.frame = frame;
        this.text = text;
        this.maxStep = maxStep;
    }

    /**
     * Creates a task that cannot be aborted and does not report its progress.
     *
     * @param frame the frame the error dialog belongs to
     * @param text  the text describing the task
     */
    protected AbstractSWMBackgroundTask(@NotNull UIFrame frame, @NotNull NotNullProperty<? extends Data<?>> text) {
        super();
        this.frame = frame;
        this.text = text;
        // With a maxStep of 1, showProgress() rounds every fraction to step 0 or 1.
        this.maxStep = 1;
    }

    /**
     * @return the name of the task, for the log.
     */
    @NotNull
    public abstract Name getTaskName();

    /**
     * @return the logger of the task.
     */
    @NotNull
    protected abstract Logger getLogger();

    /**
     * @return the title of the error dialog.
     */
    @NotNull
    protected UIText getErrorTitle() {
        // Default texts; subclasses override these for task-specific dialogs.
        return UIText.DE("Fehler");
    }

    /**
     * @return the header of the error dialog, above the text of the exception.
     */
    @NotNull
    protected UIText getErrorHeader() {
        return UIText.DE("Bei der Ausführung ist ein Fehler aufgetreten!");
    }

    /**
     * Sets which exceptions are not shown to the user; they are still logged.
     *
     * @param silentException accepts the exceptions not to show.
     */
    protected void setSilentException(@NotNull Predicate<? super Exception> silentException) {
        this.silentException = silentException;
    }

    /**
     * Shows how much of the work is done, if the task reports its progress.
     *
     * @param fraction the part done, from 0 to 1.
     */
    public void showProgress(double fraction) {
        // The fraction is not clamped here. With maxStep 1000, a fraction of 0.4567 gives step
        // 457.
        setStep((int) Math.round(fraction * maxStep));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFailed(Throwable exception) {
        // Throwables that are not Exceptions, such as Errors, are never silent.
        boolean silent = exception instanceof Exception && silentException.test((Exception) exception);
        // Silent failures are logged at DEBUG, all others at ERROR.
        getLogger().log(silent ? Level.DEBUG : Level.ERROR,
                "task " + getTaskName().stringValue() + " (" + text.get().toDisplayString() + ") failed", exception);
        if (!silent) {
            ExceptionDialogUtil.show(frame, () -> exception, getErrorTitle(), getErrorHeader());
        }
    }
}
