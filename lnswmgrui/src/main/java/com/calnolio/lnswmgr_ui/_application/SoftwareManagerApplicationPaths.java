/*
 * Supplies the application framework with this program's directory locations, registered through
 * initiatePaths only when the Application reports that it requires paths. Only the temp and link
 * directories resolve, both through PathsUtil, and an IOException from either is rethrown
 * unchecked as IllegalStateException.
 */
package com.calnolio.lnswmgr_ui._application;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_update.util.PathsUtil;

import java.io.File;
import java.io.IOException;

import ln.application.Application;
import ln.application.ApplicationPathes;

public final class SoftwareManagerApplicationPaths extends ApplicationPathes {

    public static void initiatePaths() {
        // Registration is skipped when the Application needs no paths, so calling this more than
        // once stays harmless as far as this code shows.
        if (Application.requiresPaths()) {
            Application.setApplicationPaths(new SoftwareManagerApplicationPaths());
        }
    }

    @Override
    public File getConfigDir() {
        // Config, log and working directory lookups always throw rather than return a path.
        throw new UnsupportedOperationException("getConfigDir");
    }

    @Override
    public File getLogDir() {
        throw new UnsupportedOperationException("getLogDir");
    }

    @Override
    public File getWorkingDir() {
        throw new UnsupportedOperationException("getWorkingDir");
    }

    @Override
    public File getTempDir() {
        try {
            return JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerTempDir()).toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public File getLinkDir() {
        try {
            DirectoryPath linksDirPath = PathsUtil.getSoftwareManagerInstallDir().directoryPathOf("link");
            // The link folder under the install directory is created on demand, so callers receive
            // an existing directory.
            linksDirPath.createIfNotExists();
            return JdkFileBridge.toJdkPath(linksDirPath).toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
