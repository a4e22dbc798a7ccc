/*
 * Drives the UI flow that uninstalls a program through one static entry point. The flow refuses
 * with a styled error dialog while the program is running, either by its own flag or by a
 * single-instance lock on its install directory, or while an update for it is running. Otherwise
 * it asks for confirmation, optionally offering to delete the configuration, then runs
 * `UnInstallProgramTask` in the background behind a please-wait dialog. Success notifies the
 * caller with `PROGRAM_REMOVED` and shows an info dialog. Failure or cancellation of a service
 * starts a background status request for `STOPPED`.
 */
package com.calnolio.lnswmgr_ui._frame._uninstallprogramdialog;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramUpdateUICoordinator;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui._frame._uninstallprogramdialog._async.UnInstallProgramTask;
import com.calnolio.lnswmgr_ui._frame._util.ServiceStatusRequester;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.io.IOException;
import java.util.EnumSet;
import java.util.function.Consumer;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.control.CheckBox;
import ln.ui_visual.dialog.Dialog;
import ln.ui_visual.dialog.DialogFactory;
import ln.ui_x.optionpane.Answer;

import org.jetbrains.annotations.NotNull;

public final class UninstallProgramDialogConnector {

	/**
	 * Only static members are used; any attempt to instantiate throws.
	 */
	private UninstallProgramDialogConnector() {
		throw new UnsupportedOperationException("snh");
	}

	private final static UIText errorTitle = UIText.DE("Fehler");

	private final static UIText cancelledMessage = UIText.DE("Die Deinstallation wurde abgebrochen!");
	
	public static void uninstallProgram(@NotNull ProgramAPI p, @NotNull UIFrame parent, @NotNull Consumer<ProgramModifiedCallback.TYPE> c) {
		// Either signal alone is enough to block, so the lock check runs only when the program's
		// own flag reports not running.
		if (p.isRunning().isTrue() || isProgramInstanceRunning(p)) {
			Dialog errorDialog = DialogFactory.newErrorDialog(parent, errorTitle, cancelledMessage, //
					UITextBlock.textDE("Die Anwendung '%1' kann nicht deinstalliert werden, " //
							+ "solange die Anwendung läuft. Bitte schließen Sie die Anwendung " //
							+ "und versuchen Sie es erneut!") //
							.param("%1", p.getName()) //
							.build() //
			);//
			DialogStyler.applyStyling(errorDialog, SoftwareManagerStyleSheet::new);
			errorDialog.display();
			return;
		} //
		// Checked only after the running checks, so a running program gets the running message
		// even if an update is also in progress.
		if (ProgramUpdateUICoordinator.isProgramUpdateCurrentlyRunningFor(p)) {
			Dialog errorDialog = DialogFactory.newErrorDialog(parent, errorTitle, cancelledMessage, //
					UITextBlock.textDE("Die Anwendung '%1' kann nicht deinstalliert werden, " //
							+ "solange ein Update der Anwendung läuft.") //
							.param("%1", p.getName()) //
							.build() //
			);//
			DialogStyler.applyStyling(errorDialog, SoftwareManagerStyleSheet::new);

			errorDialog.display();
			return;
		} //

		// `%1` is the program name and `%2` the install directory; only the wording differs
		// between service and application.
		UITextBlock message = UITextBlock.iif(p.isServiceInstallation()) //
				.thenDE("Sind Sie sicher, dass Sie den Dienst '%1' deinstallieren wollen?\n" //
						+ "Das Verzeichnis '%2' wird dabei vollständig gelöscht!") //
				.otherwise("Sind Sie sicher, dass Sie die Anwendung '%1' deinstallieren wollen?\n" //
						+ "Das Verzeichnis '%2' wird dabei vollständig gelöscht!") //
				.param("%1", p.getName()) //
				.param("%2", Text.safeValueOf(p.getInstallDir().toString())) //
				.build();

		Dialog d = DialogFactory.newYesNoDialog(parent, UIText.iif(p.isServiceInstallation()) //
				.thenDE("Dienst deinstallieren") //
				.otherwise("Anwendung deinstallieren") //
				.build() //
				, Text.NIL, message); //
		DialogStyler.applyStyling(d, SoftwareManagerStyleSheet::new);
		
		// an extra check box
		CheckBox deleteConfig = new CheckBox( //
				Identifier.valueOf("deleteConfigCB") //
				, UIText.iif(p.isServiceInstallation()) //
						.thenDE("Soll die Dienstkonfiguration gelöscht werden?") //
						.otherwise("Soll die Anwendungskonfiguration gelöscht werden?") //
						.build());//

		// Starts unchecked; when there is no data folder the box is never shown, so it stays
		// `FALSE` and no configuration removal is requested.
		deleteConfig.propSelected().set(Bool.FALSE);
		//-- add if data folder exists
		if (p.existsDataFolder()) {
			d.addExtraUI(deleteConfig);
		} //

		// Any answer other than YES, including closing the dialog, returns without changes.
		Answer a = d.display();
		if (a != Answer.YES) {
			return;
		} //

		Bool removeConfig = deleteConfig.propSelected().get();

		UnInstallProgramTask deleteTask = new UnInstallProgramTask(parent, p, removeConfig.booleanValue());

		// The task is started before the wait dialog is displayed, and the wait dialog is given
		// the same task.
		UINodeService.get().runInBackground(deleteTask::runInBackground);
		
		DialogStyler.applyStyling(DialogFactory.newPleaseWaitDialog(parent, deleteTask), SoftwareManagerStyleSheet::new).display();

		// Read after the wait dialog closes. A state other than `SUCCEEDED`, `FAILED` or
		// `CANCELLED` produces no feedback at all.
		ObservableValue<?> result = deleteTask.getState();
		if (result.getValueAsObject() == BackgroundTask.State.SUCCEEDED) {
			// The caller is notified before the info dialog is shown.
			c.accept(ProgramModifiedCallback.TYPE.PROGRAM_REMOVED);
			Dialog infoDialog = DialogFactory.newInfoDialog(parent, UIText.DE("Information") //
					, UIText.iif(p.isServiceInstallation()) //
							.thenDE("Der Dienst wurde erfolgreich deinstalliert.") //
							.otherwise("Die Anwendung wurde erfolgreich deinstalliert.") //
							.build() //
					, Text.NIL);
			DialogStyler.applyStyling(infoDialog, SoftwareManagerStyleSheet::new);
			infoDialog.display();
		} else if (result.getValueAsObject() == BackgroundTask.State.FAILED || result.getValueAsObject() == BackgroundTask.State.CANCELLED) {
			if (p.isServiceInstallation()) {
				// Runs off the UI thread, and any exception from the status request is swallowed.
				UINodeService.get().runInBackground(() -> {
					try {
						// check status - must be STOPPED
						// do it in background - so we don't block the UI
						new ServiceStatusRequester().//
								requestStatus(p,EnumSet.of(ServiceState.STOPPED),5);
					}catch(Exception ex) {
						// failures are ignored
					}
				});
			} //
		}
	}

	private static boolean isProgramInstanceRunning(@NotNull ProgramAPI currentProgram) {
		try {
			// An `IOException` while checking the lock falls through to false, so it is treated as
			// not running.
			return SingleInstanceManager.isSingleInstanceRunning(JdkFileBridge.toJdkPath(currentProgram.getInstallDir()));
		} catch (IOException e) {
			// snh
		} //
		return false;
	}
}
