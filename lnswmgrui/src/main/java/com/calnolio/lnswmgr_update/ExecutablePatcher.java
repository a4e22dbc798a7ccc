package com.calnolio.lnswmgr_update;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_update.util.PathsUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * A patch of the Software Manager's program files left pending by its last update: the files in the folder
 * {@code patch} of the home folder, laid out as in the {@code bin} folder they replace.
 */
public final class ExecutablePatcher {

    /**
     * Not created here; a missing folder means there is no patch.
     */
    private final Path patchDir;

    private ExecutablePatcher(Path patchDir) {
        this.patchDir = patchDir;
    }

    public static @NotNull ExecutablePatcher create() {
        try {
            // Asking for the home folder creates it if missing; that IOException becomes
            // unchecked.
            return new ExecutablePatcher(JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerInstallDir()).resolve("patch"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** True if the patch holds a file that is missing in the bin folder or differs from it. */
    public boolean isPatchAvailable(@NotNull DirectoryPath binDir) {
        Path bin = JdkFileBridge.toJdkPath(binDir);
        try {
            for (Path file : patchFiles()) {
                // The relative path is resolved as a string, so it also works if bin belongs to
                // another file system provider than the patch folder.
                Path target = bin.resolve(patchDir.relativize(file).toString());
                // Files.mismatch returns -1 only for equal contents. Times are not compared, so a
                // file already copied counts as applied.
                if (!Files.isRegularFile(target) || Files.mismatch(file, target) != -1) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies the patch into the bin folder, keeping the files' times (the patch came with the last update, it does
     * not update the running manager), and removes it.
     */
    void apply(Path binDir) throws IOException, InterruptedException {
        // The interrupt is checked before each file. An interrupted patch can leave some files
        // copied and the patch folder in place; the next run copies all of them again.
        for (Path file : patchFiles()) {
            if (Thread.interrupted()) {
                throw new InterruptedException("Patch interrupted");
            }
            Path target = binDir.resolve(patchDir.relativize(file).toString());
            Files.createDirectories(target.getParent());
            // COPY_ATTRIBUTES keeps the patch's older modification time, so
            // UpdateUtil.isAfterSoftwareManagerUpdate does not report the patched files as an
            // update made after the start.
            Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
        if (Files.exists(patchDir)) {
            try (Stream<Path> paths = Files.walk(patchDir)) {
                // Reverse order deletes files and subfolders before their folder, since
                // Files.delete fails on a folder that is not empty.
                for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(path);
                }
            }
        }
    }

    private List<Path> patchFiles() throws IOException {
        if (!Files.isDirectory(patchDir)) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(patchDir)) {
            // Sorted, so files are checked and copied in a fixed order.
            return paths.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }
}
