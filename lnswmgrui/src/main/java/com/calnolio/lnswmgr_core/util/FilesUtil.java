package com.calnolio.lnswmgr_core.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.scene.image.Image;

import org.jetbrains.annotations.NotNull;

/**
 * Loading of resources, and writing of the manager's JSON files.
 */
public final class FilesUtil {

    private static final ObjectMapper JSON = new ObjectMapper();

    private FilesUtil() {
    }

    /** The image scaled to fit into width x height, keeping its ratio. */
    public static @NotNull Image loadImage(@NotNull URL resource, int width, int height) {
        // The last two flags keep the aspect ratio and use smooth scaling; the image loads
        // synchronously.
        return new Image(resource.toExternalForm(), width, height, true, true);
    }

    /** Writes the JSON to the file through a temporary file moved into place in one step, so readers never see half of it. */
    public static void replaceJson(@NotNull Path file, @NotNull JsonNode content) throws IOException {
        // The temporary file is created in the target's folder so the move stays on one file
        // system, which ATOMIC_MOVE requires. The file must therefore have a parent.
        Path temp = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".tmp");
        JSON.writerWithDefaultPrettyPrinter().writeValue(temp.toFile(), content);
        // If the file system cannot move atomically, this throws AtomicMoveNotSupportedException
        // instead of falling back to a plain copy.
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
