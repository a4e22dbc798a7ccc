package com.calnolio.lnswmgr_ui._frame._librarytab;

import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.home;
import static com.calnolio.lnswmgr_ui.TestSupport.node;
import static com.calnolio.lnswmgr_ui.TestSupport.press;
import static com.calnolio.lnswmgr_ui.TestSupport.sleep;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.storeUrl;
import static com.calnolio.lnswmgr_ui.TestSupport.texts;
import static com.calnolio.lnswmgr_ui.TestSupport.waitFor;
import static com.calnolio.lnswmgr_ui.TestSupport.window;
import static com.calnolio.lnswmgr_ui.TestSupport.windows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.RAMConfig;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCoreDelegate;
import com.calnolio.lnswmgr_ui._frame._util.UniqueCustomProgramNameConstraint;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.program.ProgramType;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import ln.base_data.Data;
import ln.base_data.num.Int32;
import ln.base_data.num.URIPort;
import ln.base_data.text.Name;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.hosts.StoreServer;

/**
 * The jobs of the library tab, driven in the running program's window: details, start (with the update of an ONLINE
 * program first), the service button, rename, uninstall, update check, reordering and the memory dialog.
 */
class LibraryTabTest {

    /**
     * Every program these tests install gets this prefix, and the cleanup uninstalls only prefixed
     * programs.
     */
    private static final String PREFIX = "Bibliothek ";
    /**
     * The store data the own stores link into.
     */
    private static final Path STORE_DATA = Path.of(System.getProperty("store.data")).toAbsolutePath().normalize();

    /**
     * Every store a test starts. The cleanup stops whatever is still in the list.
     */
    private final List<StoreServer> stores = new ArrayList<>();
    @TempDir
    Path ownStore;
    private Stage frame;

    @BeforeEach
    void startTheProgram() {
        frame = startProgram();
    }

    @AfterEach
    void cleanUp() throws Exception {
        fx(() -> {
            // Closes leftover dialogs on the FX thread.
            Window.getWindows().stream().filter(w -> w != frame && w instanceof Stage).toList()
                    .forEach(w -> ((Stage) w).close());
            return null;
        });
        for (ProgramAPI program : facade().getInstalledProgramsForDisplay()) {
            if (program.getName().stringValue().startsWith(PREFIX)) {
                // Ends the program first, because uninstalling a running program is refused, as
                // the first test shows.
                process(program).ifPresent(ProcessHandle::destroy);
                facade().uninstallProgram(program.getName(), true, null);
            }
        }
        stores.forEach(StoreServer::stop);
    }

    @Test
    void detailsStartAndUninstallWithTheDataRefusedWhileRunning() throws Exception {
        ProgramAPI program = install("LNFOS", "1811.0.1+12", "Details");
        // A second program, so the list holds more than one entry.
        install("LNSEA", "3.4.0+21", "Skript");
        select("Details");
        String details = texts(frame);
        for (String shown : List.of("Herausgeber:", "Example Vendor", "Example 11 LTS (1811.0.1+12)",
                "Example.Financial OLAP Server", "Heruntergeladen von:", "Example.Store", program.getInstallDir().toString(),
                "Datenbank:", "Finanzen", "Als Anwendung installiert")) {
            assertTrue(details.contains(shown), shown + " in " + details);
        }
        // This program shows no memory row.
        assertFalse(details.contains("Arbeitsspeicher:"));

        click(node("#ProgramStartButton"));
        long pid = waitForProcess(program).pid();
        waitFor("the start button disabled", () -> startButton().isDisabled());
        // While the program runs, the uninstall is refused and the folder stays.
        click(node("#UninstallButton"));
        Stage refused = window("Fehler");
        assertTrue(texts(refused).contains("Die Deinstallation wurde abgebrochen!"));
        press(refused, "OK");
        assertTrue(Files.isDirectory(installDir(program)));

        ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
        waitFor("the start button enabled after the program's end", () -> !startButton().isDisabled());
        click(node("#UninstallButton"));
        Stage confirm = window("Anwendung deinstallieren");
        assertTrue(texts(confirm).contains(program.getInstallDir().toString()));
        fx(() -> {
            ((CheckBox) confirm.getScene().getRoot().lookup(".check-box")).setSelected(true);
            return null;
        });
        press(confirm, "Ja");
        assertTrue(texts(window("Information")).contains("Die Anwendung wurde erfolgreich deinstalliert."));
        press(window("Information"), "OK");
        waitFor("the program gone from the list", () -> listEntry(PREFIX + "Details").isEmpty());
        assertFalse(Files.exists(installDir(program)));
        assertFalse(Files.exists(dataDir(program)));
        assertFalse(facade().isProgramNameInUse(Name.valueOf(PREFIX + "Details")));
    }

    @Test
    void onlineProgramIsUpdatedBeforeItStartsWithTheMemoryChosen() throws Exception {
        // A store of its own, so the ONLINE route file can be changed and deleted.
        URL store = startOwnStore();
        ProgramAPI program = install(store, "LNFC", "1811.2.16+9", "Client", InstallationType.UIApplication);
        select("Client");
        assertTrue(texts(frame).contains("Serverkonfiguration"));

        click(node("#RAMSettingsDialog"));
        Stage dialog = window("Arbeitsspeicher anpassen");
        fx(() -> {
            // "Individuell" makes the memory fields editable.
            buttons(dialog, RadioButton.class).filter(b -> "Individuell".equals(b.getText())).findFirst().orElseThrow()
                    .fire();
            return null;
        });
        Button ok = button(dialog, "OK");
        // The dialog grows once "Individuell" is chosen. OK is clicked only after layout has put
        // it inside the scene.
        waitFor("the dialog grown to show its buttons", () -> !dialog.getScene().getRoot().isNeedsLayout()
                && ok.localToScene(ok.getBoundsInLocal()).getCenterY() < dialog.getScene().getHeight());
        TextField max = fx(() -> dialog.getScene().getRoot().lookupAll(".text-field").stream()
                .filter(n -> n.isVisible() && !n.isDisabled()).map(n -> (TextField) n).findFirst().orElseThrow());
        fx(() -> {
            // With 100, OK is refused with the message asking for both values. 1024 is then
            // accepted and shown with the minimum of 64 MB.
            max.setText("100");
            return null;
        });
        click(ok);
        Stage refused = window("Fehler");
        assertTrue(texts(refused).contains("Bitte geben Sie den minimalen und den maximalen Arbeitsspeicher an."));
        press(refused, "OK");
        fx(() -> {
            max.setText("1024");
            return null;
        });
        click(ok);
        waitFor("the memory dialog closed", () -> !dialog.isShowing());
        assertTrue(texts(frame).contains("Min: 64 MB, Max: 1024 MB"));

        // The route now announces 1811.3.0+4, so the start installs that release first and removes
        // the folder of the old one.
        Path route = ownStore.resolve("rest/program/v1/LNFC");
        Files.writeString(route, Files.readString(route).replace("1811.2.16+9\"", "1811.3.0+4\"")
                .replace("Example 12", "Example 13"));
        click(node("#ProgramStartButton"));
        String command = waitForProcess(program).info().commandLine().orElseThrow();
        // The start command carries the chosen maximum memory and the new release.
        assertTrue(command.contains("-Xmx1024m") && command.contains("1811.3.0+4"), command);
        waitFor("the new version shown", () -> texts(frame).contains("Example 13 (1811.3.0+4)"));
        assertFalse(Files.exists(installDir(program).resolve("1811.2.16+9")));

        RAMConfig ram = ((Program) program).getRamConfig();
        // Relative memory with no minimum: the start command gets -XX:MaxRAMPercentage=50 in place
        // of -Xmx, and -Xms64m as the minimum.
        ram.setCustomMemory(Int32.NIL, Int32.valueOf(50), RAMConfig.Type.RELATIVE);
        ram.writeRAMSettingsToJDKParameters();
        List<String> relative = ((Program) program).getStartCommand();
        assertTrue(relative.contains("-XX:MaxRAMPercentage=50") && relative.contains("-Xms64m"), relative.toString());
        assertTrue(relative.stream().noneMatch(argument -> argument.startsWith("-Xmx")), relative.toString());
    }

    @Test
    void startReportsServerErrorsButNotAnUnreachableServer() throws Exception {
        URL store = startOwnStore();
        ProgramAPI program = install(store, "LNFC", "1811.2.16+9", "Ohne Server", InstallationType.UIApplication);
        select("Ohne Server");
        // Without its route, the server still answers, but with an error, which the start reports.
        Files.delete(ownStore.resolve("rest/program/v1/LNFC"));
        click(node("#ProgramStartButton"));
        Stage error = window("Fehler");
        assertTrue(texts(error).contains("Bei der Verbindung mit dem Server ist ein Fehler aufgetreten!"));
        press(error, "OK");

        // Removed from the list so the cleanup does not stop it a second time.
        stores.remove(0).stop();
        waitFor("the start button enabled", () -> !startButton().isDisabled());
        click(node("#ProgramStartButton"));
        // Gives an error dialog time to appear before the check that there is none. An unreachable
        // server is not reported, and nothing is started.
        sleep(2000);
        waitFor("the start button enabled", () -> !startButton().isDisabled());
        assertTrue(windows().noneMatch(w -> w instanceof Stage s && "Fehler".equals(s.getTitle())));
        assertTrue(process(program).isEmpty());
    }

    @Test
    void serviceIsInstalledStartedUpdatedStoppedAndUninstalledKeepingTheData() throws Exception {
        ProgramAPI program = install(storeUrl(), "LNFOS", "1811.0.1+12", "Dienst", InstallationType.Service);
        select("Dienst");
        assertTrue(texts(frame).contains("Als Dienst installiert"));
        // Installed as a service but not yet registered, the button offers to install the service.
        // "Abbrechen" leaves the service unregistered.
        waitForStartButton("Dienst installieren");
        click(node("#ProgramStartButton"));
        press(window("Dienst installieren"), "Abbrechen");
        waitForStartButton("Dienst installieren");
        assertFalse(ServiceHandler.create(true).getServiceStatus(program).isInstalled());
        click(node("#ProgramStartButton"));
        press(window("Dienst installieren"), "Installieren");
        waitForStartButton("Starten");
        click(node("#ProgramStartButton"));
        waitForStartButton("Stopp");
        assertEquals(ServiceState.RUNNING, ServiceHandler.create(true).getServiceStatus(program).getServiceState());

        // the service update offers the newest version and restarts the service on it
        click(node("#ProgramCheckForUpdate"));
        Stage offer = window("Auf Aktualisierung prüfen");
        // The shared store offers only 1811.2.16+9. Compare the own store, where 1811.1.0+23 is
        // supported and offered as well.
        assertTrue(texts(offer).contains("'1811.2.16+9'"), texts(offer));
        press(offer, "Ja");
        waitFor("the updated version", () -> texts(frame).contains("Example 12 (1811.2.16+9)"));
        waitFor("the service running the new release", () -> process(program)
                .flatMap(p -> p.info().commandLine()).filter(c -> c.contains("1811.2.16+9")).isPresent());
        waitForStartButton("Stopp");
        click(node("#ProgramStartButton"));
        waitForStartButton("Starten");
        assertEquals(ServiceState.STOPPED, ServiceHandler.create(true).getServiceStatus(program).getServiceState());

        click(node("#UninstallButton"));
        press(window("Dienst deinstallieren"), "Ja");
        assertTrue(texts(window("Information")).contains("Der Dienst wurde erfolgreich deinstalliert."));
        press(window("Information"), "OK");
        assertFalse(Files.exists(installDir(program)));
        assertFalse(ServiceHandler.create(true).getServiceStatus(program).isInstalled());
        assertTrue(Files.isDirectory(dataDir(program)));
        // Uninstalling the service keeps the data folder. Files.delete removes only an empty
        // folder, so this also asserts that it is empty.
        Files.delete(dataDir(program));
    }

    @Test
    void uninstallingARunningServiceEndsIt() throws Exception {
        ProgramAPI program = install(storeUrl(), "LNFOS", "1811.0.1+12", "Laufender Dienst", InstallationType.Service);
        // Installs and starts the service without the UI.
        facade().installServiceAndStart(program, ServiceStartType.MANUALLY);
        waitFor("the service running", () -> ServiceHandler.create(true).getServiceStatus(program).getServiceState()
                == ServiceState.RUNNING);
        ProcessHandle service = waitForProcess(program);
        // Uninstalling must end the service's process too, not only its registration.
        facade().uninstallProgram(program.getName(), false, null);
        assertFalse(ServiceHandler.create(true).getServiceStatus(program).isInstalled());
        waitFor("the service's process ended", () -> !service.isAlive());
    }

    @Test
    void serviceUpdateCheckEndsFollowingTheServiceWhoseManagerStartsTheNewRelease() throws Exception {
        ProgramAPI program = install(storeUrl(), "LNFOS", "1811.0.1+12", "Geprüfter Dienst", InstallationType.Service);
        // Registered with automatic start but not started.
        facade().installService(program, ServiceStartType.AUTOMATICALLY);
        select("Geprüfter Dienst");
        waitForStartButton("Starten");

        // the update of the stopped service: a start by the service manager, as at boot, runs the new release
        click(node("#ProgramCheckForUpdate"));
        press(window("Auf Aktualisierung prüfen"), "Ja");
        waitFor("the updated version", () -> texts(frame).contains("Example 12 (1811.2.16+9)"));
        // A start from outside the manager must already run the new release, so the update has to
        // have changed the service itself.
        sc("start", program);
        waitFor("the service running the new release", () -> process(program)
                .flatMap(p -> p.info().commandLine()).filter(c -> c.contains("1811.2.16+9")).isPresent());
        // after each check, whatever its end, the button follows the service again
        waitForStartButton("Stopp");
        click(node("#ProgramCheckForUpdate"));
        Stage none = window("Auf Aktualisierung prüfen");
        assertTrue(texts(none).contains("Keine Aktualisierung verfügbar"));
        press(none, "OK");
        // Stopped from outside as well; the button must follow.
        sc("stop", program);
        waitForStartButton("Starten");
    }

    @Test
    void applicationUpdateOffersTheNewestSupportedReleaseRefusedWhileRunningThenNone() throws Exception {
        ProgramAPI program = install("LNFOS", "1811.0.1+12", "Aktuell");
        select("Aktuell");
        click(node("#ProgramCheckForUpdate"));
        Stage offer = window("Auf Aktualisierung prüfen");
        assertTrue(texts(offer).contains("'1811.2.16+9'"), texts(offer));
        press(offer, "Nein");

        // while the manager runs the application, the update is refused with a message and the start stays disabled
        click(node("#ProgramStartButton"));
        ProcessHandle running = waitForProcess(program);
        // Waits until the manager itself sees the program running, since only then is the update
        // refused.
        waitFor("the program seen running", () -> program.isRunning().isTrue());
        click(node("#ProgramCheckForUpdate"));
        press(window("Auf Aktualisierung prüfen"), "Ja");
        Stage refused = window("Fehler beim Updaten");
        assertTrue(texts(refused).contains("kann nicht aktualisiert werden, solange sie läuft"), texts(refused));
        press(refused, "OK");
        waitFor("the check button back, the start still disabled",
                () -> node("#ProgramCheckForUpdate").isVisible() && startButton().isDisabled());
        // After the refusal, the running release's folder is untouched.
        assertTrue(Files.isDirectory(installDir(program).resolve("1811.0.1+12")));
        running.destroy();
        waitFor("the start button enabled after the program's end", () -> !startButton().isDisabled());

        click(node("#ProgramCheckForUpdate"));
        press(window("Auf Aktualisierung prüfen"), "Ja");
        waitFor("the updated version", () -> texts(frame).contains("Example 12 (1811.2.16+9)"));
        // A successful update removes the folder of the old release.
        assertFalse(Files.exists(installDir(program).resolve("1811.0.1+12")));
        assertTrue(Files.isDirectory(installDir(program).resolve("1811.2.16+9")));

        click(node("#ProgramCheckForUpdate"));
        Stage none = window("Auf Aktualisierung prüfen");
        assertTrue(texts(none).contains("Keine Aktualisierung verfügbar"));
        press(none, "OK");
    }

    @Test
    void chooserOffersTheNewestReleaseOfEachSupportedFeatureRelease() throws Exception {
        URL store = startOwnStore();
        install(store, "LNFOS", "1811.0.1+12", "Auswahl", InstallationType.UIApplication);
        select("Auswahl");
        assertTrue(texts(frame).contains(store.toString()));
        click(node("#ProgramCheckForUpdate"));
        Stage chooser = window("Auf Aktualisierung prüfen");
        ComboBox<?> versions = fx(() -> (ComboBox<?>) chooser.getScene().getRoot().lookup(".combo-box"));
        // The newest release of each supported feature release, newest first, not counting the
        // installed feature release. 1811.1.0+23 appears because the own store marks it supported.
        assertEquals(List.of("1811.2.16+9", "1811.1.0+23"), fx(() -> versions.getItems().stream()
                .map(v -> ((ProgramDescriptorLocation) v).getVersion()).toList()));
        fx(() -> {
            versions.getSelectionModel().select(1);
            return null;
        });
        press(chooser, "OK");
        waitFor("the chosen version", () -> texts(frame).contains("Example 11.1 (1811.1.0+23)"));
    }

    @Test
    void renameChecksTheName() throws Exception {
        ProgramAPI program = install("LNSEA", "3.4.0+21", "Alt");
        ProgramAPI other = install("LNSEA", "3.4.0+21", "Andere");
        select("Alt");
        for (String refused : List.of("bibliothek ANDERE", "   ")) {
            rename(refused);
            assertEquals(Name.valueOf(PREFIX + "Alt"), facade().getProgram(Name.valueOf(PREFIX + "Alt")).getName());
        }
        // The check accepts the program's own name and returns it. Another program's name yields
        // NIL.
        assertEquals(program.getName(), new UniqueCustomProgramNameConstraint(program).accept(program.getName()));
        assertTrue(new UniqueCustomProgramNameConstraint(program).accept(other.getName()).isNIL());
        assertEquals("Ein ausschließlich aus Leerzeichen bestehender Programmname ist nicht erlaubt.",
                assertThrows(KickStarterException.class,
                        () -> facade().renameProgram(program.getName(), Name.valueOf(" "))).getMessage());
        assertEquals("Es ist bereits eine Anwendung mit dem Namen 'BIBLIOTHEK ANDERE' installiert.",
                assertThrows(KickStarterException.class,
                        () -> facade().renameProgram(program.getName(), Name.valueOf("BIBLIOTHEK ANDERE"))).getMessage());

        rename(PREFIX + "Neu");
        waitFor("the new name in the list",
                () -> listEntry(PREFIX + "Neu").isPresent() && listEntry(PREFIX + "Alt").isEmpty());
        // The new name is written to the manager's configuration.
        assertTrue(Files.readString(home().resolve("config/manager.ln14")).contains("\"" + PREFIX + "Neu\""));
        assertFalse(facade().isProgramNameInUse(Name.valueOf(PREFIX + "Alt")));
    }

    @Test
    void reorderMovesTheSelectedProgramAndSavesTheOrder() throws Exception {
        install("LNSEA", "3.4.0+21", "Erste");
        install("LNSEA", "3.4.0+21", "Zweite");
        select("Zweite");
        click(node("#MoveUpButton"));
        waitFor("the second program moved up", () -> listIndex(PREFIX + "Zweite") < listIndex(PREFIX + "Erste"));
        Path config = home().resolve("config/user-config.json");
        waitFor("the order saved", () -> {
            try {
                String saved = Files.readString(config);
                // user-config.json holds the names lower-cased. The first occurrence of each gives
                // the saved order. A failed read, for example of a file still being written,
                // counts as not yet saved.
                return saved.indexOf("bibliothek zweite") < saved.indexOf("bibliothek erste");
            } catch (Exception e) {
                return false;
            }
        });
        // An order naming only some of the installed programs is refused.
        assertEquals("Keine Sortierung möglich!", assertThrows(KickStarterException.class,
                () -> facade().setProgramOrder(IList.of(Name.valueOf(PREFIX + "Zweite")))).getMessage());
    }

    // ---- helpers

    private static SoftwareManagerCoreDelegate facade() {
        return SoftwareManagerCore.getFacade();
    }

    private ProgramAPI install(String id, String version, String name) throws Exception {
        return install(storeUrl(), id, version, name, InstallationType.UIApplication);
    }

    /** Installs through the facade, as the installer does, and waits for the program in the list. */
    @SuppressWarnings("unchecked")
    private ProgramAPI install(URL store, String id, String version, String name, InstallationType installationType)
            throws Exception {
        // LNFOS is directly updatable and gets database and port settings. LNFC is ONLINE. All
        // others are OFFLINE without settings.
        ProgramType type = Map.of("LNFOS", ProgramType.OFFLINE_UPDATABLE_DIRECT, "LNFC", ProgramType.ONLINE)
                .getOrDefault(id, ProgramType.OFFLINE);
        RMap<String, Data<?>> parameters = type == ProgramType.OFFLINE_UPDATABLE_DIRECT
                ? Stream.of(Map.entry("database", (Data<?>) Name.valueOf("Finanzen")),
                            Map.entry("port", (Data<?>) URIPort.valueOf(8080)))
                        .collect(IMap.collector(Map.Entry::getKey, Map.Entry::getValue))
                : WMap.of();
        facade().installProgram(type, store, id, version, Name.valueOf(PREFIX + name), parameters, installationType,
                "FastestDownloadOption", null, null);
        // The list updates after the install returns, hence the wait.
        waitFor(name + " in the library", () -> listEntry(PREFIX + name).isPresent());
        return facade().getProgram(Name.valueOf(PREFIX + name));
    }

    /** A store of its own: the store data, LNFOS 1811.1.0+23 still supported, the ONLINE route a file of its own. */
    private URL startOwnStore() throws Exception {
        Path lnfos = Files.createDirectories(ownStore.resolve("programs/LNFOS"));
        // Links share the store data without copying it. Only the files a test changes are real
        // files: versions.json with "EOL" turned into "GA" so 1811.1.0+23 is supported, and the
        // LNFC route.
        Files.createSymbolicLink(ownStore.resolve("jdks"), STORE_DATA.resolve("jdks"));
        Files.createSymbolicLink(ownStore.resolve("programs/LNFC"), STORE_DATA.resolve("programs/LNFC"));
        for (String version : List.of("1811.0.1+12", "1811.1.0+23", "1811.2.16+9")) {
            Files.createSymbolicLink(lnfos.resolve(version), STORE_DATA.resolve("programs/LNFOS").resolve(version));
        }
        Files.writeString(lnfos.resolve("versions.json"),
                Files.readString(STORE_DATA.resolve("programs/LNFOS/versions.json")).replace("\"EOL\"", "\"GA\""));
        Files.copy(STORE_DATA.resolve("programs/LNFC/1811.2.16+9/descriptor.json"),
                Files.createDirectories(ownStore.resolve("rest/program/v1")).resolve("LNFC"));
        StoreServer store = StoreServer.start(0, ownStore);
        stores.add(store);
        // Port 0 took a free port; getPort reads it back.
        return new URL("http://127.0.0.1:" + store.getPort());
    }

    private void select(String name) {
        TabPane tabs = node("#SoftwareManagerTabPane");
        fx(() -> {
            tabs.getSelectionModel().select(0);
            // Switches to the library tab and selects the entry on the FX thread.
            listEntry(PREFIX + name).orElseThrow().fire();
            return null;
        });
        // the rows stand in a scroll pane, whose content joins the scene with the next layout
        waitFor("the details of " + name, () -> texts(frame).contains(PREFIX + name)
                && texts(frame).contains("Heruntergeladen von:"));
    }

    private Optional<RadioButton> listEntry(String name) {
        return fx(() -> buttons(frame, RadioButton.class).filter(b -> name.equals(b.getText())).findFirst());
    }

    private int listIndex(String name) {
        return fx(() -> buttons(frame, RadioButton.class).map(RadioButton::getText).toList().indexOf(name));
    }

    private static <T extends ButtonBase> Stream<T> buttons(Window window, Class<T> type) {
        return window.getScene().getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast);
    }

    private static Button button(Window window, String text) {
        return fx(() -> buttons(window, Button.class).filter(b -> text.equals(b.getText())).findFirst().orElseThrow());
    }

    private static Button startButton() {
        return node("#ProgramStartButton");
    }

    private static void waitForStartButton(String text) {
        waitFor("the button '" + text + "'", () -> text.equals(startButton().getText()) && !startButton().isDisabled());
    }

    /** Fires the button later, as a click does: its action may open a dialog and wait for it. */
    private static void click(Node button) {
        Platform.runLater(((ButtonBase) button)::fire);
    }

    private static void rename(String name) {
        Node title = node("#UserTitleEditableLabel");
        fx(() -> {
            TextField field = (TextField) title.lookup(".text-field");
            field.setText(name);
            // The ActionEvent commits the edit, as Enter does.
            field.fireEvent(new ActionEvent());
            return null;
        });
    }

    private static Path installDir(ProgramAPI program) {
        return Path.of(program.getInstallDir().toString());
    }

    private static Path dataDir(ProgramAPI program) {
        // The data folder has the same name as the install folder, under "data" in the home
        // folder.
        return home().resolve("data").resolve(installDir(program).getFileName());
    }

    /** The running process that holds the program's single-instance lock. */
    private static Optional<ProcessHandle> process(ProgramAPI program) {
        try {
            Path pidFile = installDir(program).resolve("singleinstance.pid");
            // A pid file whose process has ended gives empty. Any read or parse failure also gives
            // empty, as for a file still being written.
            return Files.exists(pidFile)
                    ? ProcessHandle.of(Long.parseLong(Files.readString(pidFile).trim())).filter(ProcessHandle::isAlive)
                    : Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** Runs the service control command from outside the manager. */
    private static void sc(String command, ProgramAPI program) throws Exception {
        // The system property "lnswmgr.sc" names the service control command. The service name
        // comes from the service status.
        new ProcessBuilder(System.getProperty("lnswmgr.sc"), command,
                ServiceHandler.create(true).getServiceStatus(program).getServiceName()).inheritIO().start().waitFor();
    }

    private static ProcessHandle waitForProcess(ProgramAPI program) {
        waitFor("the process of " + program.getName(), () -> process(program).isPresent());
        return process(program).orElseThrow();
    }
}
