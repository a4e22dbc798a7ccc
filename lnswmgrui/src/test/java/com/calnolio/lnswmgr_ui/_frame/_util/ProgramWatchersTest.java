package com.calnolio.lnswmgr_ui._frame._util;

import static com.calnolio.lnswmgr_ui.TestSupport.fx;
import static com.calnolio.lnswmgr_ui.TestSupport.home;
import static com.calnolio.lnswmgr_ui.TestSupport.install;
import static com.calnolio.lnswmgr_ui.TestSupport.libraryNames;
import static com.calnolio.lnswmgr_ui.TestSupport.node;
import static com.calnolio.lnswmgr_ui.TestSupport.startProgram;
import static com.calnolio.lnswmgr_ui.TestSupport.storeUrl;
import static com.calnolio.lnswmgr_ui.TestSupport.uninstall;
import static com.calnolio.lnswmgr_ui.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.OrderOfInstalledPrograms;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_core.update.OfflineDirectUpdateHandler;
import com.calnolio.lnswmgr_core.update.ProgramDuringUpdateHandler;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.program.ProgramType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;

import ln.base_data.text.Name;

import org.junit.jupiter.api.Test;

/**
 * What the window learns without the user: programs installed, removed or updated by another manager, a
 * program's process and a program's service, as the watchers report them.
 */
class ProgramWatchersTest {

    private static final ProxySettings NO_PROXY = ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null);
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void aProgramInstalledAndRemovedByAnotherManagerComesAndGoes() throws Exception {
        startProgram();
        try {
            Program other = installElsewhere("Other Server");
            waitFor("the program in the library", () -> libraryNames().contains("Other Server"));
            other.uninstall(true);
            waitFor("the program gone from the library", () -> !libraryNames().contains("Other Server"));
            // Removal must also free the name in the facade, not only drop it from the list.
            assertFalse(SoftwareManagerCore.getFacade().isProgramNameInUse(Name.valueOf("Other Server")));
        } finally {
            uninstall("Other Server");
        }
    }

    @Test
    void theStartButtonFollowsTheProgramsProcess() throws Exception {
        startProgram();
        try {
            Program program = (Program) install(ProgramType.OFFLINE_UPDATABLE_DIRECT, "LNFOS", "1811.0.1+12", "Followed App",
                    InstallationType.UIApplication);
            ButtonBase start = shown("Followed App", "#ProgramStartButton");
            waitFor("Starten enabled", () -> !start.isDisabled());
            // The process is started outside the window. Its output is discarded so a full pipe
            // cannot stall it.
            Process process = new ProcessBuilder(program.getStartCommand()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            try {
                waitFor("Starten disabled while the program runs", start::isDisabled);
            } finally {
                // Waiting for the exit makes sure the process has ended before the button is
                // expected back.
                process.destroy();
                process.waitFor();
            }
            waitFor("Starten enabled once the program ended", () -> !start.isDisabled());
        } finally {
            uninstall("Followed App");
        }
    }

    @Test
    void theServiceButtonFollowsTheService() throws Exception {
        startProgram();
        try {
            ProgramAPI program = install(ProgramType.OFFLINE_UPDATABLE_DIRECT, "LNFOS", "1811.0.1+12", "FollowedService",
                    InstallationType.Service);
            SoftwareManagerCore.getFacade().installServiceAndStart(program, ServiceStartType.MANUALLY);
            ButtonBase button = shown("FollowedService", "#ProgramStartButton");
            waitFor("Stopp while the service runs", () -> "Stopp".equals(button.getText()));
            // The service is named "CalnoLioService_" plus the program name. Exit code 0 confirms
            // sc stopped it.
            Process sc = new ProcessBuilder(System.getProperty("lnswmgr.sc"), "stop", "CalnoLioService_FollowedService")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            assertEquals(0, sc.waitFor());
            waitFor("Starten once the service was stopped outside", () -> "Starten".equals(button.getText()));
        } finally {
            uninstall("FollowedService");
        }
    }

    @Test
    void anUpdateByAnotherManagerShowsTheNewVersion() throws Exception {
        startProgram();
        try {
            install(ProgramType.OFFLINE_UPDATABLE_DIRECT, "LNFOS", "1811.0.1+12", "Updated Server", InstallationType.UIApplication);
            Label version = shown("Updated Server", "#Version");
            assertTrue(fx(version::getText).contains("1811.0.1+12"), fx(version::getText));
            // A separately loaded Program updates as another manager would, bypassing the window.
            Program other = KickStarterAPI.loadInstalledPrograms().stream()
                                          .filter(p -> p.getName().stringValue().equals("Updated Server")).findFirst().orElseThrow();
            other.update(null, new OfflineDirectUpdateHandler(new ProgramDuringUpdateHandler() {
                @Override
                public boolean preUpdate() {
                    return true;
                }

                @Override
                public void postUpdate() {
                }
            }, storeUrl(), KickStarterAPI.downloadProgramDescriptor("LNFOS", storeUrl(), NO_PROXY, "1811.2.16+9")), NO_PROXY);
            waitFor("the new version", () -> version.getText().contains("1811.2.16+9"));
        } finally {
            uninstall("Updated Server");
        }
    }

    @Test
    void newlyFoundProgramsHideTheAtcAndGetUniqueNames() throws Exception {
        startProgram();
        // A JSON array of entries, each with at least "name" and "installDir".
        Path registry = home().resolve("config/manager.ln14");
        Path atc = null;
        try {
            Program first = installElsewhere("Twin");
            Program second = installElsewhere("Twin B");
            waitFor("both programs in the library", () -> libraryNames().containsAll(List.of("Twin", "Twin B")));
            // the ATC: an installation whose descriptor names the program LNATC
            atc = Path.of(first.getInstallDir().toString()).resolveSibling("Hidden_ATC");
            // The copy shares the original's files, except for its descriptor.
            copy(Path.of(first.getInstallDir().toString()), atc);
            try (Stream<Path> files = Files.list(atc)) {
                Path descriptor = files.filter(f -> f.toString().endsWith(".ln6")).findFirst().orElseThrow();
                Files.writeString(descriptor, Files.readString(descriptor).replace("\"LNFOS\"", "\"LNATC\""));
            }
            // another manager's registration, found at once: both named alike, and the ATC
            ArrayNode entries = (ArrayNode) JSON.readTree(registry.toFile());
            List<JsonNode> found = new ArrayList<>();
            // Walking backwards keeps remove(i) from shifting entries not yet visited. Inserting
            // at 0 keeps found in registry order, so index 0 is "Twin" and index 1 is "Twin B".
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (entries.get(i).get("name").asText().startsWith("Twin")) {
                    found.add(0, entries.remove(i));
                }
            }
            // The entries are removed and their removal awaited first, so that re-adding them
            // arrives as programs newly found together.
            write(registry, entries);
            waitFor("the programs gone", () -> !libraryNames().contains("Twin"));
            ((ObjectNode) found.get(1)).put("name", "Twin");
            entries.addAll(found);
            // The ATC entry copies the first entry, renamed and pointing at the copied directory.
            entries.add(((ObjectNode) found.get(0).deepCopy()).put("name", "Hidden ATC").put("installDir", atc.toString()));
            write(registry, entries);

            waitFor("the programs back", () -> libraryNames().containsAll(List.of("Twin", "Twin-1")));
            assertFalse(libraryNames().contains("Hidden ATC"));
            // The unique name must be written back to the registration, not only shown.
            assertEquals("Twin-1", nameIn(registry, second));
        } finally {
            // Every name the programs may have ended under is removed. The ATC never shows in the
            // library, so it is removed through the core.
            uninstall("Twin");
            uninstall("Twin-1");
            uninstall("Twin B");
            for (Program program : KickStarterAPI.loadInstalledPrograms()) {
                if (program.getName().stringValue().equals("Hidden ATC")) {
                    program.uninstall(true);
                }
            }
        }
    }

    /** Installs as another manager does, straight through the core. */
    private static Program installElsewhere(String name) throws Exception {
        return KickStarterAPI.install(Name.valueOf(name), OrderOfInstalledPrograms.createFromIDs(IList.of()), Name.NIL,
                InstallationType.UIApplication, WMap.of(), "LNFOS", "FastestDownloadOption", storeUrl(), "1811.0.1+12",
                null, NO_PROXY, null);
    }

    /** Selects the program in the library and returns the node of its details. */
    @SuppressWarnings("unchecked")
    private static <T> T shown(String name, String selector) {
        waitFor(name + " in the library", () -> libraryNames().contains(name));
        fx(() -> {
            // Firing the radio button on the FX thread selects the program.
            node("#ProgramList").lookupAll(".radio-button").stream().map(n -> (ButtonBase) n)
                                .filter(b -> b.getText().equals(name)).findFirst().orElseThrow().fire();
            return null;
        });
        // Waiting for the title ensures the looked-up node belongs to this program, not the one
        // shown before.
        waitFor(name + " shown", () -> ((Label) node("#UserTitleEditableLabel .label")).getText().equals(name));
        return (T) node(selector);
    }

    private static String nameIn(Path registry, Program program) throws Exception {
        for (JsonNode entry : JSON.readTree(registry.toFile())) {
            if (entry.get("installDir").asText().equals(program.getInstallDir().toString())) {
                return entry.get("name").asText();
            }
        }
        // null when no entry has that install directory.
        return null;
    }

    /** Replaces the registration in one step, as a manager does. */
    private static void write(Path registry, ArrayNode entries) throws Exception {
        // The temporary file sits in the same directory so that ATOMIC_MOVE can work and the
        // watcher never reads a half-written registration.
        Path temp = registry.resolveSibling("manager.ln14.test");
        JSON.writeValue(temp.toFile(), entries);
        Files.move(temp, registry, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : files.toList()) {
                // Files.walk yields the root first and parents before children, so each directory
                // exists before its files. The empty relative path of the root resolves to the
                // target itself. The target must not exist yet.
                Files.copy(file, to.resolve(from.relativize(file).toString()));
            }
        }
    }
}
