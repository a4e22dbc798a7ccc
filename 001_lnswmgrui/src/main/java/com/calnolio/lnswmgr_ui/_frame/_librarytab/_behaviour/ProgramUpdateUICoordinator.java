package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_ui._application.ProgressWriteAccess;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonState;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonUsability;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.SearchForNewVersionTask;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.UpdateProgramTask;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_ui_shared.progress.UIDownloadStatusListener;
import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramType;

import java.net.ConnectException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.DialogFactory;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

public final class ProgramUpdateUICoordinator {

	public enum UpdateResult {
		SUCCEEDED,
		CANCELED,
		FAILED,
		NO_UPDATE_AVAILABLE,
		OFFLINE_PROGRAM,
		NO_UPDATE_WANTED,
	}
	private enum UpdateState { IDLE, RUNNING, DONE }

	private final ProgramAPI program;
	private final ModifiableProgramView view;
	private final ProgressWriteAccess progressAccess;
	private final UpdateHandler updateHandler;

	private final AtomicReference<UpdateState> state = new AtomicReference<>(UpdateState.IDLE);

	private static final ReadWriteLock updateLock = new ReentrantReadWriteLock();
	private static ProgramAPI activeUpdateProgram = null;
	private static final CopyOnWriteArraySet<ProgramAPI> programsBeingUpdated = new CopyOnWriteArraySet<>();
	
	/**
	 * 
	 * @param program - <b>Not null</b>
	 * @param view - <b>Not null</b>
	 * @param progressAccess - <b>Not null</b>
	 */
	public ProgramUpdateUICoordinator(@NotNull ProgramAPI program, @NotNull ModifiableProgramView view, @NotNull ProgressWriteAccess progressAccess, @NotNull UpdateHandler updateHandler) {
		this.program = program;
		this.view = view;
		this.progressAccess = progressAccess;
		this.updateHandler = updateHandler;
	}
	
	/**
	 * Must be invoked on background thread.
	 */
	@NotNull
	public UpdateResult start() {
		ThreadAssertion.assertBackgroundThread();
		if(!state.compareAndSet(UpdateState.IDLE, UpdateState.RUNNING)) {
			throw new IllegalStateException("snh: state must be idle to run!");
		}
		
		ProgramType programType = program.getProgramType();
		UpdateResult result;
		if(programType != ProgramType.ONLINE && programType != ProgramType.OFFLINE_UPDATABLE_DIRECT) {
			result = UpdateResult.OFFLINE_PROGRAM;
		} else if(program.isRunning().isTrue()) {
			result = UpdateResult.FAILED;
		} else if(!programsBeingUpdated.contains(program)) { 
			try {
				programsBeingUpdated.add(program);
				result = performUpdate();
				programsBeingUpdated.remove(program);
			} finally {
				clearActiveUpdate();
			}
		} else {
			result = UpdateResult.FAILED;
		}
		if(!state.compareAndSet(UpdateState.RUNNING, UpdateState.DONE)) {
			throw new IllegalStateException("snh: state must be running for done!");
		}
		return result;
	}
	
	private void clearActiveUpdate() {
		updateLock.writeLock().lock();
		try {
			if(activeUpdateProgram == program) {
				activeUpdateProgram = null;
			}
		} finally {
			updateLock.writeLock().unlock();
		}
	}
	
	/**
	 * Must be invoked on background thread.
	 * 
	 * @return <b>Not null</b>
	 */
	@NotNull
	private UpdateResult performUpdate() {
		log2(Level.TRACE, "start update program '" + program.getName().stringValue() + "'");
		view.changeUI(StartButtonState.START, StartButtonUsability.DISABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);

		UIFrame uiFrame = view.getUIFrame();

		UpdateHandler.NewVersionAvailable searchResult = updateHandler.newVersionAvailable();
		if(searchResult == UpdateHandler.NewVersionAvailable.UNKNOWN) {
			try {
				searchResult = searchForNewVersion() ? UpdateHandler.NewVersionAvailable.YES : UpdateHandler.NewVersionAvailable.NO;
			} catch(Exception e) {
				if (!(e.getCause() instanceof ConnectException)) {
					ExceptionDialogUtil.show(uiFrame, () -> e, UIText.DE("Fehler"), UIText.DE("Bei der Verbindung mit dem Server ist ein Fehler aufgetreten!"));
				}
				view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);
				log2(Level.ERROR, "update program '" + program.getName().stringValue() + "' failed: " + e);
				return UpdateResult.FAILED;
			}
		}

		if(searchResult == UpdateHandler.NewVersionAvailable.YES) {
			log2(Level.TRACE, "new version for program '" + program.getName().stringValue() + "' available.");
			// update program here
			updateLock.writeLock().lock();
			try {
				if(program.equals(activeUpdateProgram)) {
					UINodeService.get().runInUIThread(() -> DialogFactory.newInfoDialog(uiFrame, (Data) UIText.DE("Information"), (Data) UIText.DE("Bei der Aktualisierung ist ein Fehler aufgetreten!"), (Data) UIText.DE("Die Anwendung wird bereits aktualisiert.")).display());
					log2(Level.INFO, "Program '" + program.getName().stringValue() + "' is already updating!");
					view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);
					return UpdateResult.FAILED;
				}
				if(activeUpdateProgram != null) {
					UINodeService.get().runInUIThread(() -> DialogFactory.newInfoDialog(uiFrame, (Data) UIText.DE("Information"), (Data) UIText.DE("Bei der Aktualisierung ist ein Fehler aufgetreten!"), (Data) UIText.DE("Eine andere Anwendung wird bereits aktualisiert.")).display());
					log2(Level.INFO, "Can't update program '" + program.getName().stringValue() + "' because another program is being updated.");
					view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);
					return UpdateResult.FAILED;
				}
				activeUpdateProgram = program;
			} finally {
				updateLock.writeLock().unlock();
			}
			
			view.changeUI(StartButtonState.START, StartButtonUsability.DISABLE, ModifiableProgramView.UpdateUIVisibility.UPDATE_IN_PROGRESS);
			UpdateResult result = runUpdateTask();
			switch (result) {
				case SUCCEEDED:
					view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);
					view.updateVersionLabelText();
					break;
				case CANCELED:
				case FAILED:
					view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);
					break;
				default:
					throw new UnsupportedOperationException("snh");
			}
			log2(Level.TRACE, "program '" + program.getName().stringValue() + "' updated with state " + result + ".");
			return result;
		} else {
			view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE, ModifiableProgramView.UpdateUIVisibility.NORMAL);
			log2(Level.TRACE, "no update available for program '" + program.getName().stringValue() + "'.");
			return UpdateResult.NO_UPDATE_AVAILABLE;
		}
	}
	
	private boolean searchForNewVersion() throws Exception {
		Future<SearchForNewVersionTask> taskFuture = UINodeService.get().callInUIThread(() -> new SearchForNewVersionTask(view.getUIFrame(), program));
		SearchForNewVersionTask task = taskFuture.get();
		
		task.runInBackground();

		Bool result = task.getValueOrWait();
		if(result == null) {
			throw (Exception) task.getThrowable();
		} else {
			return result.booleanValue();
		}
	}
	
	/**
	 * Must be invoked on background thread.
	 * 
	 * @return <b>Not null</b>
	 */
	@NotNull
	private UpdateResult runUpdateTask() {
		try {
			Future<UpdateProgramTask> taskFuture = UINodeService.get().callInUIThread(() -> {
				UpdateProgramTask task = new UpdateProgramTask(view.getUIFrame(), program, progressAccess, updateHandler);

				ProgressSequence seq =  progressAccess.getProgressSequence();
				assert seq != null : "progress sequence is null!";
				UIDownloadStatusListener listener = new UIDownloadStatusListener(DeveloperOptions.UPDATE_DELAY.isEnabled(), seq);
				progressAccess.setDownloadStatusListener(listener);

				// register the task with the view
				view.setUpdateTask(task);

				return task;
			});
			UpdateProgramTask task = taskFuture.get();
			ProgressSequence seq =  progressAccess.getProgressSequence();
			assert seq != null : "progress sequence is null!";
			seq.setBackgroundTask(task);

			task.runInBackground();

			BackgroundTask.State result = task.getStateForBackgroundThread().getValueAsObject();

			// detach the download status listener again
			UINodeService.get().runInUIThread(() -> progressAccess.setDownloadStatusListener(null));
			
			assert result != null : "Task with no result is bad.";
			
			switch(result) {
				case SUCCEEDED:
					return UpdateResult.SUCCEEDED;
				case CANCELLED:
					return UpdateResult.CANCELED;
				case FAILED:
					return UpdateResult.FAILED;
				default:
					throw new UnsupportedOperationException("snh: unsupported task state: " + result);
			}
		} catch(Exception e) {
			log2WithException(Level.ERROR, "unknown error occurred during background task: ", e);
			
			ExceptionDialogUtil.show(view.getUIFrame(), () -> e, UIText.DE("Fehler"), 
				UIText.textDE("Die Aktualisierung der Anwendung '%1' ist fehlgeschlagen!")
					.param("%1", (Data) program.getName()).build()
			);
			return UpdateResult.FAILED;
		}
	}
	
	private void log2(@NotNull Level level, @NotNull String msg) {
		LogManager.getLogger(ProgramUpdateUICoordinator.class).log(level, msg);
	}
	
	private void log2WithException(@NotNull Level level, @NotNull String msg, @NotNull Exception e) {
		LogManager.getLogger(ProgramUpdateUICoordinator.class).log(level, msg, e);
	}

	public static boolean isProgramUpdateCurrentlyRunningFor(@NotNull ProgramAPI program) {
		updateLock.readLock().lock();
		try {
			return program.equals(activeUpdateProgram);
		} finally {
			updateLock.readLock().unlock();
		}
	}
	
}
