/*
 * Installs programs from a store or from an ONLINE program's own server, and reads what earlier
 * installs wrote. Both public install overloads check the name, build an ordered argument map and
 * fetch the descriptor bytes, then hand over to the private install. That method gets the JDK,
 * creates a fresh install folder, downloads and unpacks the release archive, writes the arguments
 * file, creates the data folder, then builds and registers the Program. A failure after the folder
 * exists deletes the folder again. The arguments file written here is read back by
 * loadProgramArgumentsFile, which Program uses for its port and start command. Program.update
 * reuses installJdk, downloadRelease, installRelease, step and deleteTree.
 */
package com.calnolio.lnswmgr_core;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.config.OrderOfInstalledPrograms;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_update.CertificateLegacyHandler;
import com.calnolio.lnswmgr_update.SecurityAlgorithmsLegacyHandler;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.lnswmgr_update.util.PathsUtil;
import com.calnolio.program.InstallationId;
import com.calnolio.program.JdkId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramType;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.URIPort;
import ln.base_data.other.Binary;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installs programs from a store and reads the installed ones.
 * <p>
 * A store serves {@code /programs.json}, {@code /programs/<id>/versions.json},
 * {@code /programs/<id>/<version>/descriptor.json}, the release archives its descriptors name,
 * {@code /jdks/<vendor>/<version>.zip} and, for ONLINE programs, {@code /rest/program/v1/<id>}.
 * In the manager's home, programs are installed in {@code programs/<folder>} (see {@link Program}), their data
 * lies in {@code data/<folder>} and JDKs in {@code jdks/<vendor>/<version>}.
 */
public final class KickStarterAPI {

    /** The download location that means: the first location of the descriptor that answers. */
    static final String FASTEST_DOWNLOAD = "FastestDownloadOption";

    /**
     * Each install folder has one such file; every entry maps an argument id to an object with a
     * type and a value.
     */
    private static final String ARGUMENTS_FILE = "arguments.json";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private KickStarterAPI() {
    }

    /** The programs the store offers. */
    public static @NotNull IList<InstallableProgram> readInstallablePrograms(@NotNull URL serverUrl,
                                                                          @NotNull ProxySettings proxy)
            throws KickStarterException {
        List<InstallableProgram> programs = new ArrayList<>();
        for (JsonNode program : json(StoreAccess.resolve(serverUrl, "/programs.json"), proxy)) {
            // Each entry must have programId, programName and programType, because get returns
            // null for a missing field. programType must match a ProgramType constant's name, or
            // valueOf throws IllegalArgumentException.
            programs.add(new InstallableProgram(program.get("programId").asText(),
                    Name.valueOf(program.get("programName").asText()), ProgramType.valueOf(program.get("programType").asText())));
        }
        // The list's iterator serves as the Iterable, so the store's order is kept.
        return IList.ofAll(programs::iterator);
    }

    /** The releases the store offers of a program. */
    public static @NotNull IList<ProgramDescriptorLocation> readInstallableProgramDescriptorLocations(
            @NotNull URL serverUrl, @NotNull ProxySettings proxy, @NotNull String programId) throws KickStarterException {
        List<ProgramDescriptorLocation> versions = new ArrayList<>();
        for (JsonNode version : json(StoreAccess.resolve(serverUrl, "/programs/" + programId + "/versions.json"), proxy)) {
            // Only version is read with get; the other fields use path, so a missing one gives ""
            // or false rather than failing.
            versions.add(new ProgramDescriptorLocation(version.get("version").asText(), version.path("name").asText(),
                    version.path("location").asText(), version.path("lifecycle").asText(), version.path("lts").asBoolean()));
        }
        return IList.ofAll(versions::iterator);
    }

    /** Downloads the descriptor of a release into the temp folder. */
    public static @NotNull NewProgramDescriptor downloadProgramDescriptor(@NotNull String programId, @NotNull URL serverUrl,
                                                                          @NotNull ProxySettings proxy, @NotNull String version)
            throws KickStarterException, IOException {
        try {
            byte[] json = StoreAccess.get(descriptorUri(serverUrl, programId, version), proxy);
            // The bytes are parsed before writing because the file name needs the release id, e.g.
            // "erp-1811.2.16+9.json".
            ProgramDescriptor descriptor = StoreAccess.parseDescriptor(json);
            Path file = JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerTempDir())
                    .resolve(programId + "-" + descriptor.swReleaseId + ".json");
            // Files.write with no options replaces a file left by an earlier download of the same
            // release.
            Files.write(file, json);
            return new NewProgramDescriptor(FilePath.of(file.toString()), descriptor);
        } catch (InterruptedException e) {
            // The method does not declare InterruptedException, so an interruption leaves as the
            // exception StoreAccess.aborted builds.
            throw StoreAccess.aborted(e);
        }
    }

    /**
     * Installs a release of an OFFLINE or OFFLINE_UPDATABLE_DIRECT program: its JDK if missing, its files, its
     * arguments, and registers it.
     *
     * @param previousName     not used (always NIL)
     * @param programId        the program's id in the store
     * @param downloadLocation one of the descriptor's download locations, or "FastestDownloadOption"
     * @param programVersion   the release, e.g. "1811.2.16+9"
     * @param cloudRequestUrl  not used (always null)
     */
    public static @NotNull Program install(@NotNull Name customName, @NotNull OrderOfInstalledPrograms order,
                                           @NotNull Name previousName, @NotNull InstallationType installationType,
                                           @NotNull RMap<String, Data<?>> arguments, @NotNull String programId,
                                           @NotNull String downloadLocation, @NotNull URL serverUrl,
                                           @NotNull String programVersion, @Nullable URL cloudRequestUrl,
                                           @NotNull ProxySettings proxy, @Nullable ProgressAccess progress)
            throws KickStarterException, InterruptedException, IOException {
        // The name is checked before any network traffic, so a name already in use fails at once.
        checkNameAvailable(customName, order);
        Map<String, Data<?>> programArguments = new LinkedHashMap<>();
        // The copy keeps the RMap's iteration order, which becomes the order of arguments.json and
        // of the id=value arguments in the start command.
        arguments.forEach(programArguments::put);
        return install(customName, serverUrl, StoreAccess.get(descriptorUri(serverUrl, programId, programVersion), proxy),
                downloadLocation, programArguments, installationType.isServiceInstallation(), proxy, progress);
    }

    /**
     * Installs the current release of an ONLINE program; its arguments are the goto address ({@code gotoUri})
     * and the database, if any.
     */
    public static @NotNull Program install(@NotNull Name customName, @NotNull GotoURI gotoUri,
                                           @NotNull OrderOfInstalledPrograms order,
                                           @NotNull InstallationType installationType, @NotNull String downloadLocation,
                                           @NotNull ProxySettings proxy, @Nullable ProgressAccess progress)
            throws KickStarterException, InterruptedException, IOException {
        checkNameAvailable(customName, order);
        Map<String, Data<?>> programArguments = new LinkedHashMap<>();
        programArguments.put("gotoUri", Text.valueOf(gotoUri.toString()));
        if (gotoUri.database != null) {
            programArguments.put("database", Name.valueOf(gotoUri.database));
        }
        URL server = gotoUri.getServer();
        // The descriptor comes from the program's own server, and that server is passed as host,
        // so the JDK and the release archive are downloaded from it too.
        return install(customName, server, StoreAccess.get(StoreAccess.resolve(server, "/rest/program/v1/" + gotoUri.path), proxy),
                downloadLocation, programArguments, installationType.isServiceInstallation(), proxy, progress);
    }

    /** The registered programs. */
    public static @NotNull Collection<Program> loadInstalledPrograms() throws IOException {
        return Registry.load();
    }

    /** The arguments entered at installation (database, port, ...); empty if there are none. */
    @SuppressWarnings("rawtypes")
    public static @NotNull Map<String, Data> loadProgramArgumentsFile(@NotNull DirectoryPath installDir) throws IOException {
        Path file = JdkFileBridge.toJdkPath(installDir).resolve(ARGUMENTS_FILE);
        Map<String, Data> arguments = new LinkedHashMap<>();
        // A missing file gives an empty map, as for a program installed without arguments.
        if (Files.exists(file)) {
            // The fields are visited in file order, so the map keeps the order in which install
            // wrote them.
            for (Map.Entry<String, JsonNode> entry : StoreAccess.JSON.readTree(file.toFile()).properties()) {
                String value = entry.getValue().path("value").asText();
                // The type is the simple class name that install wrote. Any other name, Text
                // included, is read back as Text.
                switch (entry.getValue().path("type").asText()) {
                    case "Name":
                        arguments.put(entry.getKey(), Name.valueOf(value));
                        break;
                    case "URIPort":
                        arguments.put(entry.getKey(), URIPort.TYPE.decode(value));
                        break;
                    case "VarChar":
                        arguments.put(entry.getKey(), VarChar.valueOf(value));
                        break;
                    case "Binary":
                        // The value is decoded from Base64 before it is wrapped.
                        arguments.put(entry.getKey(), Binary.valueOf(Base64.getDecoder().decode(value)));
                        break;
                    default:
                        arguments.put(entry.getKey(), Text.valueOf(value));
                }
            }
        }
        return arguments;
    }

    private static Program install(Name name, URL host, byte[] descriptorJson, String downloadLocation,
                                   Map<String, Data<?>> arguments, boolean serviceInstallation, ProxySettings proxy,
                                   @Nullable ProgressAccess progress) throws InterruptedException, IOException {
        ProgramDescriptor descriptor = StoreAccess.parseDescriptor(descriptorJson);
        // The JDK comes first and lies outside the try, so it stays installed even if a later step
        // fails.
        installJdk(descriptor.jdkId, host, proxy, progress);
        Path installDir = createInstallDir(name);
        try {
            step(progress, ProgressStep.DOWNLOAD_PROGRAM_FILES);
            Path zip = downloadRelease(descriptor, host, downloadLocation, proxy, progress);
            step(progress, ProgressStep.INSTALL_PROGRAM_FILES);
            installRelease(installDir, descriptorJson, descriptor, zip);
            ObjectNode argumentsJson = StoreAccess.JSON.createObjectNode();
            // Each argument becomes, e.g., "port": {"type": "URIPort", "value": "8080"};
            // Program.port parses that value as a number.
            arguments.forEach((id, value) -> argumentsJson.putObject(id).put("type", value.getClass().getSimpleName())
                    .put("value", value.encode()));
            StoreAccess.JSON.writerWithDefaultPrettyPrinter().writeValue(installDir.resolve(ARGUMENTS_FILE).toFile(), argumentsJson);
            Files.createDirectories(Program.dataDir(installDir));
            // The Program constructor reads the newest descriptor file in the folder, so
            // installRelease must have written it before this line. ONLINE programs get no
            // installation id.
            Program program = new Program(installDir, name, host, serviceInstallation,
                    descriptor.programType == ProgramType.ONLINE ? null : InstallationId.generate());
            // Registration is the last step, so every registered program has its files in place.
            Registry.put(program);
            return program;
        } catch (IOException | InterruptedException | RuntimeException e) {
            // The half-built install folder is removed and the same exception is rethrown; the
            // registry has not been touched yet.
            deleteTree(installDir);
            throw e;
        }
    }

    private static void checkNameAvailable(Name name, OrderOfInstalledPrograms order) throws KickStarterException {
        if (!order.isNameAvailable(name)) {
            // Built with asInfo, so the UI can treat it as a user error rather than a failure.
            throw KickStarterException.asInfo(UIText.textDE("Es ist bereits eine Anwendung mit dem Namen '%1' installiert.")
                    .param("%1", name).build());
        }
    }

    /** A new folder in {@code programs}, named after the program (letters, digits, '-' and '_'). */
    private static Path createInstallDir(Name name) throws IOException {
        Path programs = Files.createDirectories(JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerInstallDir()).resolve("programs"));
        // Every character outside A-Z, a-z, 0-9, '_' and '-' becomes '_', e.g. "Lager Süd" gives
        // "Lager_S_d".
        String base = name.stringValue().replaceAll("[^A-Za-z0-9_-]", "_");
        Path installDir = programs.resolve(base);
        // Taken names get a suffix counting from 2: "Lager_S_d", then "Lager_S_d-2", then
        // "Lager_S_d-3".
        for (int i = 2; Files.exists(installDir); i++) {
            installDir = programs.resolve(base + "-" + i);
        }
        return Files.createDirectories(installDir);
    }

    private static JsonNode json(URI uri, ProxySettings proxy) throws KickStarterException {
        try {
            return StoreAccess.getJson(uri, proxy);
        } catch (InterruptedException e) {
            throw StoreAccess.aborted(e);
        }
    }

    private static URI descriptorUri(URL serverUrl, String programId, String version) {
        // E.g. program "erp", version "1811.2.16+9" gives
        // "/programs/erp/1811.2.16+9/descriptor.json".
        return StoreAccess.resolve(serverUrl, "/programs/" + programId + "/" + version + "/descriptor.json");
    }

    static void step(@Nullable ProgressAccess progress, ProgressStep step) {
        // A null progress means nothing is reported; every step call in this file and in
        // Program.update goes through here.
        if (progress != null) {
            progress.setProgressStep(step);
        }
    }

    private static @Nullable StatusListener listener(@Nullable ProgressAccess progress) {
        // With no progress there is no listener, and downloads run without status reports.
        return progress == null ? null : progress.getDownloadStatusListener();
    }

    private static Path tempDir() throws IOException {
        return JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerTempDir());
    }

    /** Downloads and unpacks the JDK from the server unless it is installed. */
    static void installJdk(JdkId jdkId, URL host, ProxySettings proxy, @Nullable ProgressAccess progress)
            throws InterruptedException, IOException {
        step(progress, ProgressStep.CHECK_JDK);
        Path jdk = JdkFileBridge.toJdkPath(PathsUtil.getJdkDir(jdkId));
        // An existing folder counts as an installed JDK; its contents are not checked.
        if (Files.isDirectory(jdk)) {
            return;
        }
        step(progress, ProgressStep.DOWNLOAD_JDK);
        Path zip = StoreAccess.download(StoreAccess.resolve(host, "/jdks/" + jdkId.vendor + "/" + jdkId.version + ".zip"),
                proxy, tempDir(), listener(progress));
        try {
            step(progress, ProgressStep.INSTALL_JDK_AND_SWM);
            // The JDK is unpacked into a sibling "<name>.part" folder and moved into place only
            // when complete. A part folder left by an earlier attempt is deleted first.
            Path part = jdk.resolveSibling(jdk.getFileName() + ".part");
            deleteTree(part);
            unzip(zip, part);
            // listFiles returns null when the archive has no bin folder, and the loop then does
            // nothing.
            File[] binaries = part.resolve("bin").toFile().listFiles();
            for (File binary : binaries == null ? new File[0] : binaries) {
                // Files.copy in unzip does not restore permission bits from the archive, so the
                // binaries are marked executable here.
                binary.setExecutable(true);
            }
            // With ATOMIC_MOVE, the move throws rather than falling back to a copy when it cannot
            // be done in one step.
            Files.move(part, jdk, StandardCopyOption.ATOMIC_MOVE);
            // a JDK installed here has its legacy settings, so no later start finds them missing
            CertificateLegacyHandler.apply(jdkId);
            SecurityAlgorithmsLegacyHandler.apply(jdkId);
        } finally {
            // The archive is deleted whether unpacking succeeded or not.
            Files.deleteIfExists(zip);
        }
    }

    /** Downloads the release archive from the location, or from the first of all locations that answers. */
    static Path downloadRelease(ProgramDescriptor descriptor, URL host, String downloadLocation, ProxySettings proxy,
                                @Nullable ProgressAccess progress) throws InterruptedException, IOException {
        // FastestDownloadOption tries the descriptor's locations in their order; any other value
        // tries only that one location.
        List<String> locations = FASTEST_DOWNLOAD.equals(downloadLocation)
                ? JdkCollectionBridge.asJdkList(descriptor.downloadLocations) : List.of(downloadLocation);
        // If there are no locations, this preset message is thrown; otherwise the last location's
        // KickStarterException replaces it.
        KickStarterException failure = new KickStarterException(UIText.textDE("Die Anwendung '%1' bietet keinen Download an.")
                .param("%1", descriptor.programName).build());
        for (String location : locations) {
            try {
                // Only a KickStarterException moves on to the next location; an IOException or an
                // interruption ends the loop at once.
                return StoreAccess.download(StoreAccess.resolve(host, location), proxy, tempDir(), listener(progress));
            } catch (KickStarterException e) {
                failure = e;
            }
        }
        throw failure;
    }

    /** Unpacks the release archive into the release folder and saves its descriptor next to it. */
    static void installRelease(Path installDir, byte[] descriptorJson, ProgramDescriptor descriptor, Path zip)
            throws IOException {
        try {
            // The release goes into <install>/<release id> and its descriptor into <release
            // id>.ln6. Program.readDescriptor picks the newest such file, so an update can lie
            // next to the old release.
            unzip(zip, installDir.resolve(descriptor.swReleaseId.toString()));
            Files.write(installDir.resolve(descriptor.swReleaseId + Program.DESCRIPTOR_SUFFIX), descriptorJson);
        } finally {
            Files.deleteIfExists(zip);
        }
    }

    private static void unzip(Path zip, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry is resolved and normalized; one whose path leads outside the target,
                // e.g. "../x", is refused with an IOException.
                Path file = target.resolve(entry.getName()).normalize();
                if (!file.startsWith(target)) {
                    throw new IOException("Invalid archive entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(file);
                } else {
                    // The parent folder is created first because an archive may list files without
                    // separate directory entries.
                    Files.createDirectories(file.getParent());
                    // Copying from the ZipInputStream reads only the current entry, and
                    // REPLACE_EXISTING overwrites a file unpacked earlier.
                    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Deletes the folder with its content; nothing if it does not exist. An ending program may remove files meanwhile. */
    static void deleteTree(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> paths = Files.walk(folder)) {
                // Reverse order puts children before their parents, so each folder is already
                // empty when it is deleted. deleteIfExists accepts paths removed in the meantime.
                for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }
}
