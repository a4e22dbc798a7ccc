package com.calnolio.lnswmgr_ui._application;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.program.ProgramType;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * API for the SoftwareManager
 */
public interface SoftwareManagerAPI{

    /**
     * Argument names are kept as shared constants so every user spells them the same way; changing
     * the text breaks anything that matches on it.
     */
    String DATABASE_ARGUMENT = "database";
    String PORT_ARGUMENT = "port";

    /**
     * This method is used to install a new program.
     */
    void installProgram(@NotNull ProgramType programType,
		            final @NotNull URL serverURL, final @NotNull String uriPath, final @NotNull String programId,
		            final @NotNull Name programName, final @NotNull RMap<String, Data<?>> arguments,
		            final @NotNull InstallationType installationType, final @NotNull String version,
		            final @Nullable URL downloadUrl, final @Nullable ProgressAccess progressAccess)
            throws KickStarterException, InterruptedException, IOException;

    /**
     * This method is used to uninstall a program
     *
     * @param name      The name of the program to be uninstalled
     * @param removeData    flag to indicate if all data of the program should be deleted too
     * @param progressAccess the ProgressStepAccess
     */
    void uninstallProgram(@NotNull Name name, boolean removeData, @Nullable ProgressAccess progressAccess) throws KickStarterException, InterruptedException;

    /**
     * The whole ordering is passed at once, as a list of program names.
     */
    void setProgramOrder(@NotNull RList<Name> programNames) throws KickStarterException;

    /**
     * This method is used to start a certain program with arguments
     *
     * @param name      The name of the program to be started
     * @param progressAccess the progress step access
     * @param arguments All parameters for the program
     * @return the started process
     */
    Process startProgram(@NotNull Name name, @Nullable ProgressAccess progressAccess, String... arguments) throws KickStarterException;

    /**
     * This method is used to update a program
     *
     * @param programName the name of the program to be updated
     * @param progressAccess the ProgressStepAccess
     */
    void updateProgram(@NotNull Name programName, @Nullable ProgressAccess progressAccess, @NotNull UpdateHandler updateHandler) throws KickStarterException, InterruptedException;

    /**
     * This method is used to rename a program
     *
     * @param oldName the current name of the program
     * @param newName the new name of the program
     * @throws KickStarterException thrown by {@link #getProgram(Name) Further information can be taken
     * from its docs}.
     */
    void renameProgram(@NotNull Name oldName, @NotNull Name newName) throws KickStarterException;

    /**
     * Annotated never to return null, so callers need no null check.
     */
    @NotNull
    List<ProgramAPI> getInstalledProgramsForDisplay();

    /**
     * Checks whether a program with the given name is installed.
     */
    boolean isProgramNameInUse(@NotNull Name programName);

    /**
     * Creates a name for a program which is equal to or based upon the given one,
     * which is not used by any other program.
     */
    @NotNull
    Name createUniqueProgramName(final @NotNull InstallConfig installConfig, final @NotNull Name defaultName);

    /**
     * method to get a program
     * @param name program name
     * @return the program
     * @throws KickStarterException thrown if program with given name is not installed
     */
    @NotNull
    ProgramAPI getProgram(@NotNull Name name) throws KickStarterException;

    boolean isNewVersionAvailable(@NotNull ProgramAPI program) throws KickStarterException;

    void reloadInstalledPrograms();

    void checkForInvalidPrograms() throws KickStarterException;

    /**
     * Returns an Optional and never null, so callers must handle the empty case.
     */
    @NotNull
    Optional<Name> getDatabaseName(@NotNull Name programName);

    /**
     * This method is used for stopping the application and starting a new instance of the SWMgr
     */
    void restartSoftwareManager();
}
