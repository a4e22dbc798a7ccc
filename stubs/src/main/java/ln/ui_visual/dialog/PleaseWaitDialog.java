// Stand-in for the maker's UI toolkit ln.ui_visual: a dialog shown while a background task runs
package ln.ui_visual.dialog;

import ln.base_binding.ValueChangeListener;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.ProgressForm;
import ln.ui_node.window.UIWindow;
import ln.ui_visual.control.Label;
import ln.ui_visual.progress.ProgressView;

/**
 * Shows the progress of a task that the caller runs, and closes itself when the task has finished. The
 * user cannot close it.
 */
public final class PleaseWaitDialog extends AbstractDialog<BackgroundTask.State> {

    private final BackgroundTask<?> task;

    PleaseWaitDialog(UIWindow owner, BackgroundTask<?> task) {
        super(owner, UIText.DE("Bitte warten"));
        this.task = task;
        getContent().addAll(new Label(Identifier.valueOf("PleaseWaitLabel"), UIText.DE("Bitte warten...")),
                new ProgressView(Identifier.valueOf("PleaseWaitProgress"), ProgressForm.INDICATOR, task));
    }

    /** Waits until the task has finished and returns its final state. */
    @Override
    public BackgroundTask.State display() {
        ValueChangeListener<BackgroundTask.State> listener = (observable, oldState, newState) -> {
            if (isFinal(newState)) {
                close();
            }
        };
        task.getState().addChangeListener(listener);
        if (!isFinal(task.getState().getValueAsObject())) {
            showAndWait();
        }
        task.getState().removeChangeListener(listener);
        return task.getState().getValueAsObject();
    }

    @Override
    protected boolean isClosableByUser() {
        return false;
    }

    private static boolean isFinal(BackgroundTask.State state) {
        return state == BackgroundTask.State.SUCCEEDED || state == BackgroundTask.State.FAILED
                || state == BackgroundTask.State.CANCELLED;
    }
}
