/*
 * Tests the install rules through the core facade from SoftwareManagerCore.getFacade, not through
 * the wizard pages. The archive test is the exception: it calls the validator directly and checks
 * the error windows it opens. The other tests start the program and install through the private
 * install helper, which turns a plain map into the facade's parameter map and picks a fixed
 * release per program type. They then check the facade, the programs folder under home, or the
 * saved argument file. CLIENT is shared by two tests, and the after-each hook uninstalls it so the
 * next install can take the name again.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import static com.calnolio.lnswmgr_ui.TestSupport.home;
import static com.calnolio.lnswmgr_ui.TestSupport.press;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.storeUrl;
import static com.calnolio.lnswmgr_ui.TestSupport.texts;
import static com.calnolio.lnswmgr_ui.TestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCoreDelegate;
import com.calnolio.lnswmgr_ui._frame._installtab._settingsspell.BinaryRow;
import com.calnolio.program.ProgramType;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.stage.Stage;

import ln.base_data.Data;
import ln.base_data.other.Binary;
import ln.base_data.text.Name;
import ln.ui_node.window.master.UIFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the install wizard rests on: the name checks of the software manager, the install arguments
 * reaching the installed program, a failing download, and the check of the script application's configuration
 * archive.
 */
class InstallRulesTest {

    /**
     * Two tests install under this name; the taken-name check depends on "REGELN client" differing
     * from it only in letter case.
     */
    private static final Name CLIENT = Name.valueOf("Regeln Client");

    @TempDir
    Path temp;

    /**
     * Runs after failed tests too, so a leftover CLIENT installation cannot make the next install
     * fail as a taken name; the in-use check skips uninstalling when nothing was installed.
     */
    @AfterEach
    void uninstall() throws Exception {
        if (facade().isProgramNameInUse(CLIENT)) {
            facade().uninstallProgram(CLIENT, true, null);
        }
    }

    @Test
    void anOnlineProgramGetsServerProgramAndDatabaseAsItsGotoAddress() throws Exception {
        startProgram();
        // Only the database argument is passed; the gotoUri expected below is not passed in, so
        // the install itself must add it.
        install(ProgramType.ONLINE, "LNFC", "FastestDownloadOption", CLIENT, Map.of("database", Name.valueOf("Mandant")));
        Map<String, String> arguments = new LinkedHashMap<>();
        // The argument file holds Data values, and encoding each one gives a plain string map to
        // compare; Map equality ignores the insertion order.
        KickStarterAPI.loadProgramArgumentsFile(facade().getProgram(CLIENT).getInstallDir())
                      .forEach((id, value) -> arguments.put(id, value.encode()));
        // gotoUri is the store URL joined with the program id, for example storeUrl() + "/LNFC".
        assertEquals(Map.of("gotoUri", storeUrl() + "/LNFC", "database", "Mandant"), arguments);
        assertEquals("1811.2.16+9", facade().getProgram(CLIENT).getSwReleaseId().toString());
    }

    @Test
    void blankAndTakenNamesAreRefusedBeforeAnythingIsInstalled() throws Exception {
        startProgram();
        install(ProgramType.ONLINE, "LNFC", "FastestDownloadOption", CLIENT, Map.of());
        // Differs from CLIENT only in case, so a true result shows that names are compared without
        // regard to case.
        Name taken = Name.valueOf("REGELN client");
        assertTrue(facade().isProgramNameInUse(taken));

        // The refusal of a taken name and of a blank name must both happen before anything is
        // written; the folder count below checks that.
        assertEquals("Es ist bereits eine Anwendung mit dem Namen 'REGELN client' installiert.", assertThrows(
                KickStarterException.class, () -> install(ProgramType.OFFLINE, "LNSEA", "FastestDownloadOption", taken,
                        Map.of())).getMessage());
        assertEquals("Ein ausschließlich aus Leerzeichen bestehender Programmname ist nicht erlaubt.", assertThrows(
                KickStarterException.class, () -> install(ProgramType.OFFLINE, "LNSEA", "FastestDownloadOption",
                        Name.valueOf("   "), Map.of())).getMessage());
        // Exactly one folder named Regeln_Client, in any case, may exist, made by the first
        // install; a second one from a refused install would make the count 2.
        try (var folders = Files.list(home().resolve("programs"))) {
            assertEquals(1, folders.filter(f -> f.getFileName().toString().equalsIgnoreCase("Regeln_Client")).count());
        }
    }

    @Test
    void anUnreachableDownloadLocationFailsAndLeavesNoInstallation() {
        startProgram();
        Name name = Name.valueOf("Regeln Fehler");
        // Port 1 on the loopback address is used as a location no server answers; the expected
        // message names only the server part, without /release.zip.
        assertEquals("Der Server 'http://127.0.0.1:1' ist nicht erreichbar.", assertThrows(KickStarterException.class,
                () -> install(ProgramType.OFFLINE, "LNSEA", "http://127.0.0.1:1/release.zip", name, Map.of())).getMessage());
        // Confirms that the failed install neither registered the name nor left its folder, where
        // the space in the name became an underscore.
        assertFalse(facade().isProgramNameInUse(name));
        assertFalse(Files.exists(home().resolve("programs/Regeln_Fehler")));
    }

    @Test
    void theScriptArchiveCheckAcceptsOnlyCompleteReceiverArchives() throws Exception {
        // The validator takes the frame as owner for the error window it opens on rejection.
        UIFrame frame = new UIFrame(startProgram(), null);
        // A complete info.txt has four lines, and each rejected case below breaks one requirement.
        String info = "tenant id: T\nendpoint: E\ninstance name: I\ntype: RECEIVER\n";
        Path good = zip("good.zip", Map.of("certificate.pem.crt", "c", "private.pem.key", "k", "info.txt", info));
        byte[] bytes = Files.readAllBytes(good);
        BinaryRow.Validator validator = new BinaryRow.ScriptExecutionApplicationArchiveValidator();
        // An accepted archive comes back as the Binary of exactly the bytes passed in.
        assertEquals(Binary.valueOf(bytes), validator.validate(frame, good.toFile(), bytes));

        // Each key is text the error window must contain; its value is the entries of the archive
        // to build, and null means a plain text file that is no zip at all. LinkedHashMap keeps
        // the cases in the listed order.
        Map<String, Map<String, String>> rejected = new LinkedHashMap<>();
        rejected.put("private.pem.key", Map.of("certificate.pem.crt", "c", "info.txt", info));
        rejected.put("certificate.pem.crt", Map.of("private.pem.key", "k", "info.txt", info));
        rejected.put("info.txt", Map.of("certificate.pem.crt", "c", "private.pem.key", "k"));
        rejected.put("instance name:", Map.of("certificate.pem.crt", "c", "private.pem.key", "k",
                "info.txt", info.replace("instance name: I\n", "")));
        rejected.put("RECEIVER", Map.of("certificate.pem.crt", "c", "private.pem.key", "k",
                "info.txt", info.replace("RECEIVER", "SENDER")));
        rejected.put("bad.zip", null);
        for (Map.Entry<String, Map<String, String>> reject : rejected.entrySet()) {
            // Each case rewrites archive.zip or bad.zip in the temp folder, so no earlier case's
            // file is read again.
            Path file = reject.getValue() == null ? Files.writeString(temp.resolve("bad.zip"), "kein Archiv")
                    : zip("archive.zip", reject.getValue());
            byte[] content = Files.readAllBytes(file);
            // A rejected archive yields NIL; the key is the assertion message, so a failure names
            // its case.
            assertTrue(validator.validate(frame, file.toFile(), content).isNIL(), reject.getKey());
            Stage error = window("Fehler");
            assertTrue(texts(error).contains(reject.getKey()), texts(error));
            // Closing the error window before the next case keeps window("Fehler") from finding an
            // old one.
            press(error, "OK");
        }
    }

    private static SoftwareManagerCoreDelegate facade() {
        return SoftwareManagerCore.getFacade();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void install(ProgramType type, String programId, String location, Name name, Map<String, Data<?>> arguments)
            throws Exception {
        // Collects the entries into the library's RMap that installProgram takes; raw types bridge
        // the generic mismatch for all tests in one place.
        RMap parameters = arguments.entrySet().stream().collect(IMap.collector(Map.Entry::getKey, Map.Entry::getValue));
        // ONLINE programs get release 1811.2.16+9 and all others 3.4.0+21; location is either a
        // download option name or a URL, as the tests pass it.
        facade().installProgram(type, storeUrl(), programId, type == ProgramType.ONLINE ? "1811.2.16+9" : "3.4.0+21", name,
                parameters, InstallationType.UIApplication, location, null, null);
    }

    private Path zip(String name, Map<String, String> entries) throws IOException {
        Path zip = temp.resolve(name);
        // Closing the ZipOutputStream at the end of the try finishes the archive; getBytes uses
        // the default charset, which is harmless for the ASCII content given here.
        try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream archive = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                archive.putNextEntry(new ZipEntry(entry.getKey()));
                archive.write(entry.getValue().getBytes());
            }
        }
        return zip;
    }
}
