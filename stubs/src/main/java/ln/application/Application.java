// Stand-in for the maker's UI toolkit ln.application: the lifecycle of the application and its components
package ln.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javafx.application.Platform;

import ln.application.spi.ApplicationComponentBuilder;
import ln.ui_node.UINodeService;

/**
 * Creates, starts and stops the application's components and tells listeners about the application state.
 */
public final class Application {

    private static final Map<ApplicationComponentID, AbstractApplicationComponent> COMPONENTS = new ConcurrentHashMap<>();
    private static final List<AbstractApplicationComponent> STARTED = new CopyOnWriteArrayList<>();
    private static final List<Consumer<ApplicationState>> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile ApplicationState state = ApplicationState.IDLE;
    private static volatile ApplicationPathes paths;
    private static volatile Consumer<Throwable> exceptionHandler = Throwable::printStackTrace;

    private Application() {
    }

    /**
     * Creates and registers the components, starts them in the given order and sets the state RUNNING.
     */
    public static void runWith(ApplicationComponentBuilder... builders) {
        List<AbstractApplicationComponent> components = new ArrayList<>();
        for (ApplicationComponentBuilder builder : builders) {
            AbstractApplicationComponent component = builder.createComponent();
            COMPONENTS.put(builder.getComponentID(), component);
            components.add(component);
        }
        for (int i = 0; i < builders.length; i++) {
            AbstractApplicationComponent component = components.get(i);
            if (builders[i].isStartedInUIThread() && !Platform.isFxApplicationThread()) {
                startInUIThread(component);
            } else {
                component.executeStart();
            }
            STARTED.add(component);
        }
        setState(ApplicationState.RUNNING);
    }

    private static void startInUIThread(AbstractApplicationComponent component) {
        try {
            UINodeService.get().callInUIThread(() -> {
                component.executeStart();
                return null;
            }).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        }
    }

    /** Prepares and then stops the started components in reverse order and sets the state IDLE. */
    public static void stop() {
        if (state != ApplicationState.RUNNING) {
            return;
        }
        List<AbstractApplicationComponent> reversed = new ArrayList<>(STARTED);
        Collections.reverse(reversed);
        reversed.forEach(AbstractApplicationComponent::executePrepareStop);
        for (AbstractApplicationComponent component : reversed) {
            try {
                component.executeStop();
            } catch (Exception e) {
                exceptionHandler.accept(e);
            }
        }
        STARTED.clear();
        setState(ApplicationState.IDLE);
    }

    /**
     * Forgets the components. Outside the JVM's shutdown ({@code inShutdown} false) it also ends the JavaFX
     * platform and the JVM.
     */
    public static void dispose(boolean inShutdown) {
        COMPONENTS.clear();
        STARTED.clear();
        if (!inShutdown) {
            Platform.exit();
            System.exit(0);
        }
    }

    /** Ends the JVM with exit code 0. */
    public static void systemExitOK() {
        System.exit(0);
    }

    public static AbstractApplicationComponent getApplicationComponent(ApplicationComponentID componentID) {
        return COMPONENTS.get(componentID);
    }

    public static ApplicationState getApplicationState() {
        return state;
    }

    /** The listener is called on the thread that changes the state. */
    public static void addApplicationStateListener(Consumer<ApplicationState> listener) {
        LISTENERS.add(listener);
    }

    /** Handles exceptions of stopping components and uncaught exceptions of all threads. */
    public static void setExceptionHandler(Consumer<Throwable> handler) {
        exceptionHandler = handler;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handler.accept(throwable));
    }

    /** True while no application paths are set. */
    public static boolean requiresPaths() {
        return paths == null;
    }

    public static void setApplicationPaths(ApplicationPathes applicationPaths) {
        paths = applicationPaths;
    }

    private static void setState(ApplicationState newState) {
        state = newState;
        LISTENERS.forEach(listener -> listener.accept(newState));
    }
}
