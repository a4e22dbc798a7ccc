package com.calnolio.lnswmgr_update.util;

import com.calnolio.file.DirectoryPath;
import com.calnolio.program.JdkId;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * The folders of the Software Manager. All lie in its home folder, the setting {@code lnswmgr.home}
 * (default {@code ~/.lnswmgr}); they are created when asked for.
 */
public final class PathsUtil {

    private PathsUtil() {
    }

    /** The home folder: the manager's own files, its single-instance lock and the folders below. */
    public static @NotNull DirectoryPath getSoftwareManagerInstallDir() throws IOException {
        return created(home());
    }

    /** Holds {@code manager.ln14} (the installed programs) and the user configuration. */
    public static @NotNull DirectoryPath getSoftwareManagerConfigDir() throws IOException {
        return created(home().directoryPathOf("config"));
    }

    /** Holds downloads while they are installed. */
    public static @NotNull DirectoryPath getSoftwareManagerTempDir() throws IOException {
        return created(home().directoryPathOf("temp"));
    }

    /** The folder of an installed JDK (not created): {@code jdks/<vendor>/<version>}. */
    public static @NotNull DirectoryPath getJdkDir(@NotNull JdkId jdkId) {
        // Example: vendor "V" and version "1.2+3" give <home>/jdks/V/1.2+3. It is not created, so
        // its existence means the JDK is installed.
        return home().directoryPathOf("jdks").directoryPathOf(jdkId.vendor).directoryPathOf(jdkId.version.toString());
    }

    private static DirectoryPath home() {
        // Read on every call, so a changed lnswmgr.home applies at once. The default is user.home
        // joined with "/.lnswmgr".
        return DirectoryPath.of(System.getProperty("lnswmgr.home", System.getProperty("user.home") + "/.lnswmgr"));
    }

    private static DirectoryPath created(DirectoryPath directory) throws IOException {
        // Runs on every request, so a folder deleted in the meantime is made again.
        directory.createIfNotExists();
        return directory;
    }
}
