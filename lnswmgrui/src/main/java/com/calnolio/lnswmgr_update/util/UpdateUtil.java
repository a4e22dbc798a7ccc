package com.calnolio.lnswmgr_update.util;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * The version of the running Software Manager and whether its files were updated since it started.
 */
public final class UpdateUtil {

    /** The release of this Software Manager. */
    private static final String RELEASE = "3.2.0";
    /**
     * Release 3.2.0 gives version 3.2.0+14; the title label shows only the release.
     */
    private static final SwReleaseId VERSION = SwReleaseId.of(RELEASE + "+14");

    private UpdateUtil() {
    }

    public static @NotNull SwReleaseId getCurrentVersion() {
        return VERSION;
    }

    /** The name and release shown in the window title. */
    public static @NotNull String getCurrentReleaseLabel() {
        return "CalnoLio.Software Manager " + RELEASE;
    }

    /**
     * True if files of the Software Manager (its {@code bin} folder) were replaced after this run started, so
     * the running manager is outdated and must be restarted.
     */
    public static boolean isAfterSoftwareManagerUpdate() {
        Path binDir = JdkFileBridge.toJdkPath(ProgramPaths.get().programDirectory.binDirectory);
        // Without a bin folder there is nothing to compare, so the manager counts as not updated.
        if (!Files.isDirectory(binDir)) {
            return false;
        }
        // Milliseconds since the epoch, the unit of File.lastModified. lastModified returns 0 for
        // a file it cannot read, so such a file never counts.
        long started = ManagementFactory.getRuntimeMXBean().getStartTime();
        try (Stream<Path> files = Files.walk(binDir)) {
            // One newer file is enough; anyMatch stops walking at the first.
            return files.anyMatch(file -> Files.isRegularFile(file) && file.toFile().lastModified() > started);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
