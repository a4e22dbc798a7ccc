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

public final class RenameProgramTask extends AbstractSWMBackgroundTask<Void>{

    @NotNull
    private final ProgramAPI program;

    @NotNull
    private final Name newName;

    @NotNull
    private Consumer<BackgroundTask.State> completionCallback = (state) -> { };


    public RenameProgramTask(@NotNull UIFrame parentFrame, @NotNull ProgramAPI program, @NotNull Name newName) {
        super(parentFrame, new SimpleNotNullProperty<>(Text.valueOf("Rename program")));
        this.program = program;
        this.newName = newName;
        registerCompletionListener();
    }

    private void registerCompletionListener() {
        getState().addChangeListener(new ValueChangeListener<BackgroundTask.State>() {
            @Override
            public void changed(@NotNull ObservableValue<BackgroundTask.State> property, @NotNull BackgroundTask.State oldValue, @NotNull BackgroundTask.State newValue) {
                switch (newValue){
                    case FAILED:
                    case CANCELLED:
                    case SUCCEEDED:
                        notifyCompletion(newValue);
                        getState().removeChangeListener(this);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void notifyCompletion(@NotNull BackgroundTask.State completionState){
        this.completionCallback.accept(completionState);
    }

    @NotNull
    public RenameProgramTask whenComplete(@NotNull Consumer<BackgroundTask.State> completionCallback){
        this.completionCallback = completionCallback;
        return this;
    }

    @Override
    protected Void execute() throws KickStarterException {
        SoftwareManagerCore.getFacade().renameProgram(program.getName(), newName);
        return null;
    }

    @NotNull
    @Override
    public Name getTaskName() {
        return Name.valueOf("Rename " + program.getName().stringValue());
    }

    @NotNull
    @Override
    protected UIText getErrorHeader() {
        return UIText.DE("Die Anwendung konnte nicht umbenannt werden!");
    }

    @NotNull
    @Override
    protected Logger getLogger() {
        return LogManager.getLogger(RenameProgramTask.class);
    }
}
