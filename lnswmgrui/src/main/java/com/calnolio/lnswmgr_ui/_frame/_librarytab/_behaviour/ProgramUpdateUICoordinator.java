/*
 * Runs one update attempt for one program from a background thread, and drives the program view's
 * start button and update layout as it goes. start checks the program type, the running state and
 * a static set of programs in flight. runUpdate then asks the update handler whether a newer
 * version exists, and runs a background search task when the answer is unknown. When a version
 * exists, a static slot guarded by a read-write lock admits one updating program at a time across
 * all coordinators. performUpdate then builds an UpdateProgramTask on the UI thread, runs it, and
 * maps its final state to an UpdateResult.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import static com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonState.START;
import static com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonUsability.DISABLE;
import static com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonUsability.ENABLE;

import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_core.update.UpdateHandler.NewVersionAvailable;
import com.calnolio.lnswmgr_ui._application.ProgressWriteAccess;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.UpdateUIVisibility;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.SearchForNewVersionTask;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.UpdateProgramTask;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_ui_shared.progress.UIDownloadStatusListener;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramType;

import java.net.ConnectException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.DialogFactory;
import ln.ui_visual.dialog.SimpleDialog;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * Coordinates the UI for the update of a package: Check for update, show dialog, reflect changes for UI
 */
public final class ProgramUpdateUICoordinator {

	/**
	 * The lock is static, so it and currentlyUpdatingProgram are shared by every coordinator;
	 * isProgramUpdateCurrentlyRunningFor reads under it, while runUpdate and clearCurrentUpdate
	 * write under it.
	 */
	private static final ReadWriteLock updateLock = new ReentrantReadWriteLock();
	// => Lock for thread safe access to currently Updating Program
	private static ProgramAPI currentlyUpdatingProgram = null;
	// => Currently updating program or null if no active update
	// the set of programs with currently active update.
	private static final CopyOnWriteArraySet<ProgramAPI> activePrograms = new CopyOnWriteArraySet<>();

	/**
	 * Returns true only while the given program holds the shared slot, which runUpdate claims only
	 * after a new version is known to exist; a program that is still searching, or that was
	 * rejected, reports false. The comparison uses equals, so an equal ProgramAPI instance also
	 * counts.
	 */
	public static boolean isProgramUpdateCurrentlyRunningFor(final @NotNull ProgramAPI pProgram) {
		updateLock.readLock().lock(); // ~~> lock for reading
		try {
			return pProgram.equals(currentlyUpdatingProgram);
		} finally {
			updateLock.readLock().unlock(); // ~~> unlock
		}
	}

	/**
	 * Moves only from IDLE to RUNNING to DONE, so each instance can be started at most once and a
	 * new coordinator is needed for every update attempt.
	 */
	private final AtomicReference<UpdateCoordinatorState> state = new AtomicReference<>(UpdateCoordinatorState.IDLE);
	private final ProgramAPI program;
	private final ModifiableProgramView programView;
	private final ProgressWriteAccess progressAccess;
	private final UpdateHandler updateHandler;

	public ProgramUpdateUICoordinator(final @NotNull ProgramAPI pProgram,
									  final @NotNull ModifiableProgramView pProgramView,
									  final @NotNull ProgressWriteAccess pProgressAccess,
									  final @NotNull UpdateHandler pUpdateHandler) {
		program = pProgram;
		programView = pProgramView;
		progressAccess = pProgressAccess;
		updateHandler = pUpdateHandler;
	}

	/**
	 * Must be invoked on background thread.
	 */
	@NotNull
	public UpdateResult start() {
		ThreadAssertion.assertBackgroundThread();
		// The compare-and-set makes a repeated or concurrent call on the same instance throw
		// IllegalStateException instead of running two updates from one coordinator.
		if (!state.compareAndSet(UpdateCoordinatorState.IDLE, UpdateCoordinatorState.RUNNING)) {
			throw new IllegalStateException("snh: state must be idle to run!");
		}
		ProgramType programType = program.getProgramType();
		UpdateResult result;
		// Only ONLINE and OFFLINE_UPDATABLE_DIRECT programs are updatable; any other type returns
		// OFFLINE_PROGRAM without touching the view.
		if (programType != ProgramType.ONLINE && programType != ProgramType.OFFLINE_UPDATABLE_DIRECT) {
			result = UpdateResult.OFFLINE_PROGRAM;
		} else if (program.isRunning().isTrue() && programType == ProgramType.ONLINE) {
			result = UpdateResult.FAILED;
		} else if (!activePrograms.add(program)) {
			result = UpdateResult.FAILED;
		} else {
			try {
				result = runUpdate();
			} finally {
				activePrograms.remove(program);
				clearCurrentUpdate();
			}
		}
		// Reached on every normal return; if runUpdate throws, the state stays RUNNING and the
		// exception propagates to the caller.
		if (!state.compareAndSet(UpdateCoordinatorState.RUNNING, UpdateCoordinatorState.DONE)) {
			throw new IllegalStateException("snh: state must be running for done!");
		}
		return result;
	}

	/**
	 * Compares by reference rather than equals, so only this coordinator's own program instance is
	 * cleared and a slot held by another program is left alone.
	 */
	private void clearCurrentUpdate() {
		updateLock.writeLock().lock(); // ~~> lock for writing
		try {
			if (currentlyUpdatingProgram == program) {
				// remove from currently updating programs
				currentlyUpdatingProgram = null;
			}
		} finally {
			updateLock.writeLock().unlock(); // ~~> unlock
		}
	}

	/**
	 * Must be invoked on background thread.
	 * 
	 * @return <b>Not null</b>
	 */
	@NotNull
	private UpdateResult runUpdate() {
		//- start:
		logMessage(Level.TRACE, "start update program '" + program.getName().stringValue() + "'");
		// Disables the start button while the check runs; each return below re-enables it through
		// changeUI with ENABLE.
		programView.changeUI(START, DISABLE, UpdateUIVisibility.NORMAL);
		//- check if new version available:
		UIFrame frame = programView.getUIFrame();
		// The handler may already know the answer; only UNKNOWN triggers the search through
		// searchForNewVersion.
		NewVersionAvailable newVersionAvailable = updateHandler.newVersionAvailable();
		if (newVersionAvailable == NewVersionAvailable.UNKNOWN) {
			try {
				if (searchForNewVersion() == true) {
					newVersionAvailable = NewVersionAvailable.YES;
				} else {
					newVersionAvailable = NewVersionAvailable.NO;
				}
			} catch (Exception ex) {
				// no dialog if the server could not be reached
				if (!(ex.getCause() instanceof ConnectException)) {
					// A ConnectException cause means the server was unreachable, and that case is
					// only logged; any other failure also shows an error dialog. Both cases end in
					// FAILED.
					ExceptionDialogUtil.show(frame, () -> ex, UIText.DE("Fehler"),
							UIText.DE("Bei der Verbindung mit dem Server ist ein Fehler aufgetreten!"));
				}
				programView.changeUI(START, ENABLE, UpdateUIVisibility.NORMAL);
				logMessage(Level.ERROR, "update program '" + program.getName().stringValue() + "' failed: " + ex);
				return UpdateResult.FAILED;
			}
		}
		if (newVersionAvailable == NewVersionAvailable.YES) {
			//- there is a newer version:
			logMessage(Level.TRACE, "new version for program '" + program.getName().stringValue() + "' available.");
			//- mark as currently updating or show infodialog:
			updateLock.writeLock().lock(); // ~~> lock for writing
			// Holding the write lock makes checking and claiming the shared slot one atomic step,
			// so two coordinators cannot both claim it. The dialogs are only queued for the UI
			// thread while the lock is held.
			try {
				if (program.equals(currentlyUpdatingProgram)) {
					UINodeService.get().runInUIThread(() ->
							((SimpleDialog) DialogStyler.applyStyling(DialogFactory.newInfoDialog(frame,
									UIText.DE("Information"),
									UIText.DE("Bei der Aktualisierung ist ein Fehler aufgetreten!"),
									UIText.DE("Die Anwendung wird bereits aktualisiert.")),
									SoftwareManagerStyleSheet::new)).display());
					logMessage(Level.INFO, "Program '" + program.getName().stringValue() + "' is already updating!");
					programView.changeUI(START, ENABLE, UpdateUIVisibility.NORMAL);
					return UpdateResult.FAILED;
				} else if (currentlyUpdatingProgram != null) {
					UINodeService.get().runInUIThread(() ->
							((SimpleDialog) DialogStyler.applyStyling(DialogFactory.newInfoDialog(frame,
									UIText.DE("Information"),
									UIText.DE("Bei der Aktualisierung ist ein Fehler aufgetreten!"),
									UIText.DE("Eine andere Anwendung wird bereits aktualisiert.")),
									SoftwareManagerStyleSheet::new))
									.display());
					logMessage(Level.INFO, "Can't update program '" + program.getName().stringValue() + "' because another program is being updated.");
					programView.changeUI(START, ENABLE, UpdateUIVisibility.NORMAL);
					return UpdateResult.FAILED;
				} else {
					currentlyUpdatingProgram = program;
				}
			} finally {
				updateLock.writeLock().unlock(); // ~~> unlock
			}
			//- run the update:
			UpdateResult result;
			// Switches the view to its in-progress layout before the task exists; performUpdate
			// then registers the task with the view.
			programView.changeUI(START, DISABLE, UpdateUIVisibility.UPDATE_IN_PROGRESS);
			result = performUpdate();
			// CANCELED falls through to FAILED, so both only restore the normal view; only
			// SUCCEEDED also refreshes the version label.
			switch (result) {
				case SUCCEEDED:
					// show new version number
					programView.changeUI(START, ENABLE, UpdateUIVisibility.NORMAL);
					programView.updateVersionLabelText();
					break;
				case CANCELED:
					//user has canceled
				case FAILED:
					programView.changeUI(START, ENABLE, UpdateUIVisibility.NORMAL);
					break;
				default:
					throw new UnsupportedOperationException("snh");
			}
			logMessage(Level.TRACE, "program '" + program.getName().stringValue() + "' updated with state " + result + ".");
			return result;
		} else {
			programView.changeUI(START, ENABLE, UpdateUIVisibility.NORMAL);
			logMessage(Level.TRACE, "no update available for program '" + program.getName().stringValue() + "'.");
			return UpdateResult.NO_UPDATE_AVAILABLE;
		}
	}

	/**
	 * Creates the search task on the UI thread and blocks on get() until it exists, then runs it
	 * and blocks again in getValueOrWait. A null value is treated as failure: the task's throwable
	 * is cast to Exception and rethrown, so the catch in runUpdate handles it.
	 */
	private boolean searchForNewVersion() throws Exception {
		//- search for update
		SearchForNewVersionTask threadBackgroundSearch = UINodeService.get().callInUIThread(() -> new SearchForNewVersionTask(programView.getUIFrame(), program)).get();
		threadBackgroundSearch.runInBackground();
		Bool bool = threadBackgroundSearch.getValueOrWait();
		if (bool == null) {
			throw (Exception) threadBackgroundSearch.getThrowable();
		} else {
			return bool.booleanValue();
		}
	}

	/**
	 * Must be invoked on background thread.
	 * 
	 * @return <b>Not null</b>
	 */
	@NotNull
	private UpdateResult performUpdate() {
		// Any exception from creating the task, waiting for it or switching on its state is caught
		// here. It is logged with its stack trace and shown in a dialog naming the program, and
		// the method returns FAILED, so runUpdate always receives a result.
		try {
			//- create task on UI-thread:
			UpdateProgramTask progressTask = UINodeService.get().callInUIThread(() -> {
				//- create task and add status listener
				UpdateProgramTask task = new UpdateProgramTask(programView.getUIFrame(), program, progressAccess, updateHandler);
				ProgressSequence progressSequence = progressAccess.getProgressSequence();
				assert progressSequence != null : "progress sequence is null!";
				// The listener feeds download progress into the shared progress sequence; it is
				// installed before the task runs and detached again once the task's state has been
				// read.
				@SuppressWarnings("NullableProblems") @NotNull UIDownloadStatusListener listener = new UIDownloadStatusListener(DeveloperOptions.UPDATE_DELAY.isEnabled(), progressSequence);
				progressAccess.setDownloadStatusListener(listener);
				// register the task with the view
				programView.setUpdateTask(task);
				return task;
			}).get();
			//- update progress seq:
			ProgressSequence progressSequence = progressAccess.getProgressSequence();
			assert progressSequence != null : "progress sequence is null!";
			// Binding the task to the progress sequence before runInBackground lets the progress
			// display follow it from the start.
			progressSequence.setBackgroundTask(progressTask);
			progressTask.runInBackground();
			// The switch below maps SUCCEEDED, CANCELLED and FAILED to results and throws on any
			// other state; the catch then turns that into FAILED.
			BackgroundTask.State state = progressTask.getStateForBackgroundThread().getValueAsObject();
			// detach the download status listener again
			UINodeService.get().runInUIThread(() -> progressAccess.setDownloadStatusListener(null));
			assert state != null : "Task with no result is bad.";
			switch (state) {
				case SUCCEEDED:
					return UpdateResult.SUCCEEDED;
				case CANCELLED:
					return UpdateResult.CANCELED;
				case FAILED:
					return UpdateResult.FAILED;
				default:
					throw new UnsupportedOperationException("snh: unsupported task state: " + state);
			}
		} catch (Exception ex) {
			logMessageWithCause(Level.ERROR, "unknown error occurred during background task: ", ex);
			ExceptionDialogUtil.show(programView.getUIFrame(), () -> ex, UIText.DE("Fehler"),
					UIText.textDE("Die Aktualisierung der Anwendung '%1' ist fehlgeschlagen!").param("%1", program.getName()).build());
			return UpdateResult.FAILED;
		}
	}

	/**
	 * Fetches the logger from LogManager on each call instead of holding it in a field; the
	 * callers build the message, including the program name.
	 */
	private void logMessage(final @NotNull Level pLevel, final @NotNull String pMessage) {
		LogManager.getLogger(ProgramUpdateUICoordinator.class).log(pLevel, pMessage);
	}

	private void logMessageWithCause(final @NotNull Level pLevel, final @NotNull String pMessage, final @NotNull Exception pException) {
		LogManager.getLogger(ProgramUpdateUICoordinator.class).log(pLevel, pMessage, pException);
	}

	/**
	 * Lifecycle of one coordinator instance; only start advances it.
	 */
	private enum UpdateCoordinatorState {
		IDLE,
		RUNNING,
		DONE
	}

	/**
	 * Returned by start: OFFLINE_PROGRAM comes from the type check, NO_UPDATE_AVAILABLE when no
	 * newer version is found, and SUCCEEDED, CANCELED or FAILED from the update run or from an
	 * early rejection.
	 */
	public enum UpdateResult {
		SUCCEEDED,
		CANCELED,
		FAILED,
		NO_UPDATE_AVAILABLE, OFFLINE_PROGRAM,
		/**
		 * Update was not wanted.
		 */
		NO_UPDATE_WANTED
	}

}
