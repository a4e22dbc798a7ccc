/*
 * Implements the UI's core delegate as a stateless, logging pass-through: each operation writes a
 * debug line with its arguments, forwards the call to a backend, then writes a second debug line
 * summarising the result. Program lifecycle calls go to the SoftwareManager singleton and service
 * calls go to a new ServiceHandler created per call. The running version comes from UpdateUtil,
 * and server catalogue and descriptor reads go to KickStarterAPI with proxy settings fetched from
 * the configuration singleton at call time. The class has no instance fields, so instances share
 * only the static logger. Service restart and status calls are not overridden and keep the
 * interface's throwing defaults.
 */
package com.calnolio.lnswmgr_ui._frame._coredelegate;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterAPI;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_ui._application.SoftwareManager;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_update.ServiceUpdateException;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.util.UpdateUtil;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.text.Name;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SoftwareManagerCoreDelegateImpl implements SoftwareManagerCoreDelegate {
    /**
     * Shared by every instance; both logging helpers write through it at debug level.
     */
    private static final Logger logger = LogManager.getLogger(SoftwareManagerCoreDelegateImpl.class);

    @Override
    public void installProgram(@NotNull ProgramType programType,
                               @NotNull URL bootstrapServerUrl,
                               @NotNull String programId,
                               @NotNull String programVersion,
                               @NotNull Name programName,
                               @NotNull RMap<String, Data<?>> commissioningParameters,
                               @NotNull InstallationType installationType,
                               @NotNull String downloadProfileName,
                               @Nullable URL cloudRequestUrl,
                               @Nullable ProgressAccess progress
    ) throws KickStarterException, InterruptedException, IOException {
        // Only the size of the commissioning parameters is logged, not their values, and a null
        // cloud request URL appears as the text null. The progress argument is forwarded but not
        // logged.
        logCall("installProgram", "programType=" + programType
                + ";serverURL=" + bootstrapServerUrl.toString()
                + ";programID=" + programId
                + ";version=" + programVersion
                + ";name=" + programName.stringValue()
                + ";installParams.size=" + commissioningParameters.size()
                + ";cloudRequest=" + (cloudRequestUrl != null ? cloudRequestUrl.toString() : null)
                + ";downloadLocation=" + downloadProfileName
                + "installationType=" + installationType + ";");

        // If the install throws, the exception leaves before logResult runs, so a call line
        // without a matching finished line marks a failed operation; the same holds for every
        // forwarding method here.
        SoftwareManager.getInstance().installProgram(
                programType,
                bootstrapServerUrl,
                programId,
                programVersion,
                programName,
                commissioningParameters,
                installationType,
                downloadProfileName,
                cloudRequestUrl,
                progress
        );

        logResult("installProgram", "-");
    }

    @Override
    public void uninstallProgram(@NotNull Name programName,
                                 boolean deleteDataFolder,
                                 @Nullable ProgressAccess progress
    ) throws KickStarterException, InterruptedException {
        logCall("uninstallProgram", "name=" + programName.stringValue() + "; deleteDataFolder=" + deleteDataFolder);

        SoftwareManager.getInstance().uninstallProgram(programName, deleteDataFolder, progress);

        logResult("uninstallProgram", "-");
    }

    @Override
    public void setProgramOrder(@NotNull RList<Name> sortedProgramNames) throws KickStarterException {
        // Only the count of names is logged, so the new order itself cannot be read back from the
        // log.
        logCall("setProgramOrder", "sortedProgramNames.size=" + sortedProgramNames.size() + ";");

        SoftwareManager.getInstance().setProgramOrder(sortedProgramNames);

        logResult("setProgramOrder", "-");
    }

    @Override
    @Nullable
    public Process startProgram(@NotNull Name programName,
                                @Nullable ProgressAccess progress,
                                String... programArgs
    ) throws KickStarterException {
        // A null array and an empty array are both logged as args.length=null, while for example
        // three arguments log args.length=3.
        logCall("startProgram", "name=" + programName + ";args.length=" + (programArgs == null || programArgs.length == 0 ? null : programArgs.length) + ";");

        // The returned process is passed back unchanged and may be null, as the annotation allows;
        // the result line then reads process=null.
        final Process process = SoftwareManager.getInstance().startProgram(programName, progress, programArgs);

        logResult("startProgram", "process=" + process);
        return process;
    }

    @Override
    public void updateProgram(@NotNull Name programName,
                              @Nullable ProgressAccess progress,
                              @NotNull UpdateHandler updateHandler
    ) throws KickStarterException, InterruptedException {
        logCall("updateProgram", "name=" + programName + ";");

        // The update handler is forwarded untouched; only the program name is logged.
        SoftwareManager.getInstance().updateProgram(programName, progress, updateHandler);

        logResult("updateProgram", "-");
    }

    @Override
    public void renameProgram(@NotNull Name installedProgramName, @NotNull Name newProgramName) throws KickStarterException {
        logCall("renameProgram", "oldName=" + installedProgramName.stringValue() + ";newName=" + newProgramName.stringValue() + ";");

        SoftwareManager.getInstance().renameProgram(installedProgramName, newProgramName);

        logResult("renameProgram", "-");
    }

    @Override
    @NotNull
    public List<ProgramAPI> getInstalledProgramsForDisplay() {
        logCall("getInstalledProgramsForDisplay", "-");

        final List<ProgramAPI> installedPrograms = SoftwareManager.getInstance().getInstalledProgramsForDisplay();

        // The list's size is read for logging, so a null list from the backend would fail here
        // with a NullPointerException before reaching the caller.
        logResult("getInstalledProgramsForDisplay", "installedPrograms.size=" + installedPrograms.size());
        return installedPrograms;
    }

    @Override
    public boolean isProgramNameInUse(@NotNull Name name) {
        logCall("isProgramNameInUse", "name=" + name + ";");

        final boolean programNameInUse = SoftwareManager.getInstance().isProgramNameInUse(name);

        logResult("isProgramNameInUse", "programNameInUse=" + programNameInUse);
        return programNameInUse;
    }

    @Override
    @NotNull
    public Name createUniqueProgramName(@NotNull InstallConfig installConfig, @NotNull Name databaseName) {
        // Logs the install config's program-name property rather than the whole config object.
        logCall("createUniqueProgramName", "config=" + installConfig.propProgramName() + ", database=" + databaseName + ";");

        final Name program = SoftwareManager.getInstance().createUniqueProgramName(installConfig, databaseName);

        logResult("createUniqueProgramName", "ofProgram=" + program);
        return program;
    }

    @Override
    @NotNull
    public ProgramAPI getProgram(@NotNull Name programName) throws KickStarterException {
        logCall("getProgram", "name=" + programName + ";");

        final ProgramAPI program = SoftwareManager.getInstance().getProgram(programName);

        // Dereferences the result's name for the log line, which relies on the backend either
        // returning a program or throwing KickStarterException.
        logResult("getProgram", "program.name=" + program.getName().stringValue());
        return program;
    }

    @Override
    public boolean isNewVersionAvailable(@NotNull ProgramAPI program) throws KickStarterException {
        logCall("isNewVersionAvailable", "program.name=" + program.getName().stringValue() + ";");

        final boolean newVersionAvailable = SoftwareManager.getInstance().isNewVersionAvailable(program);

        logResult("isNewVersionAvailable", "newVersionAvailable=" + newVersionAvailable);
        return newVersionAvailable;
    }

    @Override
    public void checkForInvalidPrograms() throws KickStarterException {
        logCall("checkForInvalidPrograms", "-");

        SoftwareManager.getInstance().checkForInvalidPrograms();

        logResult("checkForInvalidPrograms", "-");
    }

    @Override
    public void reloadInstalledPrograms() {
        logCall("reloadInstalledPrograms", "-");

        SoftwareManager.getInstance().reloadInstalledPrograms();

        logResult("reloadInstalledPrograms", "-");
    }

    @Override
    @NotNull
    public Optional<Name> getDatabaseName(@NotNull Name programName) {
        logCall("getDatabaseName", "programName=" + programName.stringValue() + ";");

        Optional<Name> databaseName = SoftwareManager.getInstance().getDatabaseName(programName);

        // An absent name logs as Optional.empty, and a present one logs as Optional[...] holding
        // the name's own string form.
        logResult("getDatabaseName", "databaseName=" + databaseName.toString());
        return databaseName;
    }

    @Override
    public void restartSoftwareManager() {
        logCall("restartSoftwareManager", "-");

        // No finished line is logged after this call, unlike the other forwarding methods here.
        SoftwareManager.getInstance().restartSoftwareManager();
    }

    @Override
    public void installService(@NotNull ProgramAPI program, @NotNull ServiceStartType serviceStartType) throws KickStarterException, ServiceUpdateException {
        logCall("installService", "program.name=" + program.getName().stringValue() + ";serviceStartType=" + serviceStartType + ";");

        // A new ServiceHandler is created for each service call, always with the flag true, so no
        // handler state carries over between install, start, stop and uninstall.
        ServiceHandler.create(true).installService(program, serviceStartType);

        logResult("installService", "-");
    }

    @Override
    public void installServiceAndStart(@NotNull ProgramAPI program, @NotNull ServiceStartType serviceStartType) throws KickStarterException, ServiceUpdateException {
        // The logged method name differs from the Java method name; search the logs for
        // installAndStartService.
        logCall("installAndStartService", "program.name=" + program.getName().stringValue() + ";serviceStartType=" + serviceStartType + ";");

        ServiceHandler.create(true).installServiceAndStart(program, serviceStartType);

        logResult("installAndStartService", "-");
    }

    @Override
    public void uninstallService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
        logCall("uninstallService", "program.name=" + program.getName().stringValue() + ";");

        ServiceHandler.create(true).uninstallService(program);

        logResult("uninstallService", "-");
    }

    @Override
    public void startService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
        logCall("startService", "program.name=" + program.getName().stringValue() + ";");

        ServiceHandler.create(true).startService(program);

        logResult("startService", "-");
    }

    @Override
    public void stopService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException {
        logCall("stopService", "program.name=" + program.getName().stringValue() + ";");

        ServiceHandler.create(true).stopService(program);

        logResult("stopService", "-");
    }

    @Override
    public SwReleaseId getCurrentVersion() {
        logCall("getCurrentVersion", "-");

        // The version comes from the update utility, not from the SoftwareManager singleton.
        final SwReleaseId currentVersion = UpdateUtil.getCurrentVersion();

        logResult("getCurrentVersion", "currentVersion=" + currentVersion);
        return currentVersion;
    }

    @Override
    @NotNull
    public NewProgramDescriptor downloadProgramDescriptor(@NotNull String programId,
                                                          @NotNull URL serverUrl,
                                                          @NotNull String downloadProfileName
    ) throws KickStarterException, IOException {
        // The download profile name is logged under the label version.
        logCall("downloadProgramDescriptor", "program=" + programId
                + ";server=" + serverUrl
                + ";version=" + downloadProfileName + ";");

        // Proxy settings are looked up from the configuration singleton on each call rather than
        // cached in this class.
        final NewProgramDescriptor programDescriptor = KickStarterAPI.downloadProgramDescriptor(
                programId,
                serverUrl,
                SoftwareManagerConfiguration.getInstance().getProxySettings(),
                downloadProfileName
        );

        // The result line reads the program name from the nested descriptor.
        logResult("downloadProgramDescriptor", "programDescriptor.name=" + programDescriptor.programDescriptor.programName);
        return programDescriptor;
    }

    @Override
    @NotNull
    public IList<InstallableProgram> readInstallablePrograms(@NotNull URL serverURL) throws KickStarterException {
        logCall("readInstallablePrograms", "server=" + serverURL.toString() + ";");

        final IList<InstallableProgram> installablePrograms = KickStarterAPI.readInstallablePrograms(
                serverURL,
                SoftwareManagerConfiguration.getInstance().getProxySettings()
        );

        logResult("readInstallablePrograms", "installablePrograms.size=" + installablePrograms.size());
        return installablePrograms;
    }

    @Override
    @NotNull
    public IList<ProgramDescriptorLocation> readInstallableProgramDescriptorLocations(@NotNull URL serverUrl,
                                                                                      @NotNull String programName
    ) throws KickStarterException {
        logCall("readInstallableProgramDescriptorLocations", "server=" + serverUrl.toString() + ";programID=" + programName + ";");

        // The program name goes last, after the proxy settings, although the interface method
        // takes it second.
        final IList<ProgramDescriptorLocation> programDescriptorLocations = KickStarterAPI.readInstallableProgramDescriptorLocations(
                serverUrl,
                SoftwareManagerConfiguration.getInstance().getProxySettings(),
                programName
        );

        logResult("readInstallableProgramDescriptorLocations", "programDescriptorLocations.size=" + programDescriptorLocations.size());
        return programDescriptorLocations;
    }

    /**
     * Prefixes each line with SWM-UI and the quoted method name; parameters is a preformatted
     * string such as name=...; built by the caller before this runs.
     */
    private void logCall(@NotNull String method, @NotNull String parameters) {
        logger.debug("SWM-UI -> call method '" + method + "' with parameter: " + parameters);
    }

    /**
     * Pairs with logCall, using the same prefix and method name with finished in place of call,
     * and callers pass '-' when there is nothing to report.
     */
    private void logResult(@NotNull String method, @NotNull String result) {
        logger.debug("SWM-UI -> finished method '" + method + "' with result: " + result);
    }
}
