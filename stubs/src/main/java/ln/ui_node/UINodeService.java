// Stand-in for the maker's UI toolkit ln.ui_node: the UI thread, background threads and the node factory
package ln.ui_node;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;

import ln.ui_node.window.UIWindow;
import ln.ui_node.window.master.UIDialog;

/**
 * Runs code on the JavaFX application thread (the UI thread) or on daemon background threads.
 */
public final class UINodeService {

    private static final UINodeService INSTANCE = new UINodeService();

    private final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "UI background task");
        thread.setDaemon(true);
        return thread;
    });
    private final UINodeFactory nodeFactory = new UINodeFactory();

    private UINodeService() {
    }

    public static UINodeService get() {
        return INSTANCE;
    }

    public boolean isUIThread() {
        return Platform.isFxApplicationThread();
    }

    /** Runs the code later on the UI thread, after the events already waiting there. */
    public void runLater(Runnable runnable) {
        Platform.runLater(runnable);
    }

    /** Runs the code on the UI thread: at once when called there, otherwise later. */
    public void runInUIThread(Runnable runnable) {
        if (isUIThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /** Computes the value on the UI thread: at once when called there, otherwise later. */
    public <T> Future<T> callInUIThread(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<>(callable);
        runInUIThread(task);
        return task;
    }

    public void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }

    /** Moves the dialog to the middle of the parent window. */
    public void centerWindowOnParent(UIWindow parent, UIDialog dialog) {
        dialog.setXCoordinate(parent.getXCoordinate() + (parent.getWindowWidth() - dialog.getWindowWidth()) / 2);
        dialog.setYCoordinate(parent.getYCoordinate() + (parent.getWindowHeight() - dialog.getWindowHeight()) / 2);
    }

    public UINodeFactory getNodeFactory() {
        return nodeFactory;
    }
}
