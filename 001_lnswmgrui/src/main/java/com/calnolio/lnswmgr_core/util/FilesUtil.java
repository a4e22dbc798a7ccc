package com.calnolio.lnswmgr_core.util;

import java.net.URL;

import javafx.scene.image.Image;

import org.jetbrains.annotations.NotNull;

/**
 * Loading of resources.
 */
public final class FilesUtil {

    private FilesUtil() {
    }

    /** The image scaled to fit into width x height, keeping its ratio. */
    public static @NotNull Image loadImage(@NotNull URL resource, int width, int height) {
        return new Image(resource.toExternalForm(), width, height, true, true);
    }
}
