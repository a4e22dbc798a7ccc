/*
 * Runs the final wizard page. On entry it picks a progress sequence from the config, connects it
 * to the progress bar and the shared execution context, and starts the InstallationTask on a
 * worker thread. The task reports its end state to onTaskStateChanged, which hides the progress
 * pane, sets finishedFlag so the wizard can finish, clears the context and goes back a page on
 * failure or cancellation. stateListener keeps the backwards button text in step with the task
 * state. Leaving by commit or abort goes through restartAfterUpdate, which undoes the wiring from
 * onEnter and may restart the application after it updated itself.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._installtab._async.InstallationTask;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_ui_shared.progress.SoftwareManagerProgressSequences;
import com.calnolio.lnswmgr_ui_shared.progress.UIDownloadStatusListener;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.lnswmgr_update.util.UpdateUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.ui_layout.LayoutAlignment;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.ProgressForm;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.Label;
import ln.ui_visual.dialog.DialogFactory;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.VerticalPane;
import ln.ui_visual.progress.ProgressView;

import org.jetbrains.annotations.NotNull;

public final class InstallSpell extends InstallPage {
    final private StackPane root = new StackPane(Identifier.valueOf("Root"));

    private final VerticalPane installationPane = new VerticalPane(Identifier.valueOf("installationPane"), false);

    final private Label installationLabel = new Label(Identifier.valueOf("installationLabel"));

    final private Label finishedLabel = new Label(Identifier.valueOf("finishedLabel"), UIText.DE("Installation abgeschlossen."));

    final private Label upperTaskBarLabel = new Label(Identifier.valueOf("upperTaskBarLabel"));

    private final SimpleNotNullProperty<UIText> forwardText = new SimpleNotNullProperty<>(UIText.DE("Fertig"));

    private final SimpleNotNullProperty<UIText> backwardsText = new SimpleNotNullProperty<>(UIText.NIL);

    /**
     * READY gives "Zurück" and RUNNING gives "Abbrechen". Every other state, such as a failed or
     * cancelled task, sets NIL, which leaves the backwards button without text.
     */
    private final ValueChangeListener<BackgroundTask.State> stateListener = (value, state1, state2) -> {
        if (state2 == BackgroundTask.State.READY) {
            backwardsText.set(UIText.DE("Zurück"));
        }
        else if (state2 == BackgroundTask.State.RUNNING) {
            backwardsText.set(UIText.DE("Abbrechen"));
        }
        else {
            backwardsText.set(UIText.NIL);
        }
    };

    /**
     * A supplier and not the callback itself, because InstallerTab sets its callback only after
     * this page is built; the current value is fetched each time the supplier is called.
     */
    private final Supplier<ProgramModifiedCallback> programModifiedCallbackSupplier;

    private final W_ObservableBoolean finishedFlag = W_ObservableBoolean.of(false);

    /**
     * Created once in buildUi and reused each time the page is entered; onAbort and
     * restartAfterUpdate depend on it being non-null.
     */
    private InstallationTask installationTask;

    private ProgressView progressView;

    /**
     * True from onEnter until the page is left. onTaskStateChanged checks it so a task that ends
     * after the user left does not move the wizard back.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    InstallSpell(@NotNull UIFrame frame, @NotNull Supplier<ProgramModifiedCallback> programModifiedCallbackSupplier)
    {
        super(frame);
        this.programModifiedCallbackSupplier = programModifiedCallbackSupplier;
        buildUi();
    }

    @NotNull
    @Override
    public UIText getTitle()
    {
        return UIText.DE("Installieren");
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getForwardText()
    {
        return forwardText;
    }

    @NotNull
    @Override
    public ObservableNotNull<UIText> getBackwardsText()
    {
        return backwardsText;
    }

    @NotNull
    @Override
    public Visual getContent()
    {
        return root;
    }

    @Override
    protected R_ObservableBoolean onEnter()
    {
        // The finished label is shown whenever the installation pane is hidden.
        finishedLabel.propVisible().bindTo(installationPane.propVisible().not());
        installationPane.propVisible().set(true);

        startInstallation();
        updateHeadline();

        running.set(true);
        // The returned flag is the page's completion signal: false on entry, set true by
        // onTaskStateChanged once the task ends.
        finishedFlag.set(Bool.FALSE);
        return finishedFlag;
    }

    @Override
    protected void onAbort()
    {
        // let the task know that it shall abort
        installationTask.propPleaseAbort().set(true);
        restartAfterUpdate();
    }

    @Override
    protected boolean onCommit()
    {
        restartAfterUpdate();
        // Resets the shared config so the next run of the wizard starts clean.
        getConfig().onAbort();
        return true;
    }

    private void restartAfterUpdate()
    {
        // Cleared first so a task result arriving later cannot navigate the wizard.
        running.set(false);
        finishedLabel.propVisible().unbind();
        // Removes the listener added in startInstallation; without this each entry would add one
        // more listener to the same task.
        installationTask.getState().removeChangeListener(stateListener);

        // Check if the Software Manager has to be restarted
        if (UpdateUtil.isAfterSoftwareManagerUpdate()
            && !DeveloperOptions.SUPPRESS_SWM_UPDATE.isEnabled()) {
            DialogStyler.applyStyling(DialogFactory.newInfoDialog(frame,
                UIText.DE("Neustart"),
                UIText.DE("Neustart erforderlich"),
                UIText.DE("Der Acme.Software Manager wurde im Rahmen der Installation aktualisiert und muss neu gestartet werden.")), SoftwareManagerStyleSheet::new).display();
            SoftwareManagerCore.getFacade().restartSoftwareManager();
        }
    }

    private void updateHeadline()
    {
        // For example, program name X from store Y gives "Installiere X von: Y".
        installationLabel.propText().set(UIText.textDE("Installiere %1 von: %2")
            .param("%1", getConfig().propProgramName().get())
            .param("%2", getConfig().propStoreName().get())
            .build());
        installationLabel.propVisible().set(true);
        installationLabel.addTags(TagIdentifiers.TAG_HEADLINE);
    }

    @NotNull
    private SoftwareManagerUIExecutionContext getExecutionContext()
    {
        return SoftwareManagerUIExecutionContext.getInstance();
    }

    private void startInstallation()
    {
        final ProgressSequence sequence = chooseProgressSequence();

        // Connects the sequence to the progress bar's task property and to the text of the label
        // above the bar.
        sequence.setViewTaskProperty(progressView.propTask(), upperTaskBarLabel::propText);
        sequence.setBackgroundTask(installationTask);

        final SoftwareManagerUIExecutionContext context = getExecutionContext();

        context.setProgressSequence(sequence);
        // A new listener is built for each run, using the INSTALL_DELAY developer flag and the
        // chosen sequence.
        context.setDownloadStatusListener(
            new UIDownloadStatusListener(DeveloperOptions.INSTALL_DELAY.isEnabled(), sequence));

        // Registered before the task starts so the backwards text also follows the very first
        // state change.
        installationTask.getState().addChangeListener(stateListener);

        // The task runs on a worker thread. After runInBackground returns, the download listener
        // is cleared on the UI thread and any binding on backwardsText is released.
        UINodeService.get().runInBackground(() -> {
            installationTask.runInBackground();
            UINodeService.get().runInUIThread(() -> getExecutionContext().setDownloadStatusListener(null));
            backwardsText.releaseIfBoundOrSynchronized();
        });
    }

    @NotNull
    private ProgressSequence chooseProgressSequence()
    {
        final InstallConfig config = getConfig();
        //noinspection ConstantConditions
        if (config.propInstallationType().optionalView().map(InstallationType::isServiceInstallation).orElse(false)) {
            if (config.isInstantStart().isTrue()) {
                return SoftwareManagerProgressSequences
                    .createInstallProgramAndInstallServiceAndStartServiceProgressSequence();
            }
            else {
                return SoftwareManagerProgressSequences.createInstallProgramAndInstallServiceProgressSequence();
            }
        }
        else {
            return SoftwareManagerProgressSequences.createInstallProgramProgressSequence();
        }
    }

    private void buildUi()
    {
        // create progress bar widgets
        installationTask = new InstallationTask(frame, programModifiedCallbackSupplier);
        // The config is passed as a method reference, so the task reads the wizard's config when
        // it runs and not at the time the page is built.
        installationTask.setConfig(this::getConfig);
        // Only the state is passed on; the task's result is ignored here.
        installationTask.setBackgroundTaskCallable((state, result) -> onTaskStateChanged(state));
        progressView = new ProgressView(Identifier.valueOf("progressBar"), ProgressForm.BAR, installationTask);
        progressView.setMaxWidthPolicy(MaxSizePolicy.UNLIMITED);

        // group progress bar in a pane (for CSS styling)
        installationPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_INSTALL_PROGRESS_BAR);
        installationPane.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
        installationPane.addAll(upperTaskBarLabel, progressView);

        // apply CSS style to the "done" label and add to root node
        finishedLabel.addTags(TagIdentifiers.TAG_HEADLINE);
        root.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);
        root.addAll(installationLabel, installationPane, finishedLabel);

        // the headline sits at the top left; progress bar and finished label are centered
        root.alignChild(installationLabel, LayoutAlignment.TOP_LEFT);
        root.alignChild(installationPane, LayoutAlignment.CENTER_CENTER);
        root.alignChild(finishedLabel, LayoutAlignment.CENTER_CENTER);
    }

    private void onTaskStateChanged(@NotNull final BackgroundTask.State state)
    {
        // The callback may come from the worker thread, so every UI change is posted to the UI
        // thread.
        UINodeService.get().runInUIThread(() -> {
            // hide progress bar
            installationPane.propVisible().set(false);
            // hide headline label
            installationLabel.propVisible().set(false);

            // signal that the page is finished
            finishedFlag.set(true);

            // remove progress sequence and download listener
            getExecutionContext().setProgressSequence(null);
            getExecutionContext().setDownloadStatusListener(null);

            // if the task failed or was cancelled, navigate back
            assert state != BackgroundTask.State.READY;
            assert state != BackgroundTask.State.RUNNING;
            // A successful end leaves the page showing the finished label. FAILED or CANCELLED
            // steps back only while the page is still active.
            if ((state == BackgroundTask.State.FAILED || state == BackgroundTask.State.CANCELLED) && running.get()) {
                getWizard().back();
            }
        });
    }

}
