package com.calnolio.lnswmgr_ui_shared.progress;

import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.progress.ProgressStep;

import java.util.List;
import java.util.function.Supplier;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIText;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The steps of one long-running operation shown on one progress bar: each step of the sequence takes an equal
 * part of the bar, a download fills the part of its step (see {@link UIDownloadStatusListener}). The bar is
 * the progress of the background task, shown by the progress view whose task property is given; the label
 * shows the text of the current step. Steps may be skipped; a step that is not in the sequence changes only
 * the label.
 */
public final class ProgressSequence {

    /**
     * The steps in their order.
     */
    private final List<ProgressStep> steps;

    /**
     * The task property of the progress view.
     */
    @Nullable
    private volatile ObjectProperty<BackgroundTask<?>> viewTaskProperty;

    /**
     * Gives the text property of the label showing the current step.
     */
    @Nullable
    private volatile Supplier<? extends NotNullProperty<? super UIText>> label;

    /**
     * The task whose progress is the bar.
     */
    @Nullable
    private AbstractSWMBackgroundTask<?> backgroundTask;

    /**
     * The index of the current step in {@link #steps}; -1 before the first.
     */
    private int current = -1;

    /**
     * List.of rejects null steps. With a duplicate step, indexOf always finds its first position.
     */
    ProgressSequence(@NotNull ProgressStep... steps) {
        this.steps = List.of(steps);
    }

    /**
     * Sets where the sequence is shown. Called from any thread.
     *
     * @param viewTaskProperty the task property of the progress view; it gets the background task.
     * @param label            gives the text property of the label showing the current step, or null.
     */
    public void setViewTaskProperty(@NotNull ObjectProperty<BackgroundTask<?>> viewTaskProperty,
                                    @Nullable Supplier<? extends NotNullProperty<? super UIText>> label) {
        // Both fields are volatile because they are written from any thread and read in the UI
        // thread.
        this.viewTaskProperty = viewTaskProperty;
        this.label = label;
        // If the task is already known, the view gets it now; otherwise setBackgroundTask() hands
        // it over later.
        AbstractSWMBackgroundTask<?> task = getBackgroundTask();
        if (task != null) {
            UINodeService.get().runInUIThread(() -> viewTaskProperty.set(task));
        }
    }

    /**
     * Sets the task whose progress shows the sequence and hands it to the progress view.
     *
     * @param task the task running the operation.
     */
    public void setBackgroundTask(@NotNull AbstractSWMBackgroundTask<?> task) {
        synchronized (this) {
            // A new task restarts with no current step, so its bar stays unchanged until the first
            // step in the sequence. Passing the same task again keeps its position.
            if (task != backgroundTask) {
                backgroundTask = task;
                current = -1;
            }
        }
        UINodeService.get().runInUIThread(() -> {
            if (viewTaskProperty != null) {
                viewTaskProperty.set(task);
            }
        });
    }

    /**
     * Moves to the step: the bar to its start, the label to its text. Called from any thread.
     *
     * @param step the step the operation has reached.
     */
    public void setProgressStep(@NotNull ProgressStep step) {
        // A step that is not in the sequence gives -1; the bar keeps its place and only the label
        // changes.
        int index = steps.indexOf(step);
        if (index >= 0) {
            synchronized (this) {
                current = index;
            }
            // This call takes the lock again on its own and moves the bar to the start of the
            // step.
            setStepProgress(0);
        }
        UIText text = textOf(step);
        UINodeService.get().runInUIThread(() -> {
            if (label != null) {
                label.get().set(text);
            }
        });
    }

    /**
     * Shows how far the current step is. Called from any thread.
     *
     * @param fraction the part of the current step done, from 0 to 1.
     */
    void setStepProgress(double fraction) {
        AbstractSWMBackgroundTask<?> task;
        double progress;
        synchronized (this) {
            if (backgroundTask == null || current < 0) {
                return;
            }
            task = backgroundTask;
            // The fraction is clamped to 0..1. With 5 steps, current 3 and fraction 0.5, progress
            // is (3 + 0.5) / 5 = 0.7.
            progress = (current + Math.max(0, Math.min(1, fraction))) / steps.size();
        }
        // This is called outside the lock, so the task is never called while this object is
        // locked.
        task.showProgress(progress);
    }

    @Nullable
    private synchronized AbstractSWMBackgroundTask<?> getBackgroundTask() {
        return backgroundTask;
    }

    @NotNull
    private static UIText textOf(@NotNull ProgressStep step) {
        switch (step) {
            case CHECK_JDK:
                return UIText.DE("Prüfe Java-Laufzeitumgebung...");
            case DOWNLOAD_JDK:
                return UIText.DE("Lade Java-Laufzeitumgebung herunter...");
            case INSTALL_JDK_AND_SWM:
                return UIText.DE("Installiere Java-Laufzeitumgebung...");
            case DOWNLOAD_PROGRAM_FILES:
                return UIText.DE("Lade Anwendungsdateien herunter...");
            case INSTALL_PROGRAM_FILES:
                return UIText.DE("Installiere Anwendungsdateien...");
            case INSTALL_SERVICE:
                return UIText.DE("Installiere Dienst...");
            case START_SERVICE:
                return UIText.DE("Starte Dienst...");
            case START_PROGRAM:
                return UIText.DE("Starte Anwendung...");
            case UNINSTALL_PROGRAM:
                return UIText.DE("Entferne Anwendung...");
            case CHECK_PROGRAM_UPDATE:
                return UIText.DE("Suche nach Aktualisierungen...");
            case DOWNLOAD_PROGRAM_UPDATE:
                return UIText.DE("Lade Aktualisierung herunter...");
            // UPDATE_PROGRAM and any other step not listed here get this text.
            default:
                return UIText.DE("Aktualisiere Anwendung...");
        }
    }
}
