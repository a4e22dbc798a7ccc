/*
 * Watches each installed program's install directory for deleted entries and reports a version
 * change through the callback when a refresh of the program's descriptor detects one. Each program
 * in the observable list that is not of the update type gets its own watch loop on a pool thread,
 * and the list listener starts loops for added programs and interrupts loops for programs about to
 * be removed. The loops register and deregister themselves in a shared program-to-thread map,
 * which stopWatching uses to interrupt them. In fake mode nothing is watched and stopWatching does
 * nothing.
 */
package com.calnolio.lnswmgr_ui._frame._util;

import com.calnolio.binding.collection.list.ListChangeListener;
import com.calnolio.binding.collection.list.R_ObservableList;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseDirectory;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

public final class ProgramUpdateWatcher {
    
    private final R_ObservableList<ProgramAPI> programList;
    private final ProgramModifiedCallback callback;
    /**
     * Each entry is written by the watch loop itself on its pool thread, so a program appears here
     * only once its loop has actually started.
     */
    private final ConcurrentHashMap<ProgramAPI,Thread> watchThreads = new ConcurrentHashMap<>();
    private final static AtomicInteger threadCounter = new AtomicInteger(0);
    /**
     * Daemon threads do not keep the JVM alive, and the counter names them FileWatcherThread#1, #2
     * and so on across all instances.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "FileWatcherThread#"+threadCounter.incrementAndGet());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        return thread;
    });

    public ProgramUpdateWatcher(@NotNull final R_ObservableList<ProgramAPI> programList, @NotNull final ProgramModifiedCallback callback) {
        this.programList = programList;
        this.callback = callback;
        
        watchAll();
    }
    
    public void stopWatching() {
        if (!DeveloperOptions.UI_FAKE_MODE.isEnabled()) {
            // The listener is removed first so that list additions can no longer submit new loops
            // while the existing ones are being interrupted.
            programList.removeChangeListener(listChangeListener);
            synchronized (this) {
                watchThreads.keySet().forEach(this::stopWatchingProgram);
            }

            // Shutdown only stops new submissions; the running loops end because of the interrupts
            // above.
            executor.shutdown();
        }
    }

    private void watchProgram(@NotNull final ProgramAPI program) {
        if (DeveloperOptions.UI_FAKE_MODE.isEnabled()) {
            return;
        }
        assert !isUpdateProgram(program) : "wrong program type";

        watchThreads.put(program, Thread.currentThread());

        try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            final Path dir = JdkFileBridge.toJdkPath(program.getInstallDir());
            LogManager.getLogger(ProgramUpdateWatcher.class).trace("Start watching for program '"+program.getName().stringValue()+"' on directory '"+dir.toString()+"'");
            // Only deletions are registered, so creating or modifying files in the install
            // directory never triggers a refresh.
            dir.register(watcher, StandardWatchEventKinds.ENTRY_DELETE);
            WatchKey key;
            // take blocks until events arrive; an interrupt from stopWatchingProgram makes it
            // throw InterruptedException, which ends the loop.
            while ((key = watcher.take()) != null) {
                for (WatchEvent<?> event: key.pollEvents()) {
                    if (event.context() instanceof Path) {
                        final Path deletedFile = (Path) event.context();
                        final String deletedFileName = deletedFile.getFileName().toString();
                        // Offline types react to a deleted entry whose name is a valid release
                        // directory name, online programs to a deleted file ending in ".ln6", and
                        // any other type ignores the event.
                        if (program.getProgramType()==ProgramType.OFFLINE || program.getProgramType()==ProgramType.OFFLINE_UPDATABLE_DIRECT) {
                            if (SwReleaseDirectory.isValid(deletedFileName)) {
                                // refresh program description if there has been any change on the directory structure
                                if (refreshDescriptor(program)) {
                                    notifyVersionChanged(program);
                                }
                            }
                        } else if (program.getProgramType()==ProgramType.ONLINE) {
                            if (deletedFileName.endsWith(".ln6")) {
                                if (refreshDescriptor(program)) {
                                    notifyVersionChanged(program);
                                }
                            }
                        }
                    }
                }
                // Without reset the key is not re-queued and take would deliver no further events
                // for this directory.
                key.reset();
            }
        } catch (final IOException e) {
            LogManager.getLogger(ProgramUpdateWatcher.class).error("Exception in program update watcher", e);
        } catch (final InterruptedException e) {
            // just stop
        } finally {
            // The two-argument remove deletes the entry only if it still maps to this thread, so
            // it cannot drop the entry of a newer loop for the same program.
            watchThreads.remove(program, Thread.currentThread());
        }
    }

    /**
     * Refresh the {@link ProgramAPI} descriptor data.
     *
     * @return true, if a version change was detected
     */
    private boolean refreshDescriptor(@NotNull final ProgramAPI program) {
        try {
            // Any exception is logged and treated as no change, so one failed refresh does not end
            // the watch loop.
            return program.refreshProgramDescriptor();
        } catch (Exception ex) {
            LogManager.getLogger(ProgramUpdateWatcher.class).info("Refresh program descriptor failed", ex);
            return false;
        }
    }

    private void notifyVersionChanged(@NotNull final ProgramAPI program) {
        LogManager.getLogger(ProgramUpdateWatcher.class).trace("Sync program update...");
        callback.programModified(program, ProgramModifiedCallback.TYPE.VERSION_CHANGED);
    }

    private void startWatchingProgram(@NotNull final ProgramAPI program) {
        // Update programs never get a loop, which is the precondition asserted in watchProgram.
        if (!isUpdateProgram(program)) {
            // Each loop occupies one pool thread until it is interrupted or fails.
            executor.submit(()->watchProgram(program));
        }
    }

    private void stopWatchingProgram(@NotNull final ProgramAPI program) {
        if (!isUpdateProgram(program)) {
            final Thread thread = watchThreads.get(program);
            // A program whose loop has not yet registered its thread is not interrupted here.
            if (thread!=null && thread.isAlive()) {
                LogManager.getLogger(ProgramUpdateWatcher.class).trace("Stop watching for program "+program.getName().stringValue());
                thread.interrupt();
            }
        }
    }

    private boolean isUpdateProgram(@NotNull final ProgramAPI program) {
        return program.getProgramType() == ProgramType.UPDATE;
    }

    /** Start watching all installed programs which are not the update program. */
    private void watchAll() {
        if (!DeveloperOptions.UI_FAKE_MODE.isEnabled()) {
            programList.addChangeListener(listChangeListener);

            for (ProgramAPI program : programList) {
                startWatchingProgram(program);
            }
        }
    }
    
    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor calls watchAll. WILL_REMOVE reads the removed element and ADDED the added one;
     * every other change type is ignored.
     */
    private final ListChangeListener<ProgramAPI> listChangeListener = (lst, type, fromIx, toIx, removed, program) -> {
        switch (type) {
            case WILL_REMOVE:
                stopWatchingProgram(removed);
                break;
            case ADDED:
                startWatchingProgram(program);
        }
    };
}
