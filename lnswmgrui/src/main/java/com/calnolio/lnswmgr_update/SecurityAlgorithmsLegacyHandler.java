package com.calnolio.lnswmgr_update;

import com.calnolio.program.JdkId;

import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * The legacy security algorithm setting of the JDK that Software Manager 3 ships; like
 * {@link CertificateLegacyHandler}, an applied setting leaves a marker file in that JDK's folder.
 */
public final class SecurityAlgorithmsLegacyHandler {

    /**
     * Differs from the certificate marker, so both settings are tracked separately in the same JDK
     * folder.
     */
    private static final String MARKER = "legacy-security.applied";

    private SecurityAlgorithmsLegacyHandler() {
    }

    /** True if the JDK is installed and its legacy security setting is not applied yet. */
    public static boolean isSecurityFileLegacyRequired(@NotNull JdkId jdkId) {
        return CertificateLegacyHandler.isRequired(jdkId, MARKER);
    }

    /** Applies the setting to the JDK of Software Manager 3 if it needs it. */
    public static void applySecuritySettings() throws UpdateException {
        // Nothing is done if that JDK is not installed or its marker already exists.
        if (isSecurityFileLegacyRequired(CertificateLegacyHandler.SW_MGR_3_Jdk_Id)) {
            try {
                apply(CertificateLegacyHandler.SW_MGR_3_Jdk_Id);
            } catch (IOException e) {
                // Wrapped, so callers deal with one failure type for any part of the update.
                throw new UpdateException("The legacy security setting could not be applied", e);
            }
        }
    }

    /** Applies the setting to the JDK. */
    public static void apply(@NotNull JdkId jdkId) throws IOException {
        Files.writeString(CertificateLegacyHandler.marker(jdkId, MARKER), "");
    }
}
