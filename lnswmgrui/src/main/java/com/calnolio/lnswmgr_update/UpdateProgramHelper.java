package com.calnolio.lnswmgr_update;

import com.calnolio.base.misc.OperatingSystem;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.program.ProgramPaths;

import java.io.IOException;

/**
 * Applies what an update of the Software Manager left pending: the patch of its program files and the
 * legacy certificate setting of its JDK.
 */
public final class UpdateProgramHelper {

    private UpdateProgramHelper() {
    }

    /** True where the installation needs no administrator prompt: everywhere but on Windows. */
    public static boolean isAdminInstallationPromptless() {
        // Only Windows needs the administrator prompt.
        return OperatingSystem.get() != OperatingSystem.WINDOWS;
    }

    /** Applies the pending patch to the manager's bin folder and the legacy certificate setting if required. */
    public static void startAdminInstallation() throws InterruptedException, UpdateException {
        try {
            // The patch comes first; if it throws, the certificate setting is not attempted. An
            // interrupt surfaces as InterruptedException, not UpdateException.
            ExecutablePatcher.create().apply(JdkFileBridge.toJdkPath(ProgramPaths.get().programDirectory.binDirectory));
            // Skipped when the JDK of Software Manager 3 is not installed or is already marked.
            if (CertificateLegacyHandler.isCertificateLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id)) {
                CertificateLegacyHandler.apply(CertificateLegacyHandler.SW_MGR_3_Jdk_Id);
            }
        } catch (IOException e) {
            throw new UpdateException("The pending update of the Software Manager could not be applied", e);
        }
    }
}
