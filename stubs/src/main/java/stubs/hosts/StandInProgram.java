// Stand-in for a program installed from the store: takes its single-instance lock in its install folder and runs until stopped.
package stubs.hosts;

import com.calnolio.singleinstance.SingleInstance;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Started as {@code java -cp <install folder>/<release folder> stubs.hosts.StandInProgram <args>}; its install
 * folder is the parent of its class path root, whatever the working directory.
 */
public final class StandInProgram {

    public static void main(String[] args) throws Exception {
        Path classPathRoot = Path.of(StandInProgram.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path installDir = classPathRoot.toAbsolutePath().getParent();
        SingleInstance instance = SingleInstanceManager.initSingleInstance(installDir, Throwable::printStackTrace);
        if (!instance.isLocal()) {
            instance.destroy();
            System.err.println("Already running in " + installDir);
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                instance.destroy();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));
        System.out.println("Running in " + installDir + " with arguments " + Arrays.toString(args));
        Thread.sleep(Long.MAX_VALUE);
    }
}
