/*
 * Runs the manager end to end by calling Main.main in child JVMs and checking their combined
 * output along with the files they leave behind. run builds the java command from the test JVM's
 * class path and -D flags, gives each child its own home and working directory, and lets the
 * caller set proxy variables. It waits up to 90 seconds for the child and requires exit code 0.
 * Child.main chooses a scenario from its mode argument, works the window through the TestSupport
 * helpers and prints the text the tests check. Tests prepare the home and program folders before a
 * start and inspect the files and the lock afterwards.
 */
package com.calnolio.lnswmgr_ui;

import static com.calnolio.lnswmgr_ui.TestSupport.chooseMenu;
import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.home;
import static com.calnolio.lnswmgr_ui.TestSupport.install;
import static com.calnolio.lnswmgr_ui.TestSupport.node;
import static com.calnolio.lnswmgr_ui.TestSupport.press;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.texts;
import static com.calnolio.lnswmgr_ui.TestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_update.util.UpdateUtil;
import com.calnolio.program.ProgramType;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * The manager in its own process, started by {@link Main#main} as a user starts it: closing its window ends the
 * JVM, so each start runs in a child JVM with the test class path, the test JVM's -D flags and a home of its own
 * (a second start shares the test JVM's home).
 */
class MainTest {

    /**
     * Parent of the per-test scratch folders, relative to the test JVM's working directory; dir
     * empties and recreates one subfolder per name.
     */
    private static final Path DIRS = Path.of("target", "main-test");

    @Test
    void aSecondStartReportsTheRunningManagerAndEnds() throws Exception {
        // The manager started here holds the lock in home(), and the child below gets that same
        // home, so it finds the lock taken.
        startProgram();
        // The child's helper thread confirms the Information dialog and prints its texts, which
        // this assertion reads.
        String out = run("second", home(), dir("second"), Map.of());
        assertTrue(out.contains("Der CalnoLio.Software Manager läuft bereits!"), out);
        // the first manager keeps its lock
        assertTrue(SingleInstanceManager.isSingleInstanceRunning(home()));
        // The pid file still names the test JVM's own process, so the second start did not take
        // the lock over.
        assertEquals(ProcessHandle.current().pid(), Long.parseLong(Files.readString(home().resolve("singleinstance.pid"))));
    }

    @Test
    void theStartAppliesAPendingPatchOnceAndClosingReleasesTheLock() throws Exception {
        Path home = dir("patch-home");
        Path program = dir("patch-program");
        // The program folder holds the installed jar with content old; the patch in home carries
        // new, so the content shows which file ended up installed.
        Files.writeString(Files.createDirectories(program.resolve("bin")).resolve("lnswmgr.jar"), "old");
        Path patch = Files.createDirectories(home.resolve("patch")).resolve("lnswmgr.jar");
        Files.writeString(patch, "new");
        // The patch's modification time is set an hour in the past; the assertion on after update
        // further down expects false with this time.
        Files.setLastModifiedTime(patch, FileTime.from(Instant.now().minus(Duration.ofHours(1))));
        // the JDK of Software Manager 3 as an earlier manager installed it: without the legacy settings
        Files.createDirectories(home.resolve("jdks/Example/17.0.12+7/bin"));

        // The child's working directory is the program folder, and the patched bin/lnswmgr.jar is
        // checked there.
        String first = run("close", home, program, Map.of());
        assertTrue(first.contains("Patch successful."), first);
        assertEquals("new", Files.readString(program.resolve("bin/lnswmgr.jar")));
        assertFalse(Files.exists(home.resolve("patch")));
        // the patch came with the last update, so the running manager is not outdated by it
        assertTrue(first.contains("after update: false"), first);
        // The start wrote the user configuration, and closing the window removed the pid file and
        // released the lock.
        assertTrue(Files.exists(home.resolve("config/user-config.json")));
        assertFalse(Files.exists(home.resolve("singleinstance.pid")));
        assertFalse(SingleInstanceManager.isSingleInstanceRunning(home));

        // The first start deleted the patch folder, so a second start in the same home must find
        // no patch.
        String second = run("close", home, program, Map.of());
        assertFalse(second.contains("Found an available patch"), second);
    }

    @Test
    void startingAProgramAfterTheManagerWasUpdatedRestartsTheManager() throws Exception {
        Path home = dir("restart-home");
        Path program = dir("restart-program");
        Files.createDirectories(program.resolve("bin"));
        // The launcher is a shell script that writes a file named restarted into its working
        // directory; that file is the only sign that the manager ran it.
        Path launcher = Files.writeString(program.resolve("CalnoLioSoftwareManager"), "#!/bin/sh\necho restarted > restarted\n");
        // setExecutable reports false if the permission could not be set, and a script without it
        // could not be run.
        assertTrue(launcher.toFile().setExecutable(true));

        // In restart mode the child installs a program, overwrites its own jar, starts the
        // program, confirms the restart dialog and then sleeps 60 seconds, so the manager has time
        // to run the launcher and end the process.
        String out = run("restart", home, program, Map.of());
        assertTrue(out.contains("Neustart erforderlich"), out);
        // The file is looked for in the program folder, so the launcher also ran with that folder
        // as its working directory.
        assertTrue(Files.exists(program.resolve("restarted")), "the launcher was not run");
        assertFalse(SingleInstanceManager.isSingleInstanceRunning(home));

        // the next start: the update is older than the manager, and the JDK installed with the program needs no patch
        String next = run("close", home, program, Map.of());
        assertTrue(next.contains("after update: false"), next);
        assertFalse(next.contains("Found an available patch"), next);
        deleteTree(home);
    }

    @Test
    void theFakeModeRunsTheWindowOnTheSimulatedCore() throws Exception {
        // This extra flag follows the copied -D flags and turns on the developer fake mode; the
        // child prints the title and the class of the facade it got.
        String out = run("fake", dir("fake-home"), dir("fake-program"), Map.of(), "-Dlnswmgr.dev.ui_fake_mode=true");
        assertTrue(out.contains("title: FAKE Acme.Software Manager, core: SoftwareManagerCoreDelegateUIOnly"), out);
    }

    @Test
    void theProxyDialogSummarizesTheOperatingSystemsProxy() throws Exception {
        // These variables are the only proxy variables the child sees, because run removes every
        // inherited one. HTTP and HTTPS name the same host and port here, so the dialog shows a
        // single line, and <local> appears as lokale Adressen.
        String same = run("proxy", dir("proxy-home"), dir("proxy-program"), Map.of("http_proxy", "proxy.example:3128",
                "https_proxy", "http://proxy.example:3128", "no_proxy", "<local>,.corp.example"));
        assertTrue(same.contains("\nproxy.example:3128 (Ausnahme: lokale Adressen, .corp.example)\n"), same);
        // With only HTTPS set, the dialog labels the line with its scheme. dir empties the same
        // folders again before this second run.
        String httpsOnly = run("proxy", dir("proxy-home"), dir("proxy-program"), Map.of("https_proxy", "secure.example:8443"));
        assertTrue(httpsOnly.contains("\nHTTPS: secure.example:8443\n"), httpsOnly);
    }

    /**
     * Deletes and recreates the folder and returns it as an absolute path, so the -Dlnswmgr.home
     * value still points to the right place when the child runs in another working directory.
     */
    private static Path dir(String name) throws IOException {
        deleteTree(DIRS.resolve(name));
        return Files.createDirectories(DIRS.resolve(name)).toAbsolutePath();
    }

    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse order puts each path after its children, for example a/b/c before a/b
                // before a, so every directory is already empty when it is deleted.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    /** Runs the child until it ends (exit code 0 expected) and returns its output; OS proxy settings come from env. */
    private static String run(String mode, Path home, Path workDir, Map<String, String> env, String... flags)
            throws Exception {
        // stdout.encoding=UTF-8 matches the UTF-8 decoding of the output below, so umlauts in
        // printed texts survive. lnswmgr.store and lnswmgr.sc come from the test JVM, so the child
        // reaches the same store server.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dstdout.encoding=UTF-8", "-Dlnswmgr.home=" + home,
                "-Dlnswmgr.store=" + System.getProperty("lnswmgr.store"), "-Dlnswmgr.sc=" + System.getProperty("lnswmgr.sc")));
        // Copies the test JVM's own -D flags except the lnswmgr ones, which are set explicitly
        // above so that each child has its own home.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                         .filter(flag -> flag.startsWith("-D") && !flag.startsWith("-Dlnswmgr.")).forEach(command::add);
        // Caller flags come after the copied ones and before the main class and its mode argument.
        command.addAll(List.of(flags));
        command.addAll(List.of(Child.class.getName(), mode));
        // stderr is merged into stdout, so one reader collects everything and a failure message
        // shows both streams.
        ProcessBuilder builder = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true);
        // Matching on the lower-cased name removes both HTTP_PROXY and http_proxy, so only the
        // proxy variables passed in env reach the child.
        builder.environment().keySet().removeIf(name -> name.toLowerCase(Locale.ROOT).endsWith("_proxy"));
        builder.environment().putAll(env);
        Process process = builder.start();
        // The output is read on another thread while this one waits, so a full pipe cannot block
        // the child before it ends.
        CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
            try {
                return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return e.toString();
            }
        });
        boolean ended = process.waitFor(90, TimeUnit.SECONDS);
        if (!ended) {
            // On timeout the child's descendants are killed first, such as a launcher it started,
            // and then the child itself.
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly().waitFor();
        }
        // The reader finishes once the child's output closes; the 10-second bound covers a stream
        // that stays open.
        String out = output.get(10, TimeUnit.SECONDS);
        // The output is read before these assertions run, so a timeout or a nonzero exit reports
        // what the child printed.
        assertTrue(ended, "The manager did not end:\n" + out);
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    /** The manager as {@link Main#main} starts it; the mode is what the user does with it. */
    public static final class Child {

        public static void main(String[] args) throws Exception {
            String mode = args[0];
            if (mode.equals("second")) {
                // Started before Main.main so it can answer the Information dialog of a second
                // start from outside the call.
                new Thread(() -> {
                    awaitToolkit();
                    Stage dialog = window("Information");
                    System.out.println(texts(dialog));
                    press(dialog, "OK");
                }).start();
            }
            Main.main(args);
            // The window that holds the tab pane is the manager's frame; node waits until the pane
            // is showing.
            Stage frame = (Stage) node("#SoftwareManagerTabPane").getScene().getWindow();
            switch (mode) {
                case "close" -> System.out.println("after update: " + UpdateUtil.isAfterSoftwareManagerUpdate());
                case "fake" -> System.out.println("title: " + fx(frame::getTitle) + ", core: "
                        + SoftwareManagerCore.getFacade().getClass().getSimpleName());
                case "proxy" -> {
                    // chooseMenu returns before the dialog opens, and window waits until it shows.
                    chooseMenu("Proxy-Einstellungen bearbeiten");
                    Stage dialog = window("Proxy-Einstellungen");
                    System.out.println(texts(dialog));
                    press(dialog, "Abbrechen");
                }
                case "restart" -> {
                    install(ProgramType.OFFLINE_UPDATABLE_DIRECT, "LNFOS", "1811.0.1+12", "Restart", InstallationType.UIApplication);
                    // the manager's files are replaced while it runs
                    Files.writeString(Path.of("bin", "lnswmgr.jar"), "updated");
                    press(frame, "Starten");
                    Stage dialog = window("Neustart");
                    System.out.println(texts(dialog));
                    press(dialog, "OK");
                    Thread.sleep(60_000);
                }
                default -> throw new IllegalArgumentException(mode);
            }
            // Runs on the FX thread and waits for it to finish; an unknown mode never gets here
            // because of the exception above.
            fx(() -> {
                frame.close();
                return null;
            });
        }

        /**
         * Polls every 50 ms with an empty runLater task, which throws IllegalStateException until
         * the JavaFX toolkit is running, and returns on the first call that does not throw.
         */
        private static void awaitToolkit() {
            while (true) {
                try {
                    Platform.runLater(() -> { });
                    return;
                } catch (IllegalStateException notYetStarted) {
                    TestSupport.sleep(50);
                }
            }
        }
    }
}
