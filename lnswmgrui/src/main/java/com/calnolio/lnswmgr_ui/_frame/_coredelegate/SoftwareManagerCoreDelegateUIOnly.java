/*
 * Implements the software manager delegate entirely in memory, so the UI can run its install,
 * update, rename, order and service flows without a real backend. Installed programs live in one
 * insertion-ordered map keyed by the lower-cased program name, and every lookup, rename and
 * reorder goes through that key. Long operations block the calling thread with sleeps and report
 * progress through a ProgressAccess, with steps set before the download ticks that belong to them.
 * Service changes are pushed into each program's status property on the UI thread, and the caller
 * waits for each change.
 */
package com.calnolio.lnswmgr_ui._frame._coredelegate;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.time.LocalDate;
import com.calnolio.file.FilePath;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.OrderOfInstalledPrograms;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_core.util.ProgramNameBuilder;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.program.DataTransferMethod;
import com.calnolio.program.JdkId;
import com.calnolio.program.JdkVersionId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramExecutionMode;
import com.calnolio.program.ProgramType;
import com.calnolio.program.RamSettings;
import com.calnolio.program.ReleaseLifeCycleState;
import com.calnolio.program.SwReleaseId;
import com.calnolio.program.SwReleaseInfo;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Most methods block their caller for one to twelve seconds, so they are meant to be called off
 * the UI thread; publishServiceStatus in particular waits on the UI thread and would not return if
 * it were called on that thread.
 */
@SuppressWarnings({"nls"})
public final class SoftwareManagerCoreDelegateUIOnly implements SoftwareManagerCoreDelegate {

    // Maps a program ID to the display name used when descriptors, release infos and installable
    // entries are built; Map.of makes it immutable, and an unknown ID yields null.
    private static final Map<String, String> programNames = Map.of("LNFOS", "Acme.Financial OLAP Server",
                                                                   "LNFC", "Acme.Financial Client",
                                                                   "LNATC", "Acme.AutoTaskClient",
                                                                   "LNSA", "Acme.Server Administrator");

    // Maps a program ID to its ProgramType; createProgramDescriptor asserts that the ID is
    // present, so only these four IDs can be installed.
    private static final Map<String, ProgramType> programTypes = Map.of("LNFOS", ProgramType.OFFLINE,
            "LNFC", ProgramType.ONLINE, "LNATC", ProgramType.ONLINE, "LNSA", ProgramType.ONLINE);

    private static final String FOS_PROGRAM_ID = "LNFOS";
    private static final String FC_PROGRAM_ID = "LNFC";
    private static final String ATC_PROGRAM_ID = "LNATC";
    private static final String SA_PROGRAM_ID = "LNSA";

    // Holds every installed program, keyed by toProgramKey, so "Foo" and "foo" share one entry;
    // insertion order is the display order returned by getInstalledProgramsForDisplay and
    // rewritten by setProgramOrder.
    private final Map<String, DelegateProgram> installedPrograms = new LinkedHashMap<>();

    @Override
    public void installProgram(@NotNull ProgramType programType, @NotNull URL downloadURL, @NotNull String programID,
                               @NotNull String programVersionName, @NotNull Name programName,
                               @NotNull RMap<String, Data<?>> programParameters, @NotNull InstallationType installationType,
                               @NotNull String installationPath, @Nullable URL jdkURLParam, @Nullable ProgressAccess progressAccess)
            throws KickStarterException, InterruptedException {

        // The name checks run before any progress is reported, so a blank or duplicate name fails
        // at once rather than after the simulated download.
        validateProgramName(programName);

        if (isProgramNameInUse(programName)) {
            throw KickStarterException.asInfo(
                    UIText.textDE("Es ist bereits eine Anwendung mit dem Namen '%1' installiert.")
                            .param("%1", programName)
                            .build());
        }

        // simulate program installation

        DelegateProgram installedProgram = createInstalledProgram(downloadURL,
                programID, programName, programParameters, installationType, jdkURLParam);

        assert progressAccess != null : "must be set for fake ui!";
        // JDK steps come first and then program files, the same sequence that updateProgram
        // reports.
        simulateJdkSetup(progressAccess);

        progressAccess.setProgressStep(ProgressStep.DOWNLOAD_PROGRAM_FILES);
        // With a status listener attached this sends 400 ticks of 1 MiB at 5 ms each, about two
        // seconds, before the install step shows.
        simulateDownload(400, progressAccess);

        progressAccess.setProgressStep(ProgressStep.INSTALL_PROGRAM_FILES);
        sleepSeconds(1.0);

        // Storing under the lower-cased key is what makes later getProgram, rename and duplicate
        // checks case-insensitive.
        installedPrograms.put(toProgramKey(programName), installedProgram);
    }

    @Override
    public Process startProgram(@NotNull Name programName, @Nullable ProgressAccess progressAccess, String... additionalOptions) throws KickStarterException {

        // Progress is optional here, unlike in installProgram and updateProgram, which assert that
        // it is set.
        if (progressAccess != null) {
            progressAccess.setProgressStep(ProgressStep.START_PROGRAM);
        }

        sleepQuietly(1.0);

        // The name is looked up nowhere, so any name, installed or not, reaches the process
        // launch.
        System.out.println("SoftwareManagerCoreDelegateUIOnly.startProgram " + programName.stringValue()
                + " started!");

        try {
            // inheritIO sends the child's standard streams to this JVM's console; the Process is
            // returned so the caller can track it.
            return new ProcessBuilder().inheritIO()
                    .command("C:\\Program Files (x86)\\Microsoft Office\\root\\Office16\\WINWORD.EXE").start();
        } catch (IOException e) {
            // A failed launch is rethrown as a KickStarterException with the IOException attached
            // as its cause.
            throw new KickStarterException(Text.valueOf("Fake Nachricht "), e);
        }
    }

    @Override
    public void uninstallProgram(@NotNull Name programName, boolean removeFromDB, @Nullable ProgressAccess progressAccess) throws InterruptedException {
        if (progressAccess != null) {
            progressAccess.setProgressStep(ProgressStep.UNINSTALL_PROGRAM);
        }

        // Without progress the uninstall returns at once; with it, 500 ticks take about 2.5
        // seconds.
        if (progressAccess != null) {
            simulateDownload(500, progressAccess);
        }

        // Removing an unknown name does nothing, so uninstalling twice raises no error.
        installedPrograms.remove(toProgramKey(programName));
    }

    @NotNull
    @Override
    public ProgramAPI getProgram(@NotNull Name programName) throws KickStarterException {
        // ProgramAPI is the declared type, but every stored value is a DelegateProgram, which is
        // why callers can cast the result.
        ProgramAPI program = installedPrograms.get(toProgramKey(programName));

        if (program == null) {
            throw KickStarterException.asInfo(
                    UIText.textDE("Es ist keine Anwendung mit dem Namen '%1' installiert.")
                            .param("%1", programName)
                            .build());
        } else {
            return program;
        }
    }

    @NotNull
    @Override
    public List<ProgramAPI> getInstalledProgramsForDisplay() {
        // A fresh copy in map order, so callers may change the list without touching
        // installedPrograms.
        return new ArrayList<>(installedPrograms.values());
    }

    @Override
    public void updateProgram(@NotNull Name programName, @Nullable ProgressAccess progressAccess, @NotNull UpdateHandler updateHandler) throws KickStarterException, InterruptedException {
        // Progress must be present; the whole step sequence runs before the name is resolved, so
        // an unknown name fails only after about five seconds of progress.
        assert progressAccess != null;
        simulateJdkSetup(progressAccess);

        progressAccess.setProgressStep(ProgressStep.CHECK_PROGRAM_UPDATE);
        sleepSeconds(1.0);

        progressAccess.setProgressStep(ProgressStep.DOWNLOAD_PROGRAM_UPDATE);
        simulateDownload(200, progressAccess);

        progressAccess.setProgressStep(ProgressStep.UPDATE_PROGRAM);

        // Set a new fake Release ID
        DelegateProgram program = (DelegateProgram) getProgram(programName);

        // Each component after the fixed first one comes from Math.abs of a remainder, giving
        // ranges 0 to 99, 0 to 9 and 0 to 999; for example nextInt() of -1234 gives -1234 % 100 =
        // -34, then 34.
        SwReleaseId swReleaseId = SwReleaseId.of(1810,
                Math.abs(new Random().nextInt() % 100),
                Math.abs(new Random().nextInt() % 10),
                null,
                Math.abs(new Random().nextInt() % 1000));

        // The display name comes from programNames by program ID, so it stays the product name,
        // not the user-given installation name.
        program.updateSwReleaseInfo(SwReleaseInfo.of(program.getProgramID(), programNames.get(program.getProgramID()), swReleaseId, true, LocalDate.now(), ReleaseLifeCycleState.GENERAL_AVAILABLE, null));
    }

    @Override
    public boolean isNewVersionAvailable(@NotNull ProgramAPI programInfo) {
        // It always answers true after two seconds, whatever program is passed.
        sleepQuietly(2.0);
        return true;
    }

    @Override
    public void renameProgram(@NotNull Name programName, @NotNull Name newProgramName) throws KickStarterException {
        // The new name gets the same blank and duplicate checks as an install; renaming to a
        // different-case form of the current name is rejected, because both share one key.
        validateProgramName(newProgramName);

        if (isProgramNameInUse(newProgramName)) {
            throw KickStarterException.asInfo(
                    UIText.textDE("Es ist bereits eine Anwendung mit dem Namen '%1' installiert.")
                            .param("%1", newProgramName)
                            .build());
        }

        // rename program
        DelegateProgram combinedProgramInfo = (DelegateProgram) getProgram(programName);
        // The name is set on the object first; the map re-keying below must happen before
        // setProgramOrder, because that method looks every name up by its new key.
        combinedProgramInfo.setName(newProgramName);

        // extract ordered list of program names
        List<Name> programNames = getInstalledProgramsForDisplay().stream()
                .map(ProgramAPI::getName)
                .collect(Collectors.toCollection(ArrayList::new));
        // Removing and re-putting appends the renamed entry at the end of the map; the reorder
        // that follows puts it back at its former position.
        installedPrograms.remove(toProgramKey(programName));
        installedPrograms.put(toProgramKey(newProgramName), combinedProgramInfo);

        // replace old with new program name in ordered list
        programNames.replaceAll(name -> name.equals(programName) ? newProgramName : name);

        setProgramOrder(WList.ofAll(JdkCollectionBridge.asYdkObjectIterable(programNames)));
    }

    @Override
    public void reloadInstalledPrograms() {
        // skip in fake implementation
    }

    @Override
    public boolean isProgramNameInUse(@NotNull Name programName) {
        // Compares lower-cased keys, so the check ignores case.
        return installedPrograms.containsKey(toProgramKey(programName));
    }

    @NotNull
    @Override
    public Name createUniqueProgramName(@NotNull InstallConfig installConfig, @NotNull Name baseName) {
        // With no installable program chosen, empty strings are passed for its name and ID, and
        // only the base name and server URL shape the result.
        final @Nullable InstallableProgram program = (InstallableProgram) installConfig.propInstallableProgram().getValueAsObject();
        // The existing keys are passed as the names already in use; they are lower-case already,
        // and the extra toLowerCase keeps that true.
        return ProgramNameBuilder.buildUniqueName(Name.NIL,
                program == null ? "" : program.getProgramName().stringValue(),
                OrderOfInstalledPrograms.createFromIDs(
                        installedPrograms.keySet().stream().map(String::toLowerCase).collect(IList.collector())),
                program == null ? "" : program.getProgramID(),
                "", baseName.stringValue(), installConfig.getServerURL());
    }

    @Override
    public void setProgramOrder(@NotNull RList<Name> programNames) throws KickStarterException {
        // The list must name exactly as many programs as are installed; otherwise nothing is
        // reordered.
        if (installedPrograms.size() != programNames.size()) {
            throw new KickStarterException(UIText.DE("Keine Sortierung m\u00f6glich!"));
        }

        final LinkedHashMap<String, DelegateProgram> orderedPrograms = new LinkedHashMap<>();
        // Every name must resolve through getProgram, and an unknown one throws before the map is
        // cleared, so a failed reorder leaves the old order intact.
        for (Name programName : programNames) {
            DelegateProgram combinedProgramInfo = (DelegateProgram) getProgram(programName);
            orderedPrograms.put(toProgramKey(programName), combinedProgramInfo);
        }
        // Clearing and refilling the existing map, rather than replacing it, keeps the field final
        // and the same instance.
        installedPrograms.clear();
        installedPrograms.putAll(orderedPrograms);

    }

    @Override
    public void checkForInvalidPrograms() {
        // skip in fake implementation
    }

    @NotNull
    @Override
    public Optional<Name> getDatabaseName(@NotNull Name programName) {
        // An unknown name is caught and treated like a program without a database, so the method
        // never throws.
        try {
            DelegateProgram program = (DelegateProgram) getProgram(programName);
            // Only programs whose ID matches FC_PROGRAM_ID, ignoring case, report a database, and
            // they all report the same fixed name.
            if (program.getProgramID().equalsIgnoreCase(FC_PROGRAM_ID)) {
                return Optional.of(Name.safeValueOf("AdamIsBackDB"));
            }
        } catch (KickStarterException e) {
            // ignore, unknown database
        }
        return Optional.empty();
    }

    @Override
    public void restartSoftwareManager() {
        // skip in fake implementation
    }

    @Override
    public void installService(@NotNull ProgramAPI selectedProgram, @NotNull ServiceStartType startType) {
        sleepQuietly(2.0);
        // Installing without starting leaves the service STOPPED; the service name is built from
        // the installation name, so each program gets its own.
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        true, ServiceState.STOPPED, -1));
    }

    @Override
    public void installServiceAndStart(@NotNull ProgramAPI selectedProgram, @NotNull ServiceStartType startType) {
        sleepQuietly(2.0);
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        true, ServiceState.RUNNING, -1));
    }

    @Override
    public void uninstallService(@NotNull ProgramAPI selectedProgram) {
        sleepQuietly(2.0);
        // Uninstalling passes false as the second argument and UNKNOWN as the state, unlike every
        // other service call, which passes true.
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        false, ServiceState.UNKNOWN, -1));
    }

    @Override
    public void startService(@NotNull ProgramAPI selectedProgram) {
        sleepQuietly(2.0);
        // Two updates are published, STARTING and then RUNNING after ten seconds, so the UI can
        // show the transition; the caller is blocked for about twelve seconds in total.
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        true, ServiceState.STARTING, -1));

        sleepQuietly(10.0);
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        true, ServiceState.RUNNING, -1));
    }

    @Override
    public void stopService(@NotNull ProgramAPI selectedProgram) {
        sleepQuietly(2.0);
        // Mirrors startService: STOPPING, then STOPPED after ten more seconds.
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        true, ServiceState.STOPPING, -1));

        sleepQuietly(10.0);
        publishServiceStatus(selectedProgram,
                new ServiceStatus("FAKEAcmeSuperService_" + selectedProgram.getName().stringValue(),
                        true, ServiceState.STOPPED, -1));
    }

    @Override
    public SwReleaseId getCurrentVersion() {
        // fixed fake Release ID
        SwReleaseId swReleaseId = SwReleaseId.of(1, 1, 1, null, 42);
        return swReleaseId;
    }

    @NotNull
    @Override
    public NewProgramDescriptor downloadProgramDescriptor(@NotNull String programID,
                                                          @NotNull URL downloadURL,
                                                          @NotNull String versionName) {
        sleepQuietly(2.0);
        // The descriptor's name is fixed text, not the name from programNames; programID must be
        // one of the four known IDs for the type lookup in createProgramDescriptor to succeed.
        return new NewProgramDescriptor(
                FilePath.of("FAKEPath"),
                createProgramDescriptor(programID, "Unknown Name"));
    }

    @NotNull
    @Override
    public IList<InstallableProgram> readInstallablePrograms(@NotNull URL serverURL) {
        sleepQuietly(2.0);
        // Only the default store URL gets the single offline program; any other URL, including an
        // unknown one, gets the two online programs.
        if (serverURL.equals(NetworkUtil.LNStore.DEFAULT.getUrl())) {
            // return a content of the default store that would only offer the OLAP Server installation.
            return IList.of(
                        new InstallableProgram(FOS_PROGRAM_ID, Name.safeValueOf(programNames.get(FOS_PROGRAM_ID)),
                                               ProgramType.OFFLINE)
                    );
        } else {
            // return a content of a store that would only offer the Financial Client and Server Administrator installation.
            InstallableProgram lnfc = new InstallableProgram(FC_PROGRAM_ID, Name.safeValueOf(programNames.get(FC_PROGRAM_ID)),
                                        ProgramType.ONLINE);
            InstallableProgram lnsa = new InstallableProgram(SA_PROGRAM_ID, Name.safeValueOf(programNames.get(SA_PROGRAM_ID)),
                                        ProgramType.ONLINE);

            return IList.of(lnfc, lnsa);
        }
    }

    @NotNull
    @Override
    public IList<ProgramDescriptorLocation> readInstallableProgramDescriptorLocations(@NotNull URL lnstoreURL,
            @NotNull String programID) {
        // Matches the ID ignoring case; the four entries mix lifecycle values and flag values, so
        // the UI sees several kinds of entry.
        if (programID.equalsIgnoreCase(FOS_PROGRAM_ID)) {
            ProgramDescriptorLocation loc1 = new ProgramDescriptorLocation("1811.2.16+9", "Acme 12", "", "GA", false);
            ProgramDescriptorLocation loc2 = new ProgramDescriptorLocation("1811.0.1+12", "Acme 11 LTS", "", "GA", true);
            ProgramDescriptorLocation loc3 = new ProgramDescriptorLocation("1811.1.0+23", "Acme 12 LTS", "", "EOL", true);
            ProgramDescriptorLocation loc4 = new ProgramDescriptorLocation("1810.0.1+13", "Acme 10", "", "EOL", false);

            return IList.of(loc1, loc2, loc3, loc4);
        } else {
            // Any other program ID gets a single entry, whatever the store URL.
            ProgramDescriptorLocation loc1 = new ProgramDescriptorLocation("0815", "NotReadableVersionName", "", "GA", false);

            return IList.of(loc1);
        }
    }

    /**
     * fakes sending a "real" service status by changing its property value in the
     * UI thread and waiting for the change.
     */
    private void publishServiceStatus(ProgramAPI programAPI, ServiceStatus newServiceStatus) {
        // The cast needs a program created by this delegate; any other ProgramAPI throws
        // ClassCastException before the try block is reached.
        final NotNullProperty<ServiceStatus> serviceStateProperty = ((DelegateProgram) programAPI).serviceStateProperty();
        // pretend this is a "real" service status that must be changed in the ui thread:
        try {
            // callInUIThread returns a future, and get() blocks until the UI thread has set the
            // property, so the caller's next sleep starts only after listeners have seen the new
            // status.
            UINodeService.get()
                        .callInUIThread(() -> {
                            serviceStateProperty.set(newServiceStatus);
                            return null;
                        })
                        .get();
        } catch (Exception e) {
            // Any failure, including an interrupt while waiting, is only logged at warn level, so
            // the service call still returns normally.
            LogManager.getLogger(SoftwareManagerCoreDelegateUIOnly.class).warn(e);
        }
    }

    // The three JDK steps take about one second, then 200 ticks of about one second, then one more
    // second.
    private void simulateJdkSetup(@NotNull ProgressAccess progressAccess) throws InterruptedException {
        progressAccess.setProgressStep(ProgressStep.CHECK_JDK);
        sleepSeconds(1.0);

        progressAccess.setProgressStep(ProgressStep.DOWNLOAD_JDK);
        simulateDownload(200, progressAccess);

        progressAccess.setProgressStep(ProgressStep.INSTALL_JDK_AND_SWM);
        sleepSeconds(1.0);
    }

    @NotNull
    private String toProgramKey(Name programName) {
        // case-insensitive program names
        return programName.stringValue().toLowerCase();
    }

    private void validateProgramName(Name programName) throws KickStarterException {
        // Rejects a NIL name; the message says this covers names made only of spaces.
        if (programName.isNIL()) {
            throw KickStarterException.asInfo(UIText.DE("Ein ausschlie\u00dflich aus Leerzeichen bestehender Programmname ist nicht erlaubt."));
        }
    }

    private void sleepQuietly(double seconds) {
        // Used where the interface method declares no InterruptedException; the interrupt is
        // swallowed and the interrupted flag is not restored.
        try {
            sleepSeconds(seconds);
        } catch (InterruptedException ignored) {
            // ignore
        }
    }

    private void sleepSeconds(double seconds) throws InterruptedException {
        // The value is truncated to whole milliseconds: 0.005 gives 5 ms, and 1.0 gives 1000 ms.
        Thread.sleep((int) (seconds * 1000));
    }

    private void simulateDownload(int downloadSizeInMiB, @NotNull ProgressAccess progressAccess)
            throws InterruptedException {
        // With a listener, the download is reported as started with the full size, then grows by
        // one unit per tick, then finishes; without one, only the same total time is spent, for
        // example 0.005 * 200 = 1 second.
        StatusListener statusListener = progressAccess.getDownloadStatusListener();
        if (statusListener != null) {
            statusListener.started(downloadSizeInMiB);
            for (int i = 0; i < downloadSizeInMiB; i++) {
                statusListener.update(1L);
                sleepSeconds(0.005);
            }
            statusListener.finished();
        } else {
            sleepSeconds(0.005 * downloadSizeInMiB);
        }
    }

    @NotNull
    private DelegateProgram createInstalledProgram(@NotNull URL downloadURL,
            @NotNull String programID, @NotNull Name programName,
            @NotNull RMap<String, Data<?>> programParameters,
            @NotNull InstallationType installationType,
            @Nullable URL jdkURL) {

        ProgramDescriptor descriptor = createProgramDescriptor(programID, programNames.get(programID));

        // The install path is built from the user-given name, not from the installationPath
        // argument, so two installations with different names get different paths.
        FilePath programPath = FilePath.of(Paths.get("C:\\Program Files\\Acme\\" + programName.stringValue() + "\\Wo_auch_immer").toString());

        // The "database" parameter must be a Name if present; when it is missing, the program is
        // created with a null database name.
        Name databaseName = (Name) programParameters.get("database");
        String databaseNameString = (databaseName == null ? null : databaseName.stringValue());
        // Only InstallationType.Service sets the boolean flag; every other type passes false.
        return new DelegateProgram(descriptor, programPath, programName, downloadURL, jdkURL, installationType == InstallationType.Service, databaseNameString);
    }

    @NotNull
    private ProgramDescriptor createProgramDescriptor(@NotNull String programID, @NotNull String programName) {
        // Every descriptor gets the same release ID and release info, whatever the program ID, so
        // versions differ only after updateProgram.
        SwReleaseId srid = SwReleaseId.of(1810, 4, 1, null, 42);
        SwReleaseInfo swRelInfo = SwReleaseInfo.of(programID, "Acme 11 LTS", srid, true, LocalDate.now(),
                ReleaseLifeCycleState.GENERAL_AVAILABLE, null);

        JdkId jdkID = JdkId.of("Oracle", JdkVersionId.of(11, 2, 42, null, 42, null));
        // An unknown ID gives a null type; with assertions off, that null would reach the
        // execution-mode choice below and select PROGRAM_ONLY.
        ProgramType programType = programTypes.get(programID);
        assert programType != null;
        // Offline types, OFFLINE and OFFLINE_UPDATABLE_DIRECT, get SERVICE_AND_PROGRAM; all other
        // types get PROGRAM_ONLY. For example LNFOS maps to OFFLINE and so can run as a service,
        // while LNFC maps to ONLINE.
        ProgramDescriptor descriptor = ProgramDescriptor.of(srid,
                swRelInfo,
                programID,
                programName,
                programType,
                false, IList.of(),
                "dictionary.bundle",
                IList.of(),
                IList.of(),
                jdkID,
                IList.of(),
                IList.of(),
                "Unknown mainModule",
                "Unknown mainClass",
                IList.of(),
                RamSettings.DEFAULT,
                false,
                DataTransferMethod.BEAMABLES,
                programType == ProgramType.OFFLINE || programType == ProgramType.OFFLINE_UPDATABLE_DIRECT
                        ? ProgramExecutionMode.SERVICE_AND_PROGRAM : ProgramExecutionMode.PROGRAM_ONLY);
        return descriptor;
    }
}
