package com.calnolio.lnswmgr_update;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_update.util.PathsUtil;
import com.calnolio.program.JdkId;
import com.calnolio.program.JdkVersionId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The legacy certificate setting of the JDK that Software Manager 3 ships. The manager applies it when it installs
 * a JDK; a JDK installed without it (by an earlier manager) needs it until it has been applied. An applied setting
 * leaves a marker file in that JDK's folder.
 */
public final class CertificateLegacyHandler {

    /** The JDK of Software Manager 3. */
    public static final JdkId SW_MGR_3_Jdk_Id = JdkId.of("Example", JdkVersionId.of("17.0.12+7"));

    /**
     * Name of the marker file in the JDK's folder; its presence alone counts as the setting being
     * applied.
     */
    private static final String MARKER = "legacy-certificates.applied";

    private CertificateLegacyHandler() {
    }

    /** True if the JDK is installed and its legacy certificate setting is not applied yet. */
    public static boolean isCertificateLegacyRequired(@NotNull JdkId jdkId) {
        return isRequired(jdkId, MARKER);
    }

    /** Applies the setting to the JDK. */
    public static void apply(@NotNull JdkId jdkId) throws IOException {
        // Writes an empty marker, truncating an existing one; throws if the JDK folder does not
        // exist.
        Files.writeString(marker(jdkId, MARKER), "");
    }

    static boolean isRequired(JdkId jdkId, String marker) {
        // A JDK whose folder (the marker's parent) is missing is not installed and needs nothing.
        return Files.isDirectory(marker(jdkId, marker).getParent()) && !Files.exists(marker(jdkId, marker));
    }

    /**
     * Shared with SecurityAlgorithmsLegacyHandler; each passes its own marker name.
     */
    static Path marker(JdkId jdkId, String marker) {
        return JdkFileBridge.toJdkPath(PathsUtil.getJdkDir(jdkId)).resolve(marker);
    }
}
