// Stand-in for the maker's UI toolkit ln.ui_visual: shows the progress of a background task
package ln.ui_visual.progress;

import javafx.animation.PauseTransition;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.util.Duration;

import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.NumProperty;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.ProgressForm;
import ln.ui_visual.Region;

/**
 * A progress bar or indicator following the progress of its task (indeterminate without a task). With a
 * delay it appears only half a second after it was shown, so that short tasks do not flicker.
 */
public final class ProgressView extends Region {

    private final ProgressIndicator indicator;
    private final SimpleObjectProperty<BackgroundTask<?>> task = new SimpleObjectProperty<>(null);
    private final W_ObservableBoolean delay = W_ObservableBoolean.of(false);
    private final NumProperty indicatorRadius = new NumProperty(-1);
    private final ValueChangeListener<Double> progressListener =
            (observable, oldValue, newValue) -> UINodeService.get().runInUIThread(this::showProgress);

    public ProgressView(Identifier id, ProgressForm form) {
        this(id, form, null);
    }

    public ProgressView(Identifier id, ProgressForm form, BackgroundTask<?> task) {
        this(form == ProgressForm.BAR ? new ProgressBar() : new ProgressIndicator(), id, task);
    }

    private ProgressView(ProgressIndicator indicator, Identifier id, BackgroundTask<?> initialTask) {
        super(indicator, id);
        this.indicator = indicator;
        task.addChangeListener((observable, oldTask, newTask) -> {
            if (oldTask != null) {
                oldTask.getProgress().removeChangeListener(progressListener);
            }
            if (newTask != null) {
                newTask.getProgress().addChangeListener(progressListener);
            }
            UINodeService.get().runInUIThread(this::showProgress);
        });
        task.set(initialTask);
        showProgress();
        indicatorRadius.addChangeListener((observable, oldValue, radius) -> UINodeService.get()
                .runInUIThread(() -> indicator.setPrefSize(2 * radius, 2 * radius)));
        indicator.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null && delay.isTrue()) {
                indicator.setOpacity(0);
                PauseTransition pause = new PauseTransition(Duration.millis(500));
                pause.setOnFinished(event -> indicator.setOpacity(1));
                pause.play();
            }
        });
    }

    private void showProgress() {
        BackgroundTask<?> current = task.get();
        indicator.setProgress(current == null ? ProgressIndicator.INDETERMINATE_PROGRESS : current.getProgress().get());
    }

    public SimpleObjectProperty<BackgroundTask<?>> propTask() {
        return task;
    }

    public W_ObservableBoolean propDelay() {
        return delay;
    }

    public NumProperty propIndicatorRadius() {
        return indicatorRadius;
    }
}
