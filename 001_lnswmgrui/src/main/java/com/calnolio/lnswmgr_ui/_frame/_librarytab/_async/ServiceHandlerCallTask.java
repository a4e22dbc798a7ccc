package com.calnolio.lnswmgr_ui._frame._librarytab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class ServiceHandlerCallTask extends AbstractSWMBackgroundTask<Void> {

    private final ServiceHandlerCall handler;
    private final String taskName;
    private final UIText errorText;

    public ServiceHandlerCallTask(
            @NotNull UIFrame parentFrame,
            @NotNull ServiceHandlerCall handler,
            @NotNull String taskName,
            @NotNull UIText bgText,
            @NotNull UIText errorText) {
        super(parentFrame, AbstractUIBackgroundTask.Abortable.OFF, AbstractUIBackgroundTask.Progress.INFINITY, 0, new SimpleNotNullProperty<>(bgText));
        this.handler = handler;
        this.taskName = taskName;
        this.errorText = errorText;
    }

    @Override
    protected Void execute() throws KickStarterException {
        try{
            this.handler.call();
        } catch (ServiceUpdateException e){
            throw KickStarterException.fromServiceUpdateException(e);
        } catch (Exception e){
            getLogger().error("Can't execute service handler operation " + this.handler, e);
        }
        return null;
    }

    @NotNull
    @Override
    public Name getTaskName() {
        return Name.safeValueOf(this.taskName);
    }

    @NotNull
    @Override
    protected UIText getErrorTitle() {
        return this.errorText;
    }

    @NotNull
    @Override
    protected Logger getLogger() {
        return LogManager.getLogger(ServiceHandlerCallTask.class);
    }


    public interface ServiceHandlerCall{
        public void call() throws KickStarterException, ServiceUpdateException;
    }
}
