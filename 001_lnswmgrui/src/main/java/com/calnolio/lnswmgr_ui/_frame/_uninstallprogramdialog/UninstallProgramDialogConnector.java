package com.calnolio.lnswmgr_ui._frame._uninstallprogramdialog;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramUpdateUICoordinator;
import com.calnolio.lnswmgr_ui._frame._uninstallprogramdialog._async.UnInstallProgramTask;
import com.calnolio.lnswmgr_ui._frame._util.ServiceStatusRequester;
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

//- a UI connector connects between UI and Model
public final class UninstallProgramDialogConnector {
    
    //==================================================================================================================
    // consts
    
    private static final UIText ERROR_TITLE                             = UIText.DE("Fehler");
    private static final UIText ABORTED_MESSAGE                         = UIText.DE("Die Deinstallation wurde abgebrochen!");
    
    
    //==================================================================================================================
    // c'tor
    
    //- unneeded
    private UninstallProgramDialogConnector() {
        throw new UnsupportedOperationException("snh");
    }
    
    
    //==================================================================================================================
    
    //- action
    public static void uninstallProgram(final @NotNull ProgramAPI programAPI, final @NotNull UIFrame frame, @NotNull final Consumer<ProgramModifiedCallback.TYPE> callback) {
        if (programAPI.isRunning().isTrue() || isInstallationRunning(programAPI)) {
            DialogFactory.newErrorDialog(frame, ERROR_TITLE, ABORTED_MESSAGE, UITextBlock.textDE("Die Anwendung '%1' kann nicht deinstalliert werden, solange die Anwendung läuft. Bitte schließen Sie die Anwendung und versuchen Sie es erneut!").param("%1", programAPI.getName()).build()).display();
            return;
        }
        if (ProgramUpdateUICoordinator.isProgramUpdateCurrentlyRunningFor(programAPI)) {
            DialogFactory.newErrorDialog(frame, ERROR_TITLE, ABORTED_MESSAGE, UITextBlock.textDE("Die Anwendung '%1' kann nicht deinstalliert werden, solange ein Update der Anwendung läuft.").param("%1", programAPI.getName()).build()).display();
            return;
        }
        
        final UIText dialogTitle  = UIText.iif(programAPI.isServiceInstallation())
                .thenDE("Dienst deinstallieren").otherwise("Anwendung deinstallieren").build();
        final UITextBlock message = (UITextBlock)UITextBlock.iif(programAPI.isServiceInstallation()).thenDE("Sind Sie sicher, dass Sie den Dienst '%1' deinstallieren wollen?\nDas Verzeichnis '%2' wird dabei vollständig gelöscht!").otherwise("Sind Sie sicher, dass Sie die Anwendung '%1' deinstallieren wollen?\nDas Verzeichnis '%2' wird dabei vollständig gelöscht!")
                .param("%1", programAPI.getName()).param("%2", Text.safeValueOf(programAPI.getInstallDir().toString())).build();

        final Dialog dialog = DialogFactory.newYesNoDialog(frame, dialogTitle, Text.NIL, message);
        // an extra check box
        final CheckBox cb = new CheckBox(Identifier.valueOf("deleteConfigCB"), UIText.iif(programAPI.isServiceInstallation()).thenDE("Soll die Dienstkonfiguration gelöscht werden?").otherwise("Soll die Anwendungskonfiguration gelöscht werden?").build());
        cb.propSelected().set(Bool.FALSE);
        //-- add if data folder exists
        if (programAPI.existsDataFolder()) {
            dialog.addExtraUI(cb);
        }
        
        final Answer answer = dialog.display();
        if (answer != Answer.YES) {
            return;
        }
        
        final boolean deleteDataFolder = cb.propSelected().get().booleanValue();
        final UnInstallProgramTask unInstallProgramTask = new UnInstallProgramTask(frame, programAPI, deleteDataFolder);
        UINodeService.get().runInBackground(unInstallProgramTask::runInBackground);
        DialogFactory.newPleaseWaitDialog(frame, unInstallProgramTask).display();
        final ObservableValue<BackgroundTask.State> stateProperty = unInstallProgramTask.getState();
        if (stateProperty.getValueAsObject() == BackgroundTask.State.SUCCEEDED) {
            callback.accept(ProgramModifiedCallback.TYPE.PROGRAM_REMOVED);
            DialogFactory.newInfoDialog(frame, UIText.DE("Information"), UIText.iif(programAPI.isServiceInstallation()) .thenDE("Der Dienst wurde erfolgreich deinstalliert.") .otherwise("Die Anwendung wurde erfolgreich deinstalliert.").build(), Text.NIL).display();
            
        } else if (stateProperty.getValueAsObject() == BackgroundTask.State.FAILED || stateProperty.getValueAsObject() == BackgroundTask.State.CANCELLED) {
            if (programAPI.isServiceInstallation()) {
                UINodeService.get().runInBackground(() -> {
                    try {
                        new ServiceStatusRequester().requestStatus(programAPI, EnumSet.of(ServiceState.STOPPED), 5);
                    } catch (@SuppressWarnings("unused") final Exception e) {
                        //- ignored
                    }
                });
            }
        }
    }
    
    private static boolean isInstallationRunning(@NotNull final ProgramAPI programAPI) {
        try {
            return SingleInstanceManager.isSingleInstanceRunning(JdkFileBridge.toJdkPath(programAPI.getInstallDir()));
        } catch (final IOException ignored) {
            //- if something went wrong with check, just return as if not running and continue for uninstall
            return false;
        }
    }
}
