// Stand-in for the maker's UI toolkit ln.ui_visual: an application whose main frame shows a visual
package ln.ui_visual;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.i18n.UIText;
import ln.ui_node.StyleService;
import ln.ui_node.UINodeService;
import ln.ui_node.window.UIWindowContext;
import ln.ui_node.window.master.UIFrame;
import ln.ui_style.styleworld.StyleWorld;

/**
 * Opens the application's main frame with the visual from {@link #createVisualRoot} and keeps the open
 * frames; a frame that is closed is deregistered.
 */
public abstract class AbstractVisualBasedApplication {

    private final UIText title;
    private final boolean maximized;
    private final BiFunction<AbstractVisualBasedApplication, StyleWorld, UIWindowContext> windowContextFactory;
    private final List<UIFrame> frames = new CopyOnWriteArrayList<>();
    private boolean started;

    /**
     * @param windowContextFactory makes a frame's context from this application and the style world
     */
    protected AbstractVisualBasedApplication(UIText title, boolean maximized,
            BiFunction<AbstractVisualBasedApplication, StyleWorld, UIWindowContext> windowContextFactory) {
        this.title = title;
        this.maximized = maximized;
        this.windowContextFactory = windowContextFactory;
    }

    /** The content of the frame; called on the UI thread before the frame is shown. */
    protected abstract Visual createVisualRoot(UIFrame frame);

    /** Opens the main frame on the UI thread as soon as the application is RUNNING. */
    public void start() {
        Application.addApplicationStateListener(state -> {
            if (state == ApplicationState.RUNNING) {
                UINodeService.get().runInUIThread(this::openFrame);
            }
        });
        if (Application.getApplicationState() == ApplicationState.RUNNING) {
            UINodeService.get().runInUIThread(this::openFrame);
        }
    }

    private void openFrame() {
        if (started) {
            return;
        }
        started = true;
        Stage stage = new Stage();
        UIFrame frame = new UIFrame(stage, windowContextFactory.apply(this,
                StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        stage.setTitle(title.toDisplayString());
        stage.setScene(new Scene((Parent) createVisualRoot(frame).getNode()));
        stage.setMaximized(maximized);
        frames.add(frame);
        stage.setOnHidden(event -> deregisterFrame(frame));
        stage.show();
    }

    /** Forgets a frame that was closed. */
    public void deregisterFrame(UIFrame frame) {
        frames.remove(frame);
    }

    public List<UIFrame> getRegisteredFrames() {
        return Collections.unmodifiableList(frames);
    }
}
