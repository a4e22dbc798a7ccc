/*
 * Drives the install wizard as a user would, in one program instance started once for the class,
 * finding nodes by CSS selectors. Helpers run every read and change on the JavaFX thread through
 * fx and wait with waitFor for asynchronous steps. The forward button is fired through runLater,
 * so a dialog it opens cannot block the test thread. Because the frame is shared, the after-each
 * hook closes stray dialogs, steps the wizard back to the server page and uninstalls every name in
 * NAMES, so tests can run in any order. Results are checked through the facade, the argument file
 * in the install folder, and the service state folder under the SC_STATE environment variable.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import static com.calnolio.lnswmgr_ui.TestSupport.find;
import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.home;
import static com.calnolio.lnswmgr_ui.TestSupport.node;
import static com.calnolio.lnswmgr_ui.TestSupport.press;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.storeUrl;
import static com.calnolio.lnswmgr_ui.TestSupport.texts;
import static com.calnolio.lnswmgr_ui.TestSupport.waitFor;
import static com.calnolio.lnswmgr_ui.TestSupport.window;
import static com.calnolio.lnswmgr_ui.TestSupport.windows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_update.ServiceState;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.uri.FileURI;
import ln.ui_visual.control.FileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.hosts.StoreServer;

/**
 * The install wizard driven in the running program, as a user goes through it: server, program, version and
 * settings, installing (as an application or a service), cancelling, and the checks on the way.
 */
class InstallWizardTest {

    /**
     * Every program name a test may install; the after-each hook uninstalls each one still in use.
     */
    private static final List<String> NAMES = List.of("Wizard OLAP", "Wizard Dienst", "Wizard Dienst 2",
            "Wizard Skripte", "Wizard Abbruch", "Wizard Rollback");

    /**
     * Shared by all tests and set once in start; every lookup of labels and setting rows goes
     * through its scene.
     */
    private static Stage frame;

    @TempDir
    Path temp;

    @BeforeAll
    static void start() {
        frame = startProgram();
    }

    @AfterEach
    void resetWizardAndUninstall() throws Exception {
        // Closes every window except the main frame, for example an error dialog left by a failing
        // test; toList collects them first, so closing happens after the stream is done.
        for (Stage dialog : windows().filter(w -> w != frame && w instanceof Stage).map(w -> (Stage) w).toList()) {
            fx(() -> { dialog.close(); return null; });
        }
        // Takes at most five steps toward the server page. On the finished page the forward button
        // is fired, since the tests leave that page with forward; everywhere else back is used.
        // fx(() -> null) lets the JavaFX thread handle the click before the next lookup.
        for (int i = 0; i < 5 && find("#storeServer").isEmpty(); i++) {
            click(find("#finishedLabel").isPresent() ? "#InstallationWizardForward" : "#InstallationWizardBack");
            fx(() -> null);
        }
        // Selects the default store server, so a custom address does not carry over into the next
        // test.
        click("#storeServer");
        for (String name : NAMES) {
            if (SoftwareManagerCore.getFacade().isProgramNameInUse(Name.valueOf(name))) {
                SoftwareManagerCore.getFacade().uninstallProgram(Name.valueOf(name), true, null);
            }
        }
    }

    @Test
    void installsAProgramFromAnotherServerInTheChosenVersionWithItsSettings() throws Exception {
        openInstaller();
        click("#otherServer");
        // The trailing slash is kept and shows up in the heading asserted below.
        type("#customServer", storeUrl() + "/");
        forward();

        // Waits for the first option, which appears only once the program list has loaded from the
        // server.
        node("#Option0");
        assertEquals("[Example.Financial OLAP Server, Example.Financial Client, Example.Script Execution Application]",
                labels("#OptionContainer .radio-button").toString());
        assertTrue(texts(frame).contains("Verfügbare Anwendungen von: " + storeUrl() + "/"));
        ToggleButton first = node("#Option0");
        // The first program is preselected, so forward works without a click.
        assertTrue(fx(first::isSelected));
        forward();

        assertEquals("[Example 12 (1811.2.16+9), Example 11.1 (1811.1.0+23) - nicht mehr unterstützt, "
                + "Example 11 LTS (1811.0.1+12)]", items("#versionChooser").toString());
        click("#appButton");
        // Picks the oldest listed version; waitForward is needed because forward may stay disabled
        // until the settings rows load.
        choose("#versionChooser", "Example 11 LTS (1811.0.1+12)");
        waitForward();
        choose("#downloadLocationChooser", storeUrl().toString());
        // Typing the database also fills the name field with the same text, as the next assertion
        // shows; the name is overwritten right after.
        type(row("Datenbank:"), "Finanzen Wizard");
        assertEquals("Finanzen Wizard", text("#inputNameField"));
        type("#inputNameField", "Wizard OLAP");
        type(row("Port:"), "8080");
        forward();

        assertEquals("Installation abgeschlossen.", text("#finishedLabel"));
        // Forward on the finished page switches to tab 0, and the wait lasts until the new program
        // is listed there.
        forward();
        TabPane tabs = node("#SoftwareManagerTabPane");
        waitFor("the library tab", () -> tabs.getSelectionModel().getSelectedIndex() == 0
                && labels("#ProgramList .radio-button").contains("Wizard OLAP"));
        ProgramAPI program = SoftwareManagerCore.getFacade().getProgram(Name.valueOf("Wizard OLAP"));
        assertEquals("1811.0.1+12", program.getSwReleaseId().toString());
        assertFalse(program.isServiceInstallation());
        // Only the typed settings appear; the chosen download location is not among the stored
        // arguments.
        assertEquals(Map.of("database", "Finanzen Wizard", "port", "8080"), arguments(program));
    }

    @Test
    void anInvalidServerAddressKeepsForwardDisabledWithItsPopover() {
        openInstaller();
        click("#otherServer");
        Button forward = node("#InstallationWizardForward");
        for (String address : List.of("abc", "http://", "file:///x")) {
            type("#customServer", address);
            assertTrue(fx(forward::isDisabled), address);
            assertTrue(invalid("#customServer"), address);
            assertEquals("Die Serveradresse ist ungültig.", text("#PopoverMessage"));
        }
        type("#customServer", "ftp://h");
        assertFalse(fx(forward::isDisabled));
        click("#storeServer");
    }

    @Test
    void anUnreachableServerIsReportedWithoutItsDefaultPortAndTheWizardGoesBack() {
        for (String address : List.of("http://127.0.0.1:80/", "https://127.0.0.1:443")) {
            String normalised = address.replaceFirst(":\\d+/?$", "");
            openInstaller();
            click("#otherServer");
            type("#customServer", address);
            forward();
            Stage dialog = window("Fehler beim Laden der installierbaren Anwendungen");
            String message = texts(dialog);
            // The message may name either the server itself or its programs.json, so both forms
            // are accepted.
            assertTrue(message.contains("'" + normalised + "'") || message.contains("'" + normalised + "/programs.json'"),
                    message);
            press(dialog, "OK");
            // Confirms that after OK the wizard is back on the server page.
            node("#customServer");
        }
    }

    @Test
    void hiddenProgramIdsAreNotOffered() throws Exception {
        Path programs = temp.resolve("programs.json");
        // Four entries whose ids must never be offered, one of them ONLINE, so the program type
        // does not matter.
        String hidden = "{\"programId\": \"lnswmgr\", \"programName\": \"Manager\", \"programType\": \"OFFLINE\"},"
                + "{\"programId\": \"CalnoLio.SoftwareManager\", \"programName\": \"Manager 2\", \"programType\": \"OFFLINE\"},"
                + "{\"programId\": \"LNSwMgrUpdater\", \"programName\": \"Updater\", \"programType\": \"OFFLINE\"},"
                + "{\"programId\": \"lnatc\", \"programName\": \"AutoTaskClient\", \"programType\": \"ONLINE\"}";
        Files.writeString(programs, "[" + hidden
                + ",{\"programId\": \"VISIBLE\", \"programName\": \"Sichtbar\", \"programType\": \"OFFLINE\"}]");
        // Serves the temp folder where programs.json was just written; its port is read back
        // through getPort.
        StoreServer other = StoreServer.start(0, temp);
        try {
            openInstaller();
            click("#otherServer");
            type("#customServer", "http://127.0.0.1:" + other.getPort());
            forward();
            node("#Option0");
            assertEquals(List.of("Sichtbar"), labels("#OptionContainer .radio-button"));

            // With only hidden entries left, going back and forward again reloads the list and
            // must show the empty label with forward disabled.
            Files.writeString(programs, "[" + hidden + "]");
            click("#InstallationWizardBack");
            forward();
            node("#noAvailableProgramLabel");
            assertTrue(fx(node("#InstallationWizardForward")::isDisabled));
        } finally {
            other.stop();
        }
    }

    @Test
    void installsTheScriptApplicationWithTextAndFileParametersAndChecksItsConfigurationArchive() throws Exception {
        Path key = Files.writeString(temp.resolve("private.key"), "KEY");
        Path certificate = Files.writeString(temp.resolve("certificate.crt"), "CERT");
        // Both archives are complete and differ only in their type line.
        Path config = zip("config.zip", "type: RECEIVER");
        Path sender = zip("sender.zip", "type: SENDER");
        openInstaller();
        forward();
        assertEquals("Example.Script Execution Application", text("#Option2"));
        click("#Option2");
        forward();

        // Waits for the settings rows before anything is typed.
        row("AWS-Endpunkt:");
        type("#inputNameField", "Wizard Skripte");
        Button forward = node("#InstallationWizardForward");
        type(row("AWS-Endpunkt:"), "https://aws.example");
        type(row("Tenant-ID:"), "T-42");
        chooseFile("Privater Schlüssel", key);
        // Forward stays disabled while the configuration file and the certificate are still
        // missing.
        assertTrue(fx(forward::isDisabled));
        chooseFile("Konfigurationsdatei", config);
        chooseFile("Zertifikat", certificate);
        waitForward();

        // Replacing the configuration with the SENDER archive must open an error window naming
        // RECEIVER and then clear the path field.
        chooseFile("Konfigurationsdatei", sender);
        Stage error = window("Fehler");
        assertTrue(texts(error).contains("Die Datei sender.zip konnte nicht gelesen werden."));
        assertTrue(texts(error).contains("RECEIVER"));
        press(error, "OK");
        // The row's input is an HBox whose first child is the path field; its second child, the
        // browse button, is the one chooseFile uses.
        TextField configPath = (TextField) ((HBox) row("Konfigurationsdatei")).getChildren().get(0);
        waitFor("the cleared configuration file", () -> configPath.getText().isEmpty());
        assertTrue(fx(forward::isDisabled));
        chooseFile("Konfigurationsdatei", config);
        forward();

        node("#finishedLabel");
        ProgramAPI program = SoftwareManagerCore.getFacade().getProgram(Name.valueOf("Wizard Skripte"));
        // File parameters are stored as the Base64 of the file's content, computed here the same
        // way by base64.
        assertEquals(Map.of("endpoint", "https://aws.example", "tenantId", "T-42",
                "privateKey", base64(key), "certificate", base64(certificate), "scriptApplicationConfig", base64(config)),
                arguments(program));
    }

    @Test
    void installsAsServiceStartedOrNotAndRefusesTakenOrBlankNames() throws Exception {
        openInstaller();
        forward();
        forward();
        type("#inputNameField", "Wizard Dienst");
        // A service install must preselect automatic start and immediate start, as asserted next.
        click("#serviceButton");
        ToggleButton automatic = node("#autoButton");
        CheckBox instantStart = node("#instantStart");
        assertTrue(fx(() -> automatic.isSelected() && instantStart.isSelected()));
        forward();
        node("#finishedLabel");
        assertService("Wizard Dienst", ServiceState.RUNNING, "auto");
        forward();

        openInstaller();
        forward();
        forward();
        type("#inputNameField", "Wizard Dienst 2");
        click("#serviceButton");
        Button forward = waitForward();
        // The lowercase form of the first service's name counts as taken, and a blank name is
        // refused; both mark the field invalid.
        for (String name : List.of("wizard dienst", "   ")) {
            type("#inputNameField", name);
            assertTrue(fx(forward::isDisabled), name);
            assertTrue(invalid("#inputNameField"), name);
        }
        type("#inputNameField", "Wizard Dienst 2");
        click("#manualButton");
        // Unticking immediate start leaves the service stopped, with the manual choice stored as
        // start type demand.
        click("#instantStart");
        forward();
        node("#finishedLabel");
        assertService("Wizard Dienst 2", ServiceState.STOPPED, "demand");
    }

    @Test
    void aRefusedOldVersionStaysAndACancelledInstallationLeavesNothing() throws Exception {
        openInstaller();
        forward();
        forward();
        type("#inputNameField", "Wizard Abbruch");
        click("#appButton");
        choose("#versionChooser", "Example 11.1 (1811.1.0+23) - nicht mehr unterstützt");
        forward();
        // Answering No to the version question must keep the unsupported version selected, as the
        // converter text shows.
        press(window("Version"), "Nein");
        ComboBox<Object> versions = node("#versionChooser");
        assertEquals("Example 11.1 (1811.1.0+23) - nicht mehr unterstützt",
                fx(() -> versions.getConverter().toString(versions.getValue())));

        choose("#versionChooser", "Example 12 (1811.2.16+9)");
        // The property is set only around the forward click that starts this install, and cleared
        // in finally so it cannot reach other tests.
        System.setProperty("lnswmgr.dev.install_delay", "true");
        try {
            forward();
            waitFor("the download", () -> find("#upperTaskBarLabel")
                    .map(label -> ((Label) label).getText().equals("Lade Anwendungsdateien herunter...")).orElse(false));
            // Going back while the download label shows cancels the install; the folder removal
            // happens later, hence the wait below.
            click("#InstallationWizardBack");
        } finally {
            System.clearProperty("lnswmgr.dev.install_delay");
        }
        node("#inputNameField");
        Path installDir = home().resolve("programs/Wizard_Abbruch");
        waitFor("the removed install folder", () -> !Files.exists(installDir));
        assertFalse(SoftwareManagerCore.getFacade().isProgramNameInUse(Name.valueOf("Wizard Abbruch")));
    }

    @Test
    void aServiceThatDoesNotComeUpIsRolledBack() throws Exception {
        // Replaces the JDK launcher with a script that exits with 1, so the service cannot come
        // up; its original bytes are kept so they can be restored.
        Path jdk = home().resolve("jdks/Example/17.0.12+7");
        Path launcher = jdk.resolve("bin/java");
        byte[] original = Files.exists(launcher) ? Files.readAllBytes(launcher) : null;
        Files.createDirectories(launcher.getParent());
        Files.writeString(launcher, "#!/bin/sh\nexit 1\n");
        assertTrue(launcher.toFile().setExecutable(true));
        try {
            openInstaller();
            forward();
            forward();
            type("#inputNameField", "Wizard Rollback");
            click("#serviceButton");
            forward();
            Stage dialog = null;
            // window throws AssertionError while the dialog is absent, so the lookup is tried up
            // to three times and the third failure is rethrown.
            for (int i = 0; dialog == null; i++) {
                try {
                    dialog = window("Fehler bei der Installation");
                } catch (AssertionError e) {
                    if (i == 2) {
                        throw e;
                    }
                }
            }
            assertTrue(texts(dialog).contains("Service konnte nicht installiert und gestartet werden!"));
            press(dialog, "OK");
        } finally {
            // If no launcher existed before, the JDK folder is deleted whole; reverse path order
            // puts children before their parents, so each folder is empty when deleted.
            if (original == null) {
                try (var files = Files.walk(jdk)) {
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            } else {
                Files.write(launcher, original);
            }
        }
        node("#inputNameField");
        assertFalse(SoftwareManagerCore.getFacade().isProgramNameInUse(Name.valueOf("Wizard Rollback")));
        assertFalse(Files.exists(home().resolve("programs/Wizard_Rollback")));
        // The service state folder must be gone too, as well as the registration and the install
        // folder.
        assertFalse(Files.exists(Path.of(System.getenv("SC_STATE"), "CalnoLioService_Wizard_Rollback")));
    }

    private static void openInstaller() {
        TabPane tabs = node("#SoftwareManagerTabPane");
        // Tab index 1 is the install tab; the wait for #storeServer makes sure its first page is
        // shown.
        fx(() -> { tabs.getSelectionModel().select(1); return null; });
        node("#storeServer");
    }

    /** Fires the button once it is enabled, without waiting for what it does (it may open a dialog). */
    private static void forward() {
        // The method reference evaluates waitForward on the test thread, so only fire itself is
        // queued on the JavaFX thread.
        Platform.runLater(waitForward()::fire);
    }

    private static Button waitForward() {
        Button forward = node("#InstallationWizardForward");
        waitFor("an enabled forward button", () -> !forward.isDisabled());
        return forward;
    }

    private static String text(String selector) {
        Node node = node(selector);
        // Reads text fields and labelled nodes alike; any other node type fails the cast.
        return fx(() -> node instanceof TextField field ? field.getText() : ((Labeled) node).getText());
    }

    private static void click(String selector) {
        ButtonBase button = node(selector);
        fx(() -> { button.fire(); return null; });
    }

    private static void type(String selector, String text) {
        type((Node) node(selector), text);
    }

    private static void type(Node field, String text) {
        fx(() -> { field.requestFocus(); ((TextField) field).setText(text); return null; });
    }

    private static boolean invalid(String selector) {
        Node field = node(selector);
        return fx(() -> field.getPseudoClassStates().contains(PseudoClass.getPseudoClass("invalid")));
    }

    private static List<String> labels(String selector) {
        // Looks only in the main frame's scene, never in dialogs.
        return fx(() -> frame.getScene().getRoot().lookupAll(selector).stream().map(n -> ((Labeled) n).getText()).toList());
    }

    @SuppressWarnings("unchecked")
    private static List<String> items(String selector) {
        ComboBox<Object> chooser = node(selector);
        // Waits because the choices load asynchronously and the list starts empty.
        waitFor("the items of " + selector, () -> !chooser.getItems().isEmpty());
        return fx(() -> chooser.getItems().stream().map(chooser.getConverter()::toString).toList());
    }

    private static void choose(String selector, String text) {
        ComboBox<Object> chooser = node(selector);
        // Matches by the text the converter shows the user; the index in that text list equals the
        // index in the items.
        waitFor("'" + text + "' in " + selector, () -> items(selector).contains(text));
        fx(() -> {
            chooser.setValue(chooser.getItems().get(items(selector).indexOf(text)));
            return null;
        });
    }

    /** The input of the settings row with this caption. */
    private static Node row(String caption) {
        waitFor("row " + caption, () -> rowInput(caption) != null);
        return fx(() -> rowInput(caption));
    }

    private static Node rowInput(String caption) {
        for (Node label : frame.getScene().getRoot().lookupAll(".label")) {
            // The caption must be a visible Label inside a GridPane, and the input is the column-1
            // child in the same row. Column indexes are null-checked and rows compared with
            // Objects.equals because nodes without constraints return null.
            if (label instanceof Label l && caption.equals(l.getText()) && l.isVisible() && l.getParent() instanceof GridPane grid) {
                return grid.getChildren().stream().filter(n -> GridPane.getColumnIndex(n) != null
                        && GridPane.getColumnIndex(n) == 1 && Objects.equals(GridPane.getRowIndex(n), GridPane.getRowIndex(l)))
                        .findFirst().orElse(null);
            }
        }
        return null;
    }

    /**
     * What the user picks in the system's file dialog, which the headless platform does not offer; the choice
     * goes to the chooser behind the browse button, without waiting (its check may open a dialog).
     */
    private static void chooseFile(String caption, Path file) throws IllegalAccessException {
        // The browse button is the second child of the row's HBox; reflection searches its action
        // handler's fields for the FileChooser it holds and sets that chooser's path.
        Object handler = ((Button) ((HBox) row(caption)).getChildren().get(1)).getOnAction();
        for (Field field : handler.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.get(handler) instanceof FileChooser chooser) {
                Platform.runLater(() -> chooser.propPath().set(FileURI.valueOf(file.toUri().toString())));
            }
        }
    }

    private Path zip(String name, String typeLine) throws IOException {
        Path zip = temp.resolve(name);
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream archive = new ZipOutputStream(out)) {
            // The same three entries as a complete archive; only the type line varies.
            for (Map.Entry<String, String> entry : Map.of("certificate.pem.crt", "c", "private.pem.key", "k",
                    "info.txt", "tenant id: T-42\nendpoint: https://aws.example\ninstance name: i\n" + typeLine + "\n").entrySet()) {
                archive.putNextEntry(new ZipEntry(entry.getKey()));
                archive.write(entry.getValue().getBytes());
            }
        }
        return zip;
    }

    private static String base64(Path file) throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(file));
    }

    @SuppressWarnings("rawtypes")
    private static Map<String, String> arguments(ProgramAPI program) throws IOException {
        Map<String, String> arguments = new HashMap<>();
        for (Map.Entry<String, Data> entry : KickStarterAPI.loadProgramArgumentsFile(program.getInstallDir()).entrySet()) {
            // Encodes each Data value so the map can be compared with plain strings.
            arguments.put(entry.getKey(), entry.getValue().encode());
        }
        return arguments;
    }

    private static void assertService(String name, ServiceState state, String startType) throws IOException {
        ProgramAPI program = SoftwareManagerCore.getFacade().getProgram(Name.valueOf(name));
        assertTrue(program.isServiceInstallation());
        assertEquals(state, ServiceHandler.create(true).getServiceStatus(program).getServiceState());
        // The service folder name is a fixed prefix plus the last element of the install folder.
        String service = "CalnoLioService_" + JdkFileBridge.toJdkPath(program.getInstallDir()).getFileName();
        // The start file holds the start type, for example "auto" or "demand".
        assertEquals(startType, Files.readString(Path.of(System.getenv("SC_STATE"), service, "start")));
    }
}
