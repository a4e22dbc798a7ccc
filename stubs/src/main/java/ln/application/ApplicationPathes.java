// Stand-in for the maker's UI toolkit ln.application: the folders of the application
package ln.application;

import java.io.File;

/**
 * The folders the application works with, given by the program through
 * {@link Application#setApplicationPaths}.
 */
public abstract class ApplicationPathes {

    public abstract File getConfigDir();

    public abstract File getLogDir();

    public abstract File getWorkingDir();

    public abstract File getTempDir();

    public abstract File getLinkDir();
}
