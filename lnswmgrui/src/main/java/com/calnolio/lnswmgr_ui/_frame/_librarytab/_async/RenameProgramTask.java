/*
 * Renames a program as a background task and passes the way the task ended to one callback that
 * the caller supplies. The constructor registers a state listener before the task can change
 * state. When the state reaches CANCELLED, SUCCEEDED or FAILED, the listener hands that state to
 * the callback set through whenComplete and then unregisters itself. execute asks the core facade
 * to rename the program from its current name to the new one.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;

import java.util.function.Consumer;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A long-running task that triggers the renaming of a program and
 * handles success and error feedback.
 *
 */
public final class RenameProgramTask extends AbstractSWMBackgroundTask<Void> {

	// ##########
	// # FIELDS #
	// ##########

	@NotNull
	private final ProgramAPI program;
	@NotNull
	private final Name newName;

	@NotNull
	private Consumer<BackgroundTask.State> completionCallback = x -> {};

	// ################
	// # CONSTRUCTORS #
	// ################

	public RenameProgramTask (	@NotNull final UIFrame uiFrame,
								@NotNull final ProgramAPI program,
								@NotNull final Name newName) {
		super(uiFrame, new SimpleNotNullProperty<>(Text.valueOf("Rename program")));
		this.program = program;
		this.newName = newName;
		observeCompletion();
	}

	private void observeCompletion () {
		getState().addChangeListener(new ValueChangeListener<BackgroundTask.State>() {
			@Override
			public void changed (	final ObservableValue<BackgroundTask.State> observable,
									final BackgroundTask.State oldValue,
									final BackgroundTask.State newValue) {
				// Any other state is ignored. Only the first terminal state reaches the callback,
				// because the listener is removed right after.
				switch (newValue) {
					case CANCELLED:
					case SUCCEEDED:
					case FAILED:
						notifyCompletion(newValue);
						// the task has ended, so this listener is no longer needed
						getState().removeChangeListener(this);
						break;
				}
			}
		});
	}

	private void notifyCompletion (@NotNull final BackgroundTask.State state) {
		completionCallback.accept(state);
	}

	@NotNull
	public RenameProgramTask whenComplete (@NotNull final Consumer<BackgroundTask.State> callback) {
		// Replaces any earlier callback, so only the last one set fires. It must be set before the
		// task ends, since the listener is gone once a terminal state has been seen. Returns this
		// for chaining.
		completionCallback = callback;
		return this;
	}

	// ###########
	// # METHODS #
	// ###########

	@Override
	protected Void execute () throws KickStarterException {
		SoftwareManagerCore.getFacade().renameProgram(program.getName(), newName);
		return null;
	}

	@NotNull
	@Override
	public Name getTaskName () {
		// For example, a program named "Foo" gives the task name "Rename Foo".
		return Name.valueOf("Rename " + program.getName().stringValue());
	}

	@NotNull
	@Override
	protected UIText getErrorHeader () {
		return UIText.DE("Die Anwendung konnte nicht umbenannt werden!");
	}

	@NotNull
	@Override
	protected Logger getLogger () {
		return LogManager.getLogger(RenameProgramTask.class);
	}

}
