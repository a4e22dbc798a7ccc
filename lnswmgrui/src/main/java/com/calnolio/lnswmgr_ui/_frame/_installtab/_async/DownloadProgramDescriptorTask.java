package com.calnolio.lnswmgr_ui._frame._installtab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Loads the descriptor of a program.
 */
public final class DownloadProgramDescriptorTask extends AbstractSWMBackgroundTask<NewProgramDescriptor> {

    /**
     * Atomic, shared flag; while it is false, the task loads nothing and its exceptions are silent.
     */
    @NotNull
    private final AtomicBoolean activeFlag;

    /**
     * The id of the program.
     */
    @NotNull
    private final String programId;

    /**
     * The URL to load the descriptor from.
     */
    @NotNull
    private final URL descriptorUrl;

    /**
     * The version of the program.
     */
    @NotNull
    private final String programVersion;

    /**
     * Creates a new DownloadProgramDescriptorTask.
     *
     * @param frame             the frame.
     * @param activeFlag        shared atomic flag; while false, nothing is loaded and exceptions are suppressed.
     * @param programId         the id of the program.
     * @param descriptorUrl     the url to load the descriptor from.
     * @param programVersion    the version of the program.
     */
    public DownloadProgramDescriptorTask(@NotNull final UIFrame frame,
                                         @NotNull final AtomicBoolean activeFlag,
                                         @NotNull final String programId,
                                         @NotNull final URL descriptorUrl,
                                         @NotNull final String programVersion
    ) {
        // Not abortable, with indeterminate progress, so the maximum of 0 is unused.
        super(frame, AbstractUIBackgroundTask.Abortable.OFF, AbstractUIBackgroundTask.Progress.INFINITY, 0,
                new SimpleNotNullProperty<>(Text.NIL));
        this.activeFlag = activeFlag;
        this.programId = programId;
        this.descriptorUrl = descriptorUrl;
        this.programVersion = programVersion;
        // Interruptions and any failure after the shared flag was cleared stay silent, so a
        // download that is no longer wanted fails without an error dialog.
        setSilentException(
                exception -> exception.getCause() instanceof InterruptedException || !activeFlag.get()
        );
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("nullness")
    @Override
    protected NewProgramDescriptor execute() throws KickStarterException {
        // Yields null when inactive at start. The flag is checked only here, so a download already
        // running still completes.
        if (!activeFlag.get()) {
            return null;
        }
        try {
            return SoftwareManagerCore.getFacade().downloadProgramDescriptor(programId, descriptorUrl, programVersion);
        } catch (IOException ioe) {
            // I/O failures are wrapped with a user-facing message; the cause is kept.
            throw new KickStarterException(UIText.DE("Der Programmdeskriptor konnte nicht gelesen werden."), ioe);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler beim Laden der installierbaren Anwendungen");
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Name getTaskName() {
        return Name.valueOf("Load program descriptor");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected Logger getLogger() {
        // LogManager returns the same logger for the same class on every call.
        return LogManager.getLogger(DownloadProgramDescriptorTask.class);
    }
}
