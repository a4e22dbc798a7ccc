// Stand-in for the maker's library com.calnolio.program: immutable descriptor of one program release
package com.calnolio.program;

import com.calnolio.base.collection.list.IList;

/**
 * Everything the Software Manager knows about one release of a program.
 */
public final class ProgramDescriptor {

    public final SwReleaseId swReleaseId;
    public final SwReleaseInfo swReleaseInfo;
    public final String programId;
    public final String programName;
    public final ProgramType programType;
    /** The program must be installed with administrator rights. */
    public final boolean requiresAdminRights;
    /** Where the release files can be downloaded; entries starting with "/" are relative to the store. */
    public final IList<String> downloadLocations;
    /** Name of the program's dictionary bundle. */
    public final String dictionaryBundle;
    /** Language tags the program is translated into. */
    public final IList<String> languages;
    /** Extra options for the JVM. */
    public final IList<String> jvmOptions;
    public final JdkId jdkId;
    /** Class path entries, relative to the release directory. */
    public final IList<String> classPath;
    /** Module path entries, relative to the release directory. */
    public final IList<String> modulePath;
    public final String mainModule;
    public final String mainClass;
    /** The parameters asked for at installation. */
    public final IList<InstallationParameter> installationParameters;
    public final RamSettings ramSettings;
    /** The program takes a single-instance lock in its install directory. */
    public final boolean singleInstance;
    public final DataTransferMethod dataTransferMethod;
    public final ProgramExecutionMode programExecutionMode;

    private ProgramDescriptor(SwReleaseId swReleaseId, SwReleaseInfo swReleaseInfo, String programId,
                              String programName, ProgramType programType, boolean requiresAdminRights,
                              IList<String> downloadLocations, String dictionaryBundle, IList<String> languages,
                              IList<String> jvmOptions, JdkId jdkId, IList<String> classPath,
                              IList<String> modulePath, String mainModule, String mainClass,
                              IList<InstallationParameter> installationParameters, RamSettings ramSettings,
                              boolean singleInstance, DataTransferMethod dataTransferMethod,
                              ProgramExecutionMode programExecutionMode) {
        this.swReleaseId = swReleaseId;
        this.swReleaseInfo = swReleaseInfo;
        this.programId = programId;
        this.programName = programName;
        this.programType = programType;
        this.requiresAdminRights = requiresAdminRights;
        this.downloadLocations = downloadLocations;
        this.dictionaryBundle = dictionaryBundle;
        this.languages = languages;
        this.jvmOptions = jvmOptions;
        this.jdkId = jdkId;
        this.classPath = classPath;
        this.modulePath = modulePath;
        this.mainModule = mainModule;
        this.mainClass = mainClass;
        this.installationParameters = installationParameters;
        this.ramSettings = ramSettings;
        this.singleInstance = singleInstance;
        this.dataTransferMethod = dataTransferMethod;
        this.programExecutionMode = programExecutionMode;
    }

    public static ProgramDescriptor of(SwReleaseId swReleaseId, SwReleaseInfo swReleaseInfo, String programId,
                                       String programName, ProgramType programType, boolean requiresAdminRights,
                                       IList<String> downloadLocations, String dictionaryBundle,
                                       IList<String> languages, IList<String> jvmOptions, JdkId jdkId,
                                       IList<String> classPath, IList<String> modulePath, String mainModule,
                                       String mainClass, IList<InstallationParameter> installationParameters,
                                       RamSettings ramSettings, boolean singleInstance,
                                       DataTransferMethod dataTransferMethod,
                                       ProgramExecutionMode programExecutionMode) {
        return new ProgramDescriptor(swReleaseId, swReleaseInfo, programId, programName, programType,
                requiresAdminRights, downloadLocations, dictionaryBundle, languages, jvmOptions, jdkId, classPath,
                modulePath, mainModule, mainClass, installationParameters, ramSettings, singleInstance,
                dataTransferMethod, programExecutionMode);
    }

    @Override
    public String toString() {
        return "ProgramDescriptor[" + programId + " " + swReleaseId + ", " + programType + "]";
    }
}
