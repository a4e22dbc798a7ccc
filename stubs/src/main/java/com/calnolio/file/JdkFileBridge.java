// Stand-in for the maker's library com.calnolio.file: conversion to java.nio paths
package com.calnolio.file;

import java.nio.file.Path;

/**
 * Bridges the maker's paths to {@link java.nio.file.Path}.
 */
public final class JdkFileBridge {

    private JdkFileBridge() {
    }

    public static Path toJdkPath(DirectoryPath directory) {
        return directory.toPath();
    }
}
