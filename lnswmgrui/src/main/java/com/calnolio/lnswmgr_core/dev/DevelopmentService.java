package com.calnolio.lnswmgr_core.dev;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Preparations for a development run, i.e. a run from the build output rather than an installation.
 */
public final class DevelopmentService {

    private DevelopmentService() {
    }

    /** Present in a development run: the manager's classes are loaded from a folder, not from a jar. */
    public static @NotNull Optional<DevelopmentService> get() {
        try {
            // In a development run the code source is the classes folder of the build output; in
            // an installation it is a jar file.
            Path classes = Path.of(DevelopmentService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isDirectory(classes) ? Optional.of(new DevelopmentService()) : Optional.empty();
        } catch (URISyntaxException | SecurityException e) {
            // If the location cannot be resolved, the run is treated as an installation.
            return Optional.empty();
        }
    }

    /**
     * Unpacks the native libraries an installation ships next to its jars. The manager ships none of its
     * own (JavaFX unpacks its libraries itself), so there is nothing to unpack.
     */
    public void extractNativeLibs() {
        // no native libraries of the manager's own
    }
}
