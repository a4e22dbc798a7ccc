// Stand-in for the maker's UI toolkit ln.ui_node: a window, a JavaFX stage
package ln.ui_node.window;

import javafx.stage.Stage;

/**
 * A JavaFX stage with the toolkit's size and position accessors (in whole pixels).
 */
public class UIWindow {

    private final Stage stage;

    protected UIWindow(Stage stage) {
        this.stage = stage;
    }

    /** A window that is never shown, as owner of dialogs that have no other. */
    public static UIWindow createDummyWindow() {
        return new UIWindow(new Stage());
    }

    /** The JavaFX stage. */
    public Stage getStage() {
        return stage;
    }

    public int getWindowWidth() {
        return toInt(stage.getWidth());
    }

    public int getWindowHeight() {
        return toInt(stage.getHeight());
    }

    public int getXCoordinate() {
        return toInt(stage.getX());
    }

    public int getYCoordinate() {
        return toInt(stage.getY());
    }

    public void setSize(int width, int height) {
        stage.setWidth(width);
        stage.setHeight(height);
    }

    public void setXCoordinate(int x) {
        stage.setX(x);
    }

    public void setYCoordinate(int y) {
        stage.setY(y);
    }

    private static int toInt(double value) {
        return Double.isNaN(value) ? 0 : (int) Math.round(value);
    }
}
