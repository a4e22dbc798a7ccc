// Stand-in for the maker's library com.calnolio.program: install layout of the running program
package com.calnolio.program;

import com.calnolio.file.DirectoryPath;

/**
 * Where the running program (the Software Manager itself) is installed. It takes the directory
 * the program was started from (system property {@code user.dir}) as the install root: it holds the
 * launcher ({@code CalnoLioSoftwareManager[.exe]}) and the {@code bin} directory.
 */
public final class ProgramPaths {

    public final ProgramDirectory programDirectory;

    private ProgramPaths(ProgramDirectory programDirectory) {
        this.programDirectory = programDirectory;
    }

    public static ProgramPaths get() {
        DirectoryPath root = DirectoryPath.of(System.getProperty("user.dir"));
        return new ProgramPaths(new ProgramDirectory(root, root.directoryPathOf("bin")));
    }

    /** The install root and its parts. */
    public static final class ProgramDirectory {

        public final DirectoryPath path;
        public final DirectoryPath binDirectory;

        private ProgramDirectory(DirectoryPath path, DirectoryPath binDirectory) {
            this.path = path;
            this.binDirectory = binDirectory;
        }
    }
}
