/*
 * Keeps the registered installations in a JSON array file in the software manager's config folder.
 * Every change reads the whole file into an ArrayNode, edits it in memory and writes the whole
 * array back. Entries are matched by installation directory. All entry points are static
 * synchronized on the class, so the read-modify-write steps of different threads in this JVM do
 * not interleave.
 */
package com.calnolio.lnswmgr_core;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.util.FilesUtil;
import com.calnolio.lnswmgr_update.util.PathsUtil;
import com.calnolio.program.InstallationId;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Name;

import org.apache.logging.log4j.LogManager;

/**
 * The registration of the installed programs: {@code manager.ln14} in the config folder, a JSON array of
 * {@code {name, installDir, host, serviceInstallation, installationId}}. The UI reloads the programs when
 * this file changes.
 */
final class Registry {

    static final String FILE = "manager.ln14";

    private Registry() {
    }

    /** The registered programs; those whose installation is gone are skipped. */
    static synchronized List<Program> load() throws IOException {
        List<Program> programs = new ArrayList<>();
        // The programs come back in the file's order.
        for (JsonNode entry : read()) {
            try {
                // A missing or JSON-null installationId becomes null, and a missing
                // serviceInstallation reads as false. A host that parses as a URI but has no URL
                // handler throws MalformedURLException, an IOException, so that entry is skipped
                // as well.
                programs.add(new Program(Path.of(entry.get("installDir").asText()), Name.valueOf(entry.get("name").asText()),
                        URI.create(entry.get("host").asText()).toURL(), entry.path("serviceInstallation").asBoolean(),
                        entry.hasNonNull("installationId") ? InstallationId.of(entry.get("installationId").asText()) : null));
            } catch (IOException e) {
                // Load never rewrites the file, so a skipped entry stays in it and is skipped
                // again on each later load.
                LogManager.getLogger(Registry.class).warn("Skipping the broken installation " + entry, e);
            }
        }
        return programs;
    }

    /** Registers the program, or updates its registration. */
    static synchronized void put(Program program) throws IOException {
        ArrayNode entries = read();
        // A null installation id is written as JSON null, which load's hasNonNull check turns back
        // into null.
        ObjectNode entry = StoreAccess.JSON.createObjectNode()
                .put("name", program.getName().stringValue())
                .put("installDir", program.getInstallDir().toString())
                .put("host", program.getHost().toString())
                .put("serviceInstallation", program.isServiceInstallation())
                .put("installationId", program.getInstallationID() == null ? null : program.getInstallationID().toString());
        // Entries are keyed by install directory, so a program renamed in the same directory
        // overwrites its old entry instead of adding a second one.
        int index = indexOf(entries, program);
        if (index < 0) {
            entries.add(entry);
        } else {
            entries.set(index, entry);
        }
        write(entries);
    }

    static synchronized void remove(Program program) throws IOException {
        ArrayNode entries = read();
        int index = indexOf(entries, program);
        // Removing a program that is not registered leaves the file untouched.
        if (index >= 0) {
            entries.remove(index);
            write(entries);
        }
    }

    private static int indexOf(ArrayNode entries, Program program) {
        for (int i = 0; i < entries.size(); i++) {
            // The entries are compared as Path objects, not as strings, so the platform's Path
            // equality rules apply (for example, case-insensitive on Windows).
            if (Path.of(entries.get(i).get("installDir").asText()).equals(JdkFileBridge.toJdkPath(program.getInstallDir()))) {
                return i;
            }
        }
        return -1;
    }

    private static ArrayNode read() throws IOException {
        Path file = file();
        // A missing file reads as an empty array, so the first put creates the file.
        return Files.exists(file) ? (ArrayNode) StoreAccess.JSON.readTree(file.toFile()) : StoreAccess.JSON.createArrayNode();
    }

    private static void write(ArrayNode entries) throws IOException {
        FilesUtil.replaceJson(file(), entries);
    }

    private static Path file() throws IOException {
        // The path is resolved again on every call, so an IOException from locating the config
        // folder reaches every caller.
        return JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerConfigDir()).resolve(FILE);
    }
}
