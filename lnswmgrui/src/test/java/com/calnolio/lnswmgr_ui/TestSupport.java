package com.calnolio.lnswmgr_ui;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.program.ProgramType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javafx.stage.Window;

import ln.base_data.text.Name;

import stubs.hosts.StoreServer;

/**
 * Shared set-up of the program's tests: a temporary {@code lnswmgr.home}, the store stand-in on a free localhost
 * port as {@code lnswmgr.store}, headless JavaFX, and the program started the way {@link Main} starts it.
 * Helpers find nodes and windows on screen and wait for the program's background work.
 */
public final class TestSupport {

    /**
     * Bounds both a single FX call and each waitFor loop, so a hung FX thread fails the test after
     * 60 s instead of blocking the run.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(60);

    private static StoreServer store;
    private static Stage frame;

    private TestSupport() {
    }

    /** Starts the store and JavaFX once for the whole test run, with an empty home folder. */
    public static synchronized void startStore() {
        // Store and JavaFX start once per JVM; Platform.startup throws if the toolkit is already
        // running, so later calls must return here.
        if (store != null) {
            return;
        }
        try {
            // Needs the system property lnswmgr.home and the environment variable SC_STATE set;
            // both trees are wiped so every run starts empty.
            Path home = Path.of(System.getProperty("lnswmgr.home"));
            deleteTree(home);
            deleteTree(Path.of(System.getenv("SC_STATE")));
            Files.createDirectories(home);
            // Port 0 lets the store take a free port; the port it got is read back into
            // lnswmgr.store.
            store = StoreServer.start(0, Path.of(System.getProperty("store.data")));
            // Set before the program starts so the program talks to this store.
            System.setProperty("lnswmgr.store", "http://127.0.0.1:" + store.getPort());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Platform.startup(() -> { });
        // Without this, closing the last showing window (a dialog, say) would end the FX platform
        // for all later tests.
        Platform.setImplicitExit(false);
    }

    /** Starts the store and the program once for the whole test run; returns the program's window. */
    public static synchronized Stage startProgram() {
        startStore();
        if (frame == null) {
            // A Stage has to be created on the FX thread.
            Stage primaryStage = fx(Stage::new);
            fx(() -> {
                new Main.SoftwareManagerApplication().start(primaryStage);
                return null;
            });
            // The window may show only after start returns; it is told apart from dialogs by its
            // tab pane.
            waitFor("the program's window", () -> windows().anyMatch(w -> w.getScene() != null
                    && w.getScene().lookup("#SoftwareManagerTabPane") != null));
            frame = (Stage) windows().filter(w -> w.getScene().lookup("#SoftwareManagerTabPane") != null)
                                     .findFirst().orElseThrow();
        }
        // Cached, so every test shares the same window and program state.
        return frame;
    }

    public static URL storeUrl() {
        try {
            return new URL(System.getProperty("lnswmgr.store"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path home() {
        return Path.of(System.getProperty("lnswmgr.home"));
    }

    /** Runs the action on the FX thread and returns its result. */
    public static <T> T fx(Callable<T> action) {
        // Already on the FX thread, the action runs directly. Queuing it and waiting would block
        // the thread on its own task until the timeout.
        if (Platform.isFxApplicationThread()) {
            try {
                return action.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(TIMEOUT.toSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the condition, evaluated on the FX thread, holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TIMEOUT.toNanos();
        // The condition is checked before the deadline and then every 50 ms, so it always gets at
        // least one evaluation.
        while (!fx(condition::getAsBoolean)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static Stream<Window> windows() {
        // The window list is copied on the FX thread, so the returned stream can be consumed on
        // any thread.
        return fx(() -> Window.getWindows().stream().filter(Window::isShowing).toList()).stream();
    }

    /** The first showing node that matches the CSS selector, e.g. {@code #InstallationWizardForward}. */
    public static Optional<Node> find(String selector) {
        // Only visible nodes in showing windows count. Windows are searched in their list order,
        // and the first match wins.
        return fx(() -> Window.getWindows().stream()
                              .filter(w -> w.isShowing() && w.getScene() != null)
                              .map(w -> w.getScene().getRoot().lookupAll(selector))
                              .flatMap(nodes -> nodes.stream().filter(Node::isVisible))
                              .findFirst());
    }

    /** Waits for the node and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T node(String selector) {
        // The node is looked up a second time. The cast is unchecked, so a wrong type only fails
        // where the caller assigns the result.
        waitFor(selector, () -> find(selector).isPresent());
        return (T) find(selector).orElseThrow();
    }

    /** Waits for a showing window with this title, e.g. a dialog. */
    public static Stage window(String title) {
        // Titles must match exactly, case included.
        waitFor("window '" + title + "'", () -> windows().anyMatch(w -> w instanceof Stage s && title.equals(s.getTitle())));
        return (Stage) windows().filter(w -> w instanceof Stage s && title.equals(s.getTitle())).findFirst().orElseThrow();
    }

    /** Fires the enabled button with this text in the window. */
    public static void press(Window window, String buttonText) {
        // The button must be visible and enabled. It is looked up again on the FX thread right
        // before firing.
        waitFor("button '" + buttonText + "'", () -> button(window, buttonText).isPresent());
        fx(() -> {
            button(window, buttonText).orElseThrow().fire();
            return null;
        });
    }

    /** All texts of the labelled nodes in the window, for assertions on what the user sees. */
    public static String texts(Window window) {
        // Only nodes with the label style class are collected. Visibility is that of the node
        // itself, not of its parents.
        return fx(() -> String.join("\n", window.getScene().getRoot().lookupAll(".label").stream()
                                                .filter(n -> n instanceof Labeled && n.isVisible())
                                                .map(n -> ((Labeled) n).getText()).toList()));
    }

    private static Optional<ButtonBase> button(Window window, String text) {
        // Walks the scene graph, so it must run on the FX thread; press and waitFor both call it
        // there.
        return window.getScene().getRoot().lookupAll(".button").stream()
                     .filter(n -> n instanceof ButtonBase b && text.equals(b.getText()) && b.isVisible() && !b.isDisabled())
                     .map(n -> (ButtonBase) n).findFirst();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it; the sleep just ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse order deletes children before their folders; Files.delete fails on a
                // folder that isn't empty.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }

    /** Installs a program of the store through the program's facade, with no parameters, as the wizard does. */
    public static ProgramAPI install(ProgramType type, String programId, String version, String name,
                                     InstallationType installationType) throws Exception {
        SoftwareManagerCore.getFacade().installProgram(type, storeUrl(), programId, version, Name.valueOf(name),
                WMap.of(), installationType, "FastestDownloadOption", null, null);
        return SoftwareManagerCore.getFacade().getProgram(Name.valueOf(name));
    }

    /** Uninstalls the program and its data, if it is installed. */
    public static void uninstall(String name) throws Exception {
        // Returns quietly when the name is not in use, so it can run in finally blocks after a
        // test has already uninstalled.
        if (SoftwareManagerCore.getFacade().isProgramNameInUse(Name.valueOf(name))) {
            SoftwareManagerCore.getFacade().uninstallProgram(Name.valueOf(name), true, null);
        }
    }

    /** The names the library tab lists. */
    public static List<String> libraryNames() {
        // Empty while the program list is not showing.
        return fx(() -> find("#ProgramList").map(list -> list.lookupAll(".radio-button").stream()
                                                           .map(n -> ((Labeled) n).getText()).toList()).orElse(List.of()));
    }

    /** Chooses the entry of the gear menu; returns at once, while its dialog opens. */
    public static void chooseMenu(String text) {
        MenuButton gear = node("#SettingsButton");
        fx(() -> {
            MenuItem item = gear.getItems().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
            // Fired later so this FX call returns first. A dialog opened with showAndWait inside
            // the call would hold it until the timeout.
            Platform.runLater(item::fire);
            return null;
        });
    }
}
