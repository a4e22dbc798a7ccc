/*
 * Tests the gear menu dialogs inside the shared test JVM, drives them through the TestSupport
 * helpers and reads user-config.json with Jackson to see what was saved. The program and the
 * configuration singleton stay alive across tests, so restoreSettings resets the proxy to none and
 * the language to de_DE after each one. The small helpers find a node in a dialog and act on it on
 * the FX thread through fx. Some tests edit the file directly to set up a case and then either
 * reload the configuration or rely on it not being saved.
 */
package com.calnolio.lnswmgr_ui._frame;

import static com.calnolio.lnswmgr_ui.TestSupport.chooseMenu;
import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.home;
import static com.calnolio.lnswmgr_ui.TestSupport.press;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.storeUrl;
import static com.calnolio.lnswmgr_ui.TestSupport.texts;
import static com.calnolio.lnswmgr_ui.TestSupport.waitFor;
import static com.calnolio.lnswmgr_ui.TestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import ln.base_data.locale.LanguageTag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The gear menu of the window: the about dialog, the proxy settings and the language, and the configuration
 * rules they rest on.
 */
class SettingsMenuTest {

    /**
     * Reads and writes the configuration file as a tree, so single keys can be inspected or
     * changed.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * The no-proxy value that restoreSettings puts back, with no host, port or exceptions.
     */
    private static final ProxySettings NO_PROXY = ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null);

    /**
     * Runs after every test, because the window and the configuration are shared by the whole run.
     */
    @AfterEach
    void restoreSettings() throws Exception {
        SoftwareManagerConfiguration config = SoftwareManagerConfiguration.getInstance();
        config.setProxyConfig(NO_PROXY);
        config.setLanguage(LanguageTag.TYPE.decode("de_DE"));
    }

    @Test
    void theAboutDialogShowsTheLogoAndTheVersion() {
        startProgram();
        chooseMenu("Über Acme");
        Stage dialog = window("Über Acme");
        assertTrue(texts(dialog).contains("Version des Acme.Software Manager: 3.2.0+14"), texts(dialog));
        ImageView logo = (ImageView) fx(() -> dialog.getScene().getRoot().lookup(".image-view"));
        // isError false means the logo loaded, and its width must be 200 pixels.
        assertEquals(List.of(false, 200.0), fx(() -> List.of(logo.getImage().isError(), logo.getImage().getWidth())));
        press(dialog, "OK");
        waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    void anOwnProxyIsSavedAndCarriesTheDownloads() throws Exception {
        startProgram();
        // The .invalid top-level domain never resolves, so this store can only be reached through
        // a proxy.
        URL unresolvable = new URL("http://store.invalid");
        Stage dialog = openProxyDialog();
        fire(dialog, "#proxyManual");
        type(dialog, "#proxyHost", "127.0.0.1");
        // without a port the own proxy is incomplete
        ButtonBase ok = (ButtonBase) lookup(dialog, "#OK");
        assertTrue(fx(ok::isDisabled));
        // The proxy port is the store server's own port, so the downloads go to that server as the
        // proxy.
        type(dialog, "#proxyPort", String.valueOf(storeUrl().getPort()));
        press(dialog, "OK");
        waitFor("the dialog to close", () -> !dialog.isShowing());

        // OK wrote the settings to the file, which is read here without going through the
        // configuration object.
        JsonNode saved = config().get("proxySettings");
        assertEquals("MANUAL_PROXY 127.0.0.1 " + storeUrl().getPort(),
                saved.get("type").asText() + " " + saved.get("host").asText() + " " + saved.get("port").asInt());
        // the store stand-in answers proxy requests, so a host nobody can resolve is reached through the proxy
        assertTrue(SoftwareManagerCore.getFacade().readInstallablePrograms(unresolvable).anyMatch(p -> p.getProgramID().equals("LNFOS")));

        Stage again = openProxyDialog();
        fire(again, "#proxyNone");
        press(again, "OK");
        waitFor("the dialog to close", () -> !again.isShowing());
        // Once the setting is back to none, the same host no longer resolves and reading the store
        // fails.
        assertEquals("NO_PROXY", config().get("proxySettings").get("type").asText());
        assertThrows(KickStarterException.class, () -> SoftwareManagerCore.getFacade().readInstallablePrograms(unresolvable));
    }

    @Test
    void unchangedSettingsAreNotSaved() throws Exception {
        startProgram();
        ObjectNode edited = config();
        // The file is changed without calling loadConfig, so the object in memory still holds the
        // old language; if Cancel saved that object, fr_FR would be overwritten.
        edited.put("languageTag", "fr_FR");
        JSON.writeValue(configFile().toFile(), edited);
        Stage dialog = openProxyDialog();
        press(dialog, "Abbrechen");
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("fr_FR", config().get("languageTag").asText());
    }

    @Test
    void theAdministratorsProxyTakesPrecedenceAndCannotBeEdited() throws Exception {
        startProgram();
        SoftwareManagerConfiguration config = SoftwareManagerConfiguration.getInstance();
        // The exact bytes are kept so that finally can restore the file and reload it, even if an
        // assertion fails.
        byte[] original = Files.readAllBytes(configFile());
        try {
            ObjectNode withGlobal = config();
            // Settings under alternativeLocalProxySettings mark an administrator's proxy;
            // loadConfig makes the configuration see them.
            withGlobal.putObject("alternativeLocalProxySettings").put("type", "MANUAL_PROXY").put("host", "admin.example")
                      .put("port", 8080).put("bypassLocalAddresses", true);
            JSON.writeValue(configFile().toFile(), withGlobal);
            config.loadConfig();
            assertTrue(config.isGlobalProxySetting());

            Stage dialog = openProxyDialog();
            assertTrue(fx(() -> lookup(dialog, "#proxyForm").isDisabled()));
            press(dialog, "OK");
            waitFor("the dialog to close", () -> !dialog.isShowing());

            // Setting the language to its current value saves the configuration, so the file shows
            // which proxy settings it holds: the administrator's, not the user's.
            config.setLanguage(config.getLanguage());
            assertEquals("MANUAL_PROXY admin.example", config().get("proxySettings").get("type").asText() + " "
                    + config().get("proxySettings").get("host").asText());
        } finally {
            Files.write(configFile(), original);
            config.loadConfig();
        }
        // After the original file is reloaded, no administrator's proxy is left for the later
        // tests.
        assertFalse(config.isGlobalProxySetting());
    }

    @Test
    void englishIsSavedAndShownInTheNextTexts() throws Exception {
        startProgram();
        chooseMenu("Sprache ändern");
        Stage dialog = window("Sprache ändern");
        // In the language list, index 1 saves en_US and index 0 saves de_DE, as the assertions
        // show.
        choose(dialog, 1);
        press(dialog, "OK");
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("en_US", config().get("languageTag").asText());

        chooseMenu("Sprache ändern");
        // The dialog opened after the change already has an English title, so the new language
        // applies to texts shown from then on.
        Stage english = window("Change language");
        assertTrue(texts(english).contains("Language:"), texts(english));
        // cancelling keeps the language
        press(english, "Cancel");
        waitFor("the dialog to close", () -> !english.isShowing());
        // Read from the object in memory, since Cancel leaves both the object and the file
        // unchanged.
        assertEquals("en_US", SoftwareManagerConfiguration.getInstance().getLanguage().encode());

        chooseMenu("Sprache ändern");
        Stage back = window("Change language");
        choose(back, 0);
        press(back, "OK");
        waitFor("the dialog to close", () -> !back.isShowing());
        assertEquals("de_DE", config().get("languageTag").asText());
    }

    private static Stage openProxyDialog() {
        chooseMenu("Proxy-Einstellungen bearbeiten");
        return window("Proxy-Einstellungen");
    }

    /**
     * Returns the first node in the dialog that matches, or null if none does.
     */
    private static Node lookup(Stage dialog, String selector) {
        return fx(() -> dialog.getScene().getRoot().lookup(selector));
    }

    /**
     * Fires the button directly, even if it is disabled or hidden, unlike press.
     */
    private static void fire(Stage dialog, String selector) {
        fx(() -> {
            ((ButtonBase) lookup(dialog, selector)).fire();
            return null;
        });
    }

    /**
     * Sets the text directly, with no key events, and the dialog reacts to the changed value.
     */
    private static void type(Stage dialog, String selector, String text) {
        fx(() -> {
            ((TextField) lookup(dialog, selector)).setText(text);
            return null;
        });
    }

    private static void choose(Stage dialog, int index) {
        fx(() -> {
            ((ComboBox<?>) lookup(dialog, "#LanguageChooser")).getSelectionModel().select(index);
            return null;
        });
    }

    private static Path configFile() {
        return home().resolve("config/user-config.json");
    }

    /**
     * Reads the file each time it is called, so every call sees the latest save.
     */
    private static ObjectNode config() throws Exception {
        return (ObjectNode) JSON.readTree(configFile().toFile());
    }
}
