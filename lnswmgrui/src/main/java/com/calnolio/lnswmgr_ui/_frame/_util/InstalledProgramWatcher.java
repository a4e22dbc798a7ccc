package com.calnolio.lnswmgr_ui._frame._util;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.RList;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_update.util.PathsUtil;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.List;

import ln.ui_node.UINodeService;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/** A service which watches the list of installed programs and calls the registered callback in case
 * of changes.
 */
public final class InstalledProgramWatcher {

    /** The list of installed programs, which is to be watched. */
    private final RList<ProgramAPI> programs;
    /** The callback which is notified if there are any changes. */
    private final ProgramModifiedCallback callback;
    /** The thread which is used for the watch loop. */
    private Thread watchThread;
    /** Set by {@link #stopWatching()}; a watch loop that starts later ends at once. */
    private boolean stopped;
    
    /** Constructor.
     * @param programs the list of programs that are to be watched.
     * @param callback the callback which is notified in case of any changes.
     */
    public InstalledProgramWatcher(@NotNull final RList<ProgramAPI> programs, @NotNull final ProgramModifiedCallback callback) {
        // The watch loop below starts before the constructor returns, so both fields must be set
        // before startWatching().
        this.programs = programs;
        this.callback = callback;
        
        // The loop runs in the background; stopWatching() may be called before it has begun, which
        // the stopped flag covers.
        startWatching();
    }
    
    /** Read the list of installed programs from software manager core.
     * This method returns a list suitable for display on UI (e.g. invalid programs are skipped).
     * @param reload if set to {@code true}, the installed programs are reloaded first.
     * @return a list of installed programs.
     */
    @NotNull
    public static List<ProgramAPI> readProgramList(final boolean reload) {
        final List<ProgramAPI> result = new ArrayList<>();
        // Log at most one time
        boolean logAllowed = true;
        // A failed reload is rethrown undeclared, and no list is read then.
        try { if (reload) SoftwareManagerCore.getFacade().reloadInstalledPrograms(); } catch (KickStarterException e) { throw sneakyThrow(e); }
        for (final ProgramAPI program : SoftwareManagerCore.getFacade().getInstalledProgramsForDisplay()) {
            // Null entries are left out of the result. Each one calls checkForInvalidPrograms, and
            // at most one failure is logged per call of this method.
            if (program==null) {
                try {
                    SoftwareManagerCore.getFacade().checkForInvalidPrograms();
                } catch (KickStarterException ex) {
                    if (logAllowed) {
                        logAllowed = false;
                        LogManager.getLogger(InstalledProgramWatcher.class).warn("Can't access installed programs: ", ex);
                    }
                }
            } else {
                result.add(program);
            }
        }

        return result;
    }
    
    /** Stop the watcher service.
     * A watch loop that has not started yet ends as soon as it starts.
     */
    public void stopWatching() {
        LogManager.getLogger(InstalledProgramWatcher.class).debug("Stop watching.");
        // The flag and the thread are read and written under the same lock as in watchLoop().
        // Either the loop sees the flag and returns, or it has already registered its thread and
        // gets the interrupt.
        synchronized (this) {
            stopped = true;
            if (watchThread!=null && watchThread.isAlive()) {
                watchThread.interrupt();
            }
        }
    }
    
    /** Start the watcher service.
     * The service runs its watch loop in the background.
     */
    private void startWatching() {
        UINodeService.get().runInBackground(this::watchLoop);
    }
    
    private void watchLoop() {
        if (DeveloperOptions.UI_FAKE_MODE.isEnabled()) {
            // nothing is watched in fake mode
            return;
        }

        LogManager.getLogger(InstalledProgramWatcher.class).debug("Start watching.");
        // This pairs with stopWatching(). Without the lock, a stop between the check and the
        // assignment would be lost.
        synchronized (this) {
            if (stopped) return;
            watchThread = Thread.currentThread();
        }

        // The try-with-resources closes the watch service on every exit, including the interrupt
        // from stopWatching().
        try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            final Path dir = JdkFileBridge.toJdkPath(PathsUtil.getSoftwareManagerConfigDir());
            // Only creation and modification are watched, so deleting the file triggers no sync.
            dir.register(watcher,
                    StandardWatchEventKinds.ENTRY_MODIFY,
                    StandardWatchEventKinds.ENTRY_CREATE);
            WatchKey key;
            // take() blocks until there are events, and an interrupt ends the loop through
            // InterruptedException.
            while ((key = watcher.take()) != null) {
                for (WatchEvent<?> event: key.pollEvents()) {
                    // The context is the file name relative to the directory. Path.endsWith
                    // compares whole name elements, so only a file named exactly manager.ln14
                    // matches.
                    final Path createdFile = (Path) event.context();
                    try {
                        if (createdFile.endsWith("manager.ln14")) syncPrograms();
                    } catch (final RuntimeException e) {
                        // e.g. a registration that cannot be read now; the next change is synced again
                        LogManager.getLogger(InstalledProgramWatcher.class).warn("Sync of installed programs failed", e);
                    }
                }
                // Without reset() the key is never signalled again, and later changes would go
                // unnoticed.
                key.reset();
            }
        } catch (final IOException e) {
            LogManager.getLogger(InstalledProgramWatcher.class).error("Exception in program watcher", e);
        } catch (final InterruptedException e) {
            // just stop
        }
    }
    
    /** Compare the list of installed programs and notify the caller if there are any changes.
     */
    private void syncPrograms() {
        LogManager.getLogger(InstalledProgramWatcher.class).debug("Sync installed programs...");
        // Membership is decided by ProgramAPI.equals. A program found in both lists gets no call
        // even if its data changed. Removals are reported before additions.
        final List<ProgramAPI> newProgramList = readProgramList(true);
        final List<ProgramAPI> currentProgramList = JdkCollectionBridge.asJdkList(programs);
        
        // removed programs
        currentProgramList.stream().filter(p->!newProgramList.contains(p))
            .forEach(p->callback.programModified(p, ProgramModifiedCallback.TYPE.PROGRAM_REMOVED));
        
        // added programs
        newProgramList.stream().filter(p->!currentProgramList.contains(p))
        .forEach(p->callback.programModified(p, ProgramModifiedCallback.TYPE.PROGRAM_ADDED));
    }

    /** Rethrows the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to the erased T lets the checked exception pass undeclared. Its return type
        // lets callers write "throw sneakyThrow(e)". It never returns.
        throw (T) thrown;
    }
}
