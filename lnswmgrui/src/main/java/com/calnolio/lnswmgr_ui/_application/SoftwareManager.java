package com.calnolio.lnswmgr_ui._application;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_core.GotoURI;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.Program;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.OrderOfInstalledPrograms;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_core.util.ProgramNameBuilder;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.lnswmgr_update.util.UpdateUtil;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the management of programs.
 * This class keeps track of all the installed programs and
 * provides this information to other classes that need it.
 */
public final class SoftwareManager extends AbstractApplicationComponent implements SoftwareManagerAPI {

    private static final Logger logger = LogManager.getLogger(SoftwareManager.class);
    private static final ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(SoftwareManager.class);

    /**
     * the Version of the Software Manager; cannot be changed!
     */
    private final SwReleaseId version;

    /**
     * all installed programs by name
     */
    private Map<Name, Program> programs = new HashMap<>();

    /**
     * keeps track of the order of installed programs
     */
    private OrderOfInstalledPrograms programOrder = OrderOfInstalledPrograms.createFromIDs(IList.of());

    /**
     * caches program arguments, which are read from the program arguments files
     */
    private final Map<Name, Map<String, Data>> programArgumentsCache = new ConcurrentHashMap<>();

    /**
     * Instances are created only through the builder below, which passes this constructor as the
     * factory. The version is fixed once at construction.
     */
    private SoftwareManager() {
        this.version = UpdateUtil.getCurrentVersion();
    }

    /**
     *  Steps to run upon application start.
     */
    @Override
	protected void executeStart() {
        // Filling the program map and order here means every later lookup sees the installed
        // state. This reload also reloads the configuration from disk.
        reloadInstalledPrograms();
    }

    /**
     * Steps to run when the application component prepares to stop.
     */
    @Override
	protected void executePrepareStop() {

    }

    /**
     * Steps to run when the application component stops.
     */
    @Override
	protected void executeStop() {

    }

    /**
     * This method is used to install a program via the kickstarter api.
     *
     * @param type the type of program that is installed
     * @param url of the webserver from where the program is installed
     * @param path to the program after the webserver URL
     * @param programName the name of the program
     * @param customName the custom name of the program
     * @param arguments of the installed program
     * @param installationType the installation type
     * @param version the version of the new program
     */
    @Override
    public synchronized void installProgram(final @NotNull ProgramType type,
                               final @NotNull URL url, final @NotNull String path, final @NotNull String programName,
                               final @NotNull Name customName, final @NotNull RMap<String, Data<?>> arguments,
                               final @NotNull InstallationType installationType, final @NotNull String version,
                               final @Nullable URL downloadUrl, final @Nullable ProgressAccess progressAccess) throws KickStarterException, InterruptedException, IOException {
        // Name checks come before any install work, so a rejected name leaves the disk, the map
        // and the stored order untouched.
        checkNameNotBlank(customName);
        // Whether a name is in use is decided by the program order, not by the program map.
        if (isProgramNameInUse(customName)) {
            throw KickStarterException.asInfo(UIText.textDE("Es ist bereits eine Anwendung mit dem Namen '%1' installiert.")
                    .param("%1", customName).build());
        } else if (type == ProgramType.OFFLINE || type == ProgramType.OFFLINE_UPDATABLE_DIRECT) {
            // Both offline types share this install path. The new entry is recorded only after
            // install returns, so a thrown exception leaves no partial entry.
            Program newProgram = KickStarterAPI.install(customName, programOrder, Name.NIL, installationType,
                    arguments, path, version, url, programName, downloadUrl,
                    getConfiguration().getProxySettings(), progressAccess);
            // The order is map first, then order, then persist. The persisted order therefore
            // always includes the program just added.
            programs.put(newProgram.getName(), newProgram);
            programOrder.append(newProgram.getName());
            getConfiguration().setProgramOrderAndSave(programOrder);
        } else if (type == ProgramType.ONLINE) {
            final ProxySettings proxySettings = getConfiguration().getProxySettings();
            // Only an "https" protocol, in any letter case, gives a secure URI. Every other
            // protocol counts as plain.
            final boolean https = url.getProtocol().equalsIgnoreCase("https");
            // A missing database argument becomes Name.NIL, and a blank database value reaches the
            // URI as null.
            final Name db = Name.TYPE.convert(arguments.getOrDefault(DATABASE_ARGUMENT, Name.NIL));
            final GotoURI gotoURI = GotoURI.fromParameters(https, getHostAndPort(url), path, StringUtil.trimToNull(db.stringValue()));
            final Program newProgram = KickStarterAPI.install(customName, gotoURI, programOrder, InstallationType.UIApplication,
                    version, proxySettings, progressAccess);
            programs.put(newProgram.getName(), newProgram);
            programOrder.append(newProgram.getName());
            getConfiguration().setProgramOrderAndSave(programOrder);
        } else {
            // Any program type other than the three handled above is rejected before anything is
            // installed.
            throw new IllegalArgumentException("Unsupported program type: " + type);
        }
    }

    /**
     * This method is used to uninstall a program
     *
     * @param name      The name of the program to be uninstalled
     * @param removeData    flag to indicate if all data of the program should be deleted too
     * @param progress the ProgressStepAccess
     */
    @Override
    public synchronized void uninstallProgram(final @NotNull Name name, boolean removeData, final @Nullable ProgressAccess progress) throws KickStarterException {
        // The progress step is reported before the lookup, so an unknown name still shows the
        // uninstall step and then throws.
        if (progress != null) {
            progress.setProgressStep(ProgressStep.UNINSTALL_PROGRAM);
        }
        Program program = getProgram(name);
        // Uninstall runs first. If it throws, the program stays in the map, the cache and the
        // order.
        program.uninstall(removeData);
        programs.remove(program.getName());
        // The cached arguments are dropped so that a later install under the same name does not
        // see stale values.
        programArgumentsCache.remove(program.getName());
        programOrder.remove(program.getName());
        getConfiguration().setProgramOrderAndSave(programOrder);
    }

    @Override
    public synchronized void setProgramOrder(final @NotNull RList<Name> programNames) throws KickStarterException {
        // Only the count is checked here. Whether the names themselves match is left to reorder.
        if (programs.size() != programNames.size()) {
            throw new KickStarterException(UIText.DE("Keine Sortierung möglich!"));
        }
        programOrder.reorder(programNames);
        getConfiguration().setProgramOrderAndSave(programOrder);
    }

    /**
     *
     * This method is used to start a certain program with arguments
     *
     * @param name      The name of the program to be started
     * @param arguments All parameters for the program
     * @return the started process
     */
    @Override
    public synchronized Process startProgram(final @NotNull Name name, final @Nullable ProgressAccess progressAccess, final String... arguments) throws KickStarterException {
        final Program program = getProgram(name);
        if (progressAccess != null) {
            if (program.isServiceInstallation()) {
                progressAccess.setProgressStep(ProgressStep.START_SERVICE);
            } else {
                progressAccess.setProgressStep(ProgressStep.START_PROGRAM);
            }
        }
        // Arguments are forwarded unchanged. The step reported above depends only on whether this
        // is a service installation.
        return program.start(arguments);
    }

    /**
     * This method is used to update a program
     *
     * @param programName      the name of the program to be updated
     * @param progress the ProgressStepAccess
     */
    @Override
    public synchronized void updateProgram(final @NotNull Name programName, final @Nullable ProgressAccess progress, final @NotNull UpdateHandler updateHandler) throws KickStarterException, InterruptedException {
        final Program program = getProgram(programName);
        ProxySettings proxySettings = getConfiguration().getProxySettings();
        program.update(progress, updateHandler, proxySettings);
    }

    /**
     * This method is used to rename a program
     *
     * @param oldName the current name of the program
     * @param newName the new name of the program
     * @throws KickStarterException thrown by {@link #getProgram(Name) Further information can be taken
     * from its docs}.
     */
    @Override
    public synchronized void renameProgram(final @NotNull Name oldName, final @NotNull Name newName) throws KickStarterException {
        checkNameNotBlank(newName);
        if (isProgramNameInUse(newName)) {
            throw KickStarterException.asInfo(UIText.textDE("Es ist bereits eine Anwendung mit dem Namen '%1' installiert.")
                    .param("%1", newName).build());
        }

        // The program is renamed before the map and order change. A failed rename therefore leaves
        // all bookkeeping under the old name.
        Program program = getProgram(oldName);
        program.rename(newName);
        programs.remove(oldName);
        programs.put(newName, program);
        // Arguments for the new name are loaded lazily on first access rather than carried over.
        programArgumentsCache.remove(oldName);
        programOrder.rename(oldName, newName);
        getConfiguration().setProgramOrderAndSave(programOrder);
    }

    @Override
    @NotNull
    public List<ProgramAPI> getInstalledProgramsForDisplay() {
        // The result is a new list sorted by each name's index in the current order. Programs
        // added by installProgram are filtered here as well.
        return programs.values().stream()
                // the ATC should not be displayed in the application frame
                .filter(SoftwareManager::isNotAtcProgram)
                // sort according to display order
                .sorted(Comparator.comparingInt(p -> programOrder.getIndex(p.getName())))
                .collect(Collectors.toList());
    }

    public SwReleaseId getVersion() {
        return this.version;
    }

    @Override
    public boolean isProgramNameInUse(final @NotNull Name programName) {
        // A name counts as in use exactly when the program order does not report it as available.
        return !programOrder.isNameAvailable(programName);
    }

    @Override
    @NotNull
    public Name createUniqueProgramName(final @NotNull InstallConfig installConfig, final @NotNull Name defaultName) {
        @Nullable final InstallableProgram installableProgram = installConfig.propInstallableProgram().getValueAsObject();
        // With no installable program selected, its name and ID are replaced by empty strings.
        return ProgramNameBuilder.buildUniqueName(
                Name.NIL,
                installableProgram == null ? "" : installableProgram.getProgramName().stringValue(),
                programOrder,
                installableProgram == null ? "" : installableProgram.getProgramID(),
                "",
                defaultName.stringValue(),
                installConfig.getServerURL()
        );
    }

    /**
     * method to get a program
     *
     * @param name program name
     * @return the program
     * @throws KickStarterException thrown if program with given name is not installed
     */
    @Override
    @NotNull
    public Program getProgram(@NotNull Name name) throws KickStarterException {
        Program foundProgram = programs.get(name);
        //if the program is not found, throw error
        if (foundProgram == null) {
            throw KickStarterException.asInfo(UIText.textDE("Es ist keine Anwendung mit dem Namen '%1' installiert.")
                    .param("%1", name).build());
        }
        return foundProgram;
    }

    @Override
    public boolean isNewVersionAvailable(@NotNull ProgramAPI program) throws KickStarterException {
        ProxySettings proxySettings = getConfiguration().getProxySettings();
        // The argument must be a Program, such as one returned by getProgram or
        // getInstalledProgramsForDisplay; otherwise the cast fails.
        return ((Program)program).isNewVersionAvailable(proxySettings);
    }

    /**
     * This method gets called on starting the application to filter the {@link #programs} list
     * so that there are no duplicate program names.
     * <p>
     * Furthermore it:
     * <ol>
     * <li>Loads all installed programs from kickstarter api
     * <li>Loads stored order from configuration file
     * <li>verifies that there is the same set of programs in config file and kickstarter api,
     *      if not corrects the config file order
     * </ol>
     */
    @Override
    public synchronized void reloadInstalledPrograms() {
        List<Program> uniqueNamedInstalledPrograms;
        try {
            // A failure to read installed programs is rethrown unchecked, so this method cannot
            // leave a half-loaded state behind.
            uniqueNamedInstalledPrograms = KickStarterAPI.loadInstalledPrograms().stream()
                    // the ATC should not be displayed in the application frame
                    .filter(SoftwareManager::isNotAtcProgram)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }

        // Both differences rely on Program equality. Programs still present keep their existing
        // map entry and name.
        List<Program> addedPrograms = new ArrayList<>(uniqueNamedInstalledPrograms);
        addedPrograms.removeAll(programs.values());

        Set<Program> removedPrograms = new HashSet<>(programs.values());
        removedPrograms.removeAll(uniqueNamedInstalledPrograms);
        for (Program removedProgram : removedPrograms) {
            // Removal goes by the name currently stored, which may already carry a suffix from an
            // earlier reload.
            programs.remove(removedProgram.getName());
        }

        try {
            // Only newly found programs are deduplicated, and only against each other.
            programs.putAll(buildUniqueNamedPrograms(addedPrograms));

            getConfiguration().loadConfig();
            // The order is a copy, so later edits reach the configuration only through
            // setProgramOrderAndSave.
            programOrder = getConfiguration().getProgramOrderCopy();

            // The stored order is rebuilt when it has a different count, or lacks any name in the
            // map.
            if ((programs.keySet().size() != programOrder.size()) || !programOrder.containsAll(programs.keySet())) {
                // if the configuration file and the kickstarter api are not synchronous:
                LogManager.getLogger(SoftwareManager.class).warn("configuration file and kickstarter api are not synchronous!");
                // The new order contains exactly the current names and is then arranged by the
                // stored IDs. It is saved at once so the next start finds it in sync.
                OrderOfInstalledPrograms newProgramOrder = OrderOfInstalledPrograms.createFromNames(JdkCollectionBridge.asYdkObjectIterable(programs.keySet()));
                newProgramOrder.reorderByID(programOrder.getIdsOfInstalledProgramsInOrder());
                programOrder = newProgramOrder;
                getConfiguration().setProgramOrderAndSave(programOrder);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkForInvalidPrograms() throws KickStarterException {
        // A null map value marks its name as invalid. The set keeps each name once.
        Set<Text> names = new HashSet<>();
        for (Map.Entry<Name, Program> nameProgramEntry : programs.entrySet()) {
            if (nameProgramEntry.getValue() == null) {
                names.add(Text.safeValueOf(nameProgramEntry.getKey()));
            }
        }
        if (!names.isEmpty()) {
            // invalid programs present:
            boolean oneInvalid = names.size() == 1;
            UITextBlockGlobalBuilder textBuilder = UITextBlockGlobalBuilder.create(
                    UIText.iif(oneInvalid).thenDE("Die folgende Installation ist fehlerhaft:")
                            .otherwise("Die folgenden Installationen sind fehlerhaft:").build()
            );
            textBuilder.appendSpace();
            textBuilder.append(UITextBlockGlobalBuilder.join(names, Text.valueOf(", ")));
            throw new KickStarterException(textBuilder.toUITextBlock());
        }
    }

    @Override
    @NotNull
    public Optional<Name> getDatabaseName(@NotNull Name programName) {
        // Both a missing argument and an argument-loading error give an empty Optional.
        return Optional.ofNullable((Name) getProgramArguments(programName).get(DATABASE_ARGUMENT));
    }

    /**
     * This method is used for stopping the application and starting a new instance of the SWMgr
     */
    @Override
    public void restartSoftwareManager() {
        // The running application is stopped before the new launcher process starts. If the launch
        // fails, the process exits with status 1 instead of the normal exit.
        Application.stop();
        try {
            createLauncherProcessBuilder().start();
        } catch (IOException e) {
            logger.fatal("restart of Software Manager failed!", e);
            System.exit(1);
        }
        Application.systemExitOK();
    }

    /**
     * Returns a {@link Map} from Name to Program, in which all the
     * names are unique and the program parameters are untouched.
     * In case of duplicate program names, sequential suffixes
     * get appended to the respective programs' names.
     */
    @NotNull
    private static Map<Name, Program> buildUniqueNamedPrograms(@NotNull List<Program> programs) {

        // Program names to Program map. Uniqueness is ensured.
        Map<Name, Program> programNameToProgram = new HashMap<>();

        // Programs with duplicate names.
        Set<Program> duplicates = new HashSet<>();

        // Find the duplicates.
        for (Program program : programs) {
            // The first program seen with a name keeps it. Every later one with the same name is
            // renamed below.
            if (programNameToProgram.putIfAbsent(program.getName(), program) != null) {
                duplicates.add(program);
                logger.warn(String.format("Duplicate program name '%s'!", program.getName().stringValue()));
            }
        }

        // Deal with duplicates,
        // by renaming each of the programs until the result is unique.
        for (Program duplicate : duplicates) {
            String baseName = duplicate.getName().stringValue();
            // Suffixes start at 1 and count up until a free name is found. For example, "App"
            // becomes "App-1", or "App-2" if "App-1" is taken.
            for (int i = 0; ; i++) {
                Name newName = Name.valueOf(baseName + "-" + (i + 1));
                if (!programNameToProgram.containsKey(newName)) {
                    try {
                        logger.trace(String.format("Renaming program in directory '%s' to '%s'", duplicate.getInstallDir(), newName.stringValue()));
                        duplicate.rename(newName);
                        programNameToProgram.put(newName, duplicate);
                        break;
                    } catch (KickStarterException e) {
                        // A program whose rename fails is logged and left out of the result, so it
                        // does not appear in the map.
                        logger.fatal(String.format("Renaming of program with installation directory '%s' failed!", duplicate.getInstallDir()), e);
                        break;
                    }
                }
            }
        }

        return programNameToProgram;
    }

    /**
     * Return the host name and port as string from a URL.
     * e.g. {@code "github.com:8080"}.
     * The URL's protocol will be disregarded.
     */
    @NotNull
    private String getHostAndPort(@NotNull URL url) {
        int urlPort = url.getPort();
        String urlHost = url.getHost();
        String urlPortStr = urlPort > 0 ? (":" + urlPort) : "";
        return urlHost + urlPortStr;
    }

    /**
     * Return the unmodifiable map of all arguments passed to the program
     * specified by {@code programName} when starting it.
     *
     * <p>
     * Returns an empty map when an error occurs or when the program
     * specified by {@code programName} cannot be found.
     * </p>
     *
     * <p>
     * This method caches the read data within {@link #programArgumentsCache}.
     * </p>
     */
    @NotNull
    private Map<String, Data> getProgramArguments(@NotNull Name programName) {
        try {
            // Failed loads are not cached, so the next call tries again.
            if (programArgumentsCache.containsKey(programName)) {
                // Program arguments are already cached for this program?
                // Return the cached values:
                return Collections.unmodifiableMap(programArgumentsCache.get(programName));
            }

            // Program arguments are not cached yet.
            // Load them and put them into the cache:
            Map<String, Data> arguments = loadProgramArguments(programName);
            // The cache holds the loaded map itself, while callers only ever get an unmodifiable
            // view.
            programArgumentsCache.put(programName, arguments);
            return Collections.unmodifiableMap(arguments);
        } catch (IOException | KickStarterException ignored) {
            return Collections.emptyMap();
        }
    }

    /**
     * Return the map of all arguments passed to the program
     * specified by {@code programName} when starting it.
     * Results are not cached.
     */
    @NotNull
    private Map<String, Data> loadProgramArguments(@NotNull Name programName) throws KickStarterException, IOException {
        Program program = getProgram(programName);
        return KickStarterAPI.loadProgramArgumentsFile(program.getInstallDir());
    }

    private void checkNameNotBlank(Name customName) throws KickStarterException {
        // A NIL name is rejected; the message treats it as a blank name.
        if (customName.isNIL()) {
            throw KickStarterException.asInfo(UIText.DE("Ein ausschließlich aus Leerzeichen bestehender Programmname ist nicht erlaubt."));
        }
    }

    private ProcessBuilder createLauncherProcessBuilder() {
        final List<String> command = new ArrayList<>();

        // Windows and Linux run the launcher executable in the program directory. macOS passes the
        // directory two levels above it to "open" with "-n", which starts a new instance.
        switch (OperatingSystem.get()) {
            case WINDOWS:
                command.add(ProgramPaths.get().programDirectory.path.filePathOf("CalnoLioSoftwareManager.exe").toString());
                break;
            case LINUX:
                command.add(ProgramPaths.get().programDirectory.path.filePathOf("CalnoLioSoftwareManager").toString());
                break;
            case MAC_OS:
                command.add("open");
                command.add(ProgramPaths.get().programDirectory.path.parent().parent().toString());
                command.add("-n");
                break;
            default:
                throw new IllegalStateException("Unknown OS!");
        }

        return new ProcessBuilder(command);
    }

    private SoftwareManagerConfiguration getConfiguration() {
        return SoftwareManagerConfiguration.getInstance();
    }

    private static boolean isNotAtcProgram(@NotNull ProgramAPI p) {
        // The program ID is matched ignoring case.
        return !"LNATC".equalsIgnoreCase(p.getProgramID());
    }

    /**
     * Returns the {@link SoftwareManager} instance from the {@link Application}.
     */
    public static @NotNull SoftwareManagerAPI getInstance() {
        // The component is returned as the interface type, so callers do not depend on this class.
        return (SoftwareManagerAPI) Application.getApplicationComponent(componentId);
    }

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        // The component is built lazily through the private constructor.
        return new DefaultApplicationComponentBuilder(componentId, false, SoftwareManager::new);
    }
}
