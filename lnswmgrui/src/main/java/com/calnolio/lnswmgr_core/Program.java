package com.calnolio.lnswmgr_core;

import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.config.RAMConfig;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.lnswmgr_update.ServiceUpdateException;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.lnswmgr_update.util.PathsUtil;
import com.calnolio.program.InstallationId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseDirectory;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.URIPort;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An installed program. Its install folder holds the descriptor of the installed release
 * ({@code <release>.ln6}, the store's JSON), the release folder ({@code <release>/}), the arguments file
 * ({@code arguments.json}), the JDK parameter file ({@code jdk-parameters.json}, only with custom memory) and
 * the program's output ({@code program.log}). Its data folder is {@code data/<install folder name>} in the
 * manager's home; the program runs in it. Two programs are the same if they have the same install folder.
 */
public final class Program extends AbstractProgram {

    /**
     * A descriptor file is named after its release, e.g. 1811.2.16+9.ln6.
     */
    static final String DESCRIPTOR_SUFFIX = ".ln6";

    private final Path installDir;
    private final URL host;
    private final boolean serviceInstallation;
    private final @Nullable InstallationId installationId;
    private final W_ObservableBoolean running = W_ObservableBoolean.of(false);
    private final NotNullProperty<ServiceStatus> serviceState;
    private volatile Name name;
    private volatile boolean updating;

    Program(Path installDir, Name name, URL host, boolean serviceInstallation, @Nullable InstallationId installationId)
            throws IOException {
        // The descriptor is read from the install folder, so the release and its descriptor must
        // be written before a Program is made.
        super(readDescriptor(installDir));
        this.installDir = installDir;
        this.name = name;
        this.host = host;
        this.serviceInstallation = serviceInstallation;
        this.installationId = installationId;
        // The status is UNKNOWN until refreshServiceState asks the service handler.
        serviceState = new SimpleNotNullProperty<>(new ServiceStatus("", false, ServiceState.UNKNOWN, -1));
    }

    /** The descriptor of the newest release in the install folder. */
    private static ProgramDescriptor readDescriptor(Path installDir) throws IOException {
        try (Stream<Path> files = Files.list(installDir)) {
            // While an update runs, the old and new descriptors lie side by side; the highest
            // release id wins. A folder without a descriptor fails with IOException.
            Path newest = files.filter(file -> isDescriptorFile(file.getFileName().toString()))
                    .max(Comparator.comparing(file -> SwReleaseId.of(stem(file))))
                    .orElseThrow(() -> new IOException("No program descriptor in " + installDir));
            return StoreAccess.parseDescriptor(Files.readAllBytes(newest));
        }
    }

    private static boolean isDescriptorFile(String fileName) {
        // Other files ending in .ln6 whose stem is not a valid release folder name are ignored.
        return fileName.endsWith(DESCRIPTOR_SUFFIX) && SwReleaseDirectory.isValid(stem(Path.of(fileName)));
    }

    private static String stem(Path file) {
        String fileName = file.getFileName().toString();
        // Cuts the suffix, e.g. "1811.2.16+9.ln6" gives "1811.2.16+9".
        return fileName.substring(0, fileName.length() - DESCRIPTOR_SUFFIX.length());
    }

    @Override
    public @NotNull Name getName() {
        return name;
    }

    @Override
    public void setName(@NotNull Name name) {
        this.name = name;
    }

    @Override
    public @NotNull DirectoryPath getInstallDir() {
        return DirectoryPath.of(installDir.toString());
    }

    @Override
    public @NotNull URL getHost() {
        return host;
    }

    @Override
    public boolean isServiceInstallation() {
        return serviceInstallation;
    }

    @Override
    public @Nullable InstallationId getInstallationID() {
        return installationId;
    }

    @Override
    public @NotNull R_ObservableBoolean isRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        this.running.set(running);
    }

    @Override
    public boolean isUpdating() {
        return updating;
    }

    @Override
    public @NotNull NotNullProperty<ServiceStatus> propServiceState() {
        return serviceState;
    }

    @Override
    public void refreshServiceState() throws KickStarterException {
        if (ServiceHandler.isServiceHandlerAvailable()) {
            // Without a service handler, the last status stays as it is.
            serviceState.set(ServiceHandler.create(true).getServiceStatus(this));
        }
    }

    @Override
    public boolean refreshProgramDescriptor() throws IOException {
        ProgramDescriptor descriptor = readDescriptor(installDir);
        // The descriptor is replaced even when the release is the same; the result reports only
        // whether the release id changed.
        boolean changed = !descriptor.swReleaseId.equals(programDescriptor.swReleaseId);
        programDescriptor = descriptor;
        return changed;
    }

    @Override
    public boolean existsDataFolder() {
        return Files.isDirectory(dataDir(installDir));
    }

    @Override
    public int port() {
        try {
            Data<?> port = KickStarterAPI.loadProgramArgumentsFile(getInstallDir()).get("port");
            // The arguments file is read on every call; a missing, NIL or non-URIPort port gives
            // -1.
            return port instanceof URIPort && !port.isNIL() ? Integer.parseInt(port.encode()) : -1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public @NotNull String createGotoUri() {
        // For an ONLINE program, the path on its server is its program id.
        return getProgramID();
    }

    /** The memory settings, read from the JDK parameter file. */
    public @NotNull RAMConfig getRamConfig() {
        return new RAMConfig(installDir.resolve("jdk-parameters.json"), programDescriptor.ramSettings);
    }

    /**
     * The command line that runs the installed release: its JDK's java with the memory settings, the release
     * folder on the class (or module) path, the main class and the stored arguments as {@code id=value}.
     */
    public @NotNull List<String> getStartCommand() throws KickStarterException {
        ProgramDescriptor descriptor = programDescriptor;
        List<String> command = new ArrayList<>();
        // Runs the java of the release's own JDK, java.exe on Windows.
        command.add(JdkFileBridge.toJdkPath(PathsUtil.getJdkDir(descriptor.jdkId)).resolve("bin")
                .resolve(OperatingSystem.get() == OperatingSystem.WINDOWS ? "java.exe" : "java").toString());
        RAMConfig ram = getRamConfig();
        // -Xms is added only for a positive minimum; otherwise the JVM default applies.
        if (ram.getMinimumMemory() > 0) {
            command.add("-Xms" + ram.getMinimumMemory() + "m");
        }
        // A relative maximum becomes a percentage of RAM, e.g. 50 gives -XX:MaxRAMPercentage=50;
        // an absolute maximum is added only if positive.
        if (ram.getMemoryType() == RAMConfig.Type.RELATIVE) {
            command.add("-XX:MaxRAMPercentage=" + ram.getRelativeMaximumMemory());
        } else if (ram.getAbsoluteMaximumMemory() > 0) {
            command.add("-Xmx" + ram.getAbsoluteMaximumMemory() + "m");
        }
        String release = installDir.resolve(descriptor.swReleaseId.toString()).toString();
        // Without a main module, the release folder goes on the class path; otherwise it goes on
        // the module path and runs module/class.
        if (descriptor.mainModule == null) {
            command.addAll(List.of("-cp", release, descriptor.mainClass));
        } else {
            command.addAll(List.of("-p", release, "-m", descriptor.mainModule + "/" + descriptor.mainClass));
        }
        try {
            // Stored arguments follow the main class as program arguments, in file order, e.g.
            // port=8080.
            KickStarterAPI.loadProgramArgumentsFile(getInstallDir()).forEach((id, value) -> command.add(id + "=" + value.encode()));
        } catch (IOException e) {
            throw new KickStarterException(UIText.textDE("Die Einstellungen der Anwendung '%1' konnten nicht gelesen werden.")
                    .param("%1", name).build(), e);
        }
        return command;
    }

    /**
     * Starts the program as its own process, in its data folder, its output going to {@code program.log}; a
     * service installation starts the service instead and returns null.
     */
    public @Nullable Process start(String... arguments) throws KickStarterException {
        // A service installation never starts a process of its own, and the arguments are not
        // used.
        if (serviceInstallation) {
            try {
                ServiceHandler.create(true).startService(this);
                return null;
            } catch (ServiceUpdateException e) {
                throw KickStarterException.fromServiceUpdateException(e);
            }
        }
        List<String> command = getStartCommand();
        // The caller's arguments come after the stored ones.
        command.addAll(List.of(arguments));
        try {
            Path dataDir = Files.createDirectories(dataDir(installDir));
            // stderr is merged into stdout, and appendTo keeps the output of earlier starts in
            // program.log.
            return new ProcessBuilder(command).directory(dataDir.toFile()).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(installDir.resolve("program.log").toFile())).start();
        } catch (IOException e) {
            throw new KickStarterException(UIText.textDE("Die Anwendung '%1' konnte nicht gestartet werden.")
                    .param("%1", name).build(), e);
        }
    }

    /**
     * Updates to the handler's target release (for ONLINE programs: the server's current one, if different).
     * The new release is installed next to the old one, which is then deleted. The handler's
     * {@code preUpdate} may cancel; {@code postUpdate} follows a successful update; {@code updateFinished}
     * ends every attempt that passed {@code preUpdate}.
     */
    public void update(@Nullable ProgressAccess progress, @NotNull UpdateHandler handler, @NotNull ProxySettings proxy)
            throws KickStarterException, InterruptedException {
        // When preUpdate cancels, neither the updating flag nor updateFinished is touched.
        if (!handler.preUpdate()) {
            return;
        }
        updating = true;
        try {
            KickStarterAPI.step(progress, ProgressStep.CHECK_PROGRAM_UPDATE);
            NewProgramDescriptor target = handler.getTarget();
            // Without a target, the ONLINE server's current descriptor is used; otherwise the
            // descriptor saved by downloadProgramDescriptor.
            byte[] json = target == null ? StoreAccess.get(getOnlineProgramRestRoute(), proxy)
                    : Files.readAllBytes(Path.of(target.savedFile.toString()));
            ProgramDescriptor descriptor = StoreAccess.parseDescriptor(json);
            ProgramDescriptor old = programDescriptor;
            // Same release: nothing is installed and postUpdate is skipped, but the finally block
            // still calls updateFinished.
            if (descriptor.swReleaseId.equals(old.swReleaseId)) {
                return;
            }
            // The JDK and the release both come from the handler's host, not from this program's
            // host.
            KickStarterAPI.installJdk(descriptor.jdkId, handler.getHost(), proxy, progress);
            KickStarterAPI.step(progress, ProgressStep.DOWNLOAD_PROGRAM_UPDATE);
            Path zip = KickStarterAPI.downloadRelease(descriptor, handler.getHost(), KickStarterAPI.FASTEST_DOWNLOAD, proxy, progress);
            KickStarterAPI.step(progress, ProgressStep.UPDATE_PROGRAM);
            KickStarterAPI.installRelease(installDir, json, descriptor, zip);
            // The descriptor is switched before the service is configured, so the service is set
            // up for the new release.
            programDescriptor = descriptor;
            if (hasRegisteredService()) {
                // the service manager starts the new release too, not only the manager's own start
                ServiceHandler.configureService(this);
            }
            // The old descriptor goes first; a release folder left without its descriptor is never
            // read again.
            Files.delete(installDir.resolve(old.swReleaseId + DESCRIPTOR_SUFFIX));
            KickStarterAPI.deleteTree(installDir.resolve(old.swReleaseId.toString()));
            handler.postUpdate();
        } catch (ServiceUpdateException e) {
            throw KickStarterException.fromServiceUpdateException(e);
        } catch (IOException | URISyntaxException e) {
            throw new KickStarterException(UIText.textDE("Die Anwendung '%1' konnte nicht aktualisiert werden.")
                    .param("%1", name).build(), e);
        } finally {
            // This is cleared whatever the outcome, including the early return above.
            updating = false;
            handler.updateFinished();
        }
    }

    /** True if the server of this ONLINE program offers a newer release; false for other programs. */
    public boolean isNewVersionAvailable(@NotNull ProxySettings proxy) throws KickStarterException {
        if (getProgramType() != ProgramType.ONLINE) {
            return false;
        }
        try {
            // Only a newer release counts, not just a different one.
            return StoreAccess.parseDescriptor(StoreAccess.get(getOnlineProgramRestRoute(), proxy)).swReleaseId
                    .isAfter(getSwReleaseId());
        } catch (InterruptedException e) {
            throw StoreAccess.aborted(e);
        } catch (IOException | URISyntaxException e) {
            throw new KickStarterException(UIText.textDE("Die Antwort des Servers '%1' ist ungültig.")
                    .param("%1", host).build(), e);
        }
    }

    /** Changes the name in the registration. */
    public void rename(@NotNull Name newName) throws KickStarterException {
        Name oldName = name;
        // The name is set before Registry.put so the new name is stored; it is restored if storing
        // fails.
        name = newName;
        try {
            Registry.put(this);
        } catch (IOException e) {
            name = oldName;
            throw new KickStarterException(UIText.textDE("Die Anwendung '%1' konnte nicht umbenannt werden.")
                    .param("%1", oldName).build(), e);
        }
    }

    /** Removes the service (if installed), the install folder, the registration and, if asked, the data folder. */
    public void uninstall(boolean removeData) throws KickStarterException {
        try {
            // The service is removed before the files it runs from, and the registration only
            // after the folder is gone.
            if (hasRegisteredService()) {
                ServiceHandler.create(true).uninstallService(this);
            }
            KickStarterAPI.deleteTree(installDir);
            Registry.remove(this);
            if (removeData) {
                KickStarterAPI.deleteTree(dataDir(installDir));
            }
        } catch (ServiceUpdateException e) {
            throw KickStarterException.fromServiceUpdateException(e);
        } catch (IOException e) {
            throw new KickStarterException(UIText.textDE("Die Anwendung '%1' konnte nicht vollständig deinstalliert werden.")
                    .param("%1", name).build(), e);
        }
    }

    /** True if this is a service installation whose service the service control command knows. */
    private boolean hasRegisteredService() throws KickStarterException {
        // Checked in this order, so non-service installations never query the service handler.
        return serviceInstallation && ServiceHandler.isServiceHandlerAvailable()
                && ServiceHandler.create(true).getServiceStatus(this).isInstalled();
    }

    /** {@code data/<install folder name>} next to the folder of the installed programs. */
    static Path dataDir(Path installDir) {
        // E.g. home/programs/My_App gives home/data/My_App.
        return installDir.getParent().resolveSibling("data").resolve(installDir.getFileName());
    }

    @Override
    public boolean equals(Object other) {
        // Only the install folder counts; name and descriptor may differ between equal programs.
        return other instanceof Program && ((Program) other).installDir.equals(installDir);
    }

    @Override
    public int hashCode() {
        return installDir.hashCode();
    }

    @Override
    public String toString() {
        return name + " (" + getProgramID() + " " + getSwReleaseId() + ", " + installDir + ")";
    }
}
