/*
 * Runs at most one background watcher of a program's state at a time on a single-thread executor
 * and keeps the current one in requestFuture. Each request cancels the previous watcher and then
 * submits a new one. A start watcher polls until the application is running and then posts the
 * callback to the UI thread once. A repeating task calls the callback at a fixed interval until it
 * is cancelled. Requests made on the UI thread are handed to a background thread, which re-enters
 * the same method.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ln.ui_node.UINodeService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProgramStateRequester {

    private static final Logger LOG = LogManager.getLogger(ProgramStateRequester.class);
    /**
     * Poll intervals in seconds, multiplied by 1000 for Thread.sleep.
     */
    private static final int APP_POLL_SECONDS = 3;
    private static final int SERVICE_POLL_SECONDS = 1;

    /**
     * There is only one worker thread, so a newly submitted watcher waits until the cancelled one
     * has left its loop.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Future<Void> requestFuture;

    public ProgramStateRequester() {

    }

    public synchronized void stopRequesting() {
        // at once, also on the UI thread: handed on, it could cancel a request made after it
        LOG.trace("stopRequesting called");
        if (this.requestFuture != null && this.requestFuture.isDone() == false) {
            // cancel(true) interrupts the worker, so a watcher in Thread.sleep gets
            // InterruptedException and leaves its loop.
            this.requestFuture.cancel(true);
        }
    }


    public synchronized void requestForStart(
            @NotNull ProgramAPI program,
            @NotNull Runnable runInUiThread) {
        if(UINodeService.get().isUIThread()) {
            // The lambda calls this method again off the UI thread, where the else branch does the
            // work. The lock is released in between.
            UINodeService.get().runInBackground(() -> requestForStart(program, runInUiThread));
        } else {
            stopRequesting();
            LOG.trace("requestForStart called for '" + program.getName().stringValue() + "'");
            Callable<Void> task = createStartWatcher(program, runInUiThread);
            this.requestFuture = executor.submit(task);
        }
    }


    public synchronized void requestForTask(@Nullable ProgramAPI program, @NotNull Runnable runInUiThread) {
        if(UINodeService.get().isUIThread()) {
            UINodeService.get().runInBackground(() -> requestForTask(program, runInUiThread));
        } else {
            stopRequesting();

            LOG.trace("requestForTask called for '" + (program == null ? null : program.getName().stringValue()) + "'");
            // A null program only cancels the current watcher and starts none.
            if (program != null) {
                Callable<Void> task = createRepeatingTask(program, runInUiThread);
                this.requestFuture = executor.submit(task);
            }
        }
    }


    public synchronized void stop() {
        if(UINodeService.get().isUIThread()) {
            UINodeService.get().runInBackground(this::stop);
        } else {
            LOG.trace("stop called");
            // Interrupts any running watcher. Later submissions are rejected, so this object
            // cannot be reused after stop.
            this.executor.shutdownNow();
        }
    }


    @NotNull
    private Callable<Void> createStartWatcher(
            @NotNull ProgramAPI program,
            @NotNull Runnable runInUiThread) {
        if (program.isServiceInstallation()) {
            throw new IllegalStateException("implement me. Not important until now.");
        } else {
            return () -> {
                while (true) {
                    LOG.trace("check if application installation '" + program.getName().stringValue() + "' is running");
                    if (SingleInstanceManager.isSingleInstanceRunning(JdkFileBridge.toJdkPath(program.getInstallDir()))) {
                        LOG.trace("yes, application '" + program.getName().stringValue() + "' is running.");
                        UINodeService.get().runInUIThread(runInUiThread);
                        return null;
                    } else {
                        LOG.trace("no, application '" + program.getName().stringValue() + "' isn't running or is no SingleInstance application.");
                        // While the application is not running, the watcher sleeps 3 × 1000 = 3000
                        // ms and checks again.
                        Thread.sleep(APP_POLL_SECONDS * 1000);
                    }
                }
            };
        }
    }


    @NotNull
    private Callable<Void> createRepeatingTask(
            @NotNull ProgramAPI program,
            @NotNull Runnable runInUiThread) {
        return () -> {
            while (true) {
                // The callback runs here on the executor thread, once at once and again after
                // every sleep. A service installation sleeps 1 × 1000 = 1000 ms between calls, an
                // application 3000 ms.
                runInUiThread.run();
                Thread.sleep((program.isServiceInstallation() ? SERVICE_POLL_SECONDS : APP_POLL_SECONDS) * 1000);
            }
        };
    }
}
