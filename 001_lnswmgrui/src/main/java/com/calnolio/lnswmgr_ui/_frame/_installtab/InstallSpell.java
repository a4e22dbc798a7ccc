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

  private final StackPane rootPane = new StackPane(Identifier.valueOf("Root"));
  private final VerticalPane installationPane = new VerticalPane(Identifier.valueOf("installationPane"), false);
  private final Label installationLabel = new Label(Identifier.valueOf("installationLabel"));
  private final Label finishedLabel = new Label(Identifier.valueOf("finishedLabel"),
      UIText.DE("Installation abgeschlossen."));
  private final Label upperTaskBarLabel = new Label(Identifier.valueOf("upperTaskBarLabel"));

  private final SimpleNotNullProperty<UIText> forwardText = new SimpleNotNullProperty<>(UIText.DE("Fertig"));
  private final SimpleNotNullProperty<UIText> backwardsText = new SimpleNotNullProperty<>(UIText.NIL);
  private final ValueChangeListener<BackgroundTask.State> stateListener = (p, o, s) -> {
    if (s == BackgroundTask.State.READY) {
      backwardsText.set(UIText.DE("Zurück"));
    } else if (s == BackgroundTask.State.RUNNING) {
      backwardsText.set(UIText.DE("Abbrechen"));
    } else {
      backwardsText.set(UIText.NIL);
    }// end if else
  };
  private final Supplier<ProgramModifiedCallback> programModifiedCallbackSupplier;

  private final W_ObservableBoolean finished = W_ObservableBoolean.of(false);
  private InstallationTask task;
  private ProgressView progressView;
  private final AtomicBoolean active = new AtomicBoolean(false);

  InstallSpell(@NotNull UIFrame frame,
      @NotNull Supplier<ProgramModifiedCallback> programModifiedCallbackSupplier) {
    super(frame);
    this.programModifiedCallbackSupplier = programModifiedCallbackSupplier;

    initUi();
  }

  @Override
  public @NotNull UIText getTitle() {
    return UIText.DE("Installieren");
  }

  @Override
  public @NotNull ObservableNotNull<UIText> getForwardText() {
    return forwardText;
  }

  @Override
  public @NotNull ObservableNotNull<UIText> getBackwardsText() {
    return backwardsText;
  }

  @Override
  public @NotNull Visual getContent() {
    return rootPane;
  }

  @Override
  protected R_ObservableBoolean onEnter() {
    finishedLabel.propVisible().bindTo(installationPane.propVisible().not());
    installationPane.propVisible().set(true);
    startInstallation();
    updateHeadline();
    active.set(true);
    finished.set(Bool.FALSE);

    return finished;
  }

  @Override
  protected void onAbort() {
    // let the task know that it shall abort
    task.propPleaseAbort().set(true);
    cleanUpAfterInstall();
  }

  @Override
  protected boolean onCommit() {
    cleanUpAfterInstall();
    ((InstallConfig) getConfig()).onAbort();
    return true;
  }

  private void cleanUpAfterInstall() {
    active.set(false);
    finishedLabel.propVisible().unbind();
    task.getState().removeChangeListener(stateListener);

    if (UpdateUtil.isAfterSoftwareManagerUpdate()
        && !DeveloperOptions.SUPPRESS_SWM_UPDATE.isEnabled()) {
      DialogFactory
          .newInfoDialog(frame,
              UIText.DE("Neustart"),
              UIText.DE("Neustart erforderlich"),
              UIText.DE("Der CalnoLio.Software Manager wurde im Rahmen der Installation aktualisiert und muss neu gestartet werden."))
          .display();

      SoftwareManagerCore.getFacade().restartSoftwareManager();
    }// end if
  }

  private void updateHeadline() {
    installationLabel.propText().set(
        UIText.textDE("Installiere %1 von: %2") //
            .param("%1", ((InstallConfig) getConfig()).propProgramName().get()) //
            .param("%2", ((InstallConfig) getConfig()).propStoreName().get()) //
            .build());
    installationLabel.propVisible().set(true);
    installationLabel.addTags(TagIdentifiers.TAG_HEADLINE);

  }

  private @NotNull SoftwareManagerUIExecutionContext executionContext() {
    return SoftwareManagerUIExecutionContext.getInstance();
  }

  private void startInstallation() {
    final ProgressSequence progressSequence = createProgressSequence();
    progressSequence.setViewTaskProperty(progressView.propTask(), upperTaskBarLabel::propText);
    progressSequence.setBackgroundTask(task);
    executionContext().setProgressSequence(progressSequence);
    executionContext().setDownloadStatusListener(
        new UIDownloadStatusListener(DeveloperOptions.INSTALL_DELAY.isEnabled(), progressSequence));
    task.getState().addChangeListener(stateListener);

    UINodeService.get().runInBackground(() -> {
      task.runInBackground();
      UINodeService.get().runInUIThread(() -> executionContext().setDownloadStatusListener(null));

      backwardsText.releaseIfBoundOrSynchronized();
    });
  }

  private @NotNull ProgressSequence createProgressSequence() {
    final InstallConfig config = (InstallConfig) getConfig();
    final boolean isServiceInstallation = config.propInstallationType().optionalView() //
        .map(InstallationType::isServiceInstallation) //
        .orElse(false);

    if (isServiceInstallation) {
      if (config.isInstantStart().isTrue()) {
        return SoftwareManagerProgressSequences.createInstallProgramAndInstallServiceAndStartServiceProgressSequence();
      } else {
        return SoftwareManagerProgressSequences.createInstallProgramAndInstallServiceProgressSequence();
      }
    } else {
      return SoftwareManagerProgressSequences.createInstallProgramProgressSequence();
    }
  }

  private void initUi() {
    task = new InstallationTask(frame, programModifiedCallbackSupplier);
    task.setConfig(this::getConfig);
    task.setBackgroundTaskCallable((state, success) -> onTaskFinished(state));
    progressView = new ProgressView(Identifier.valueOf("progressBar"), ProgressForm.BAR, task);
    progressView.setMaxWidthPolicy(MaxSizePolicy.UNLIMITED);
    installationPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_INSTALL_PROGRESS_BAR);
    installationPane.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
    installationPane.addAll(upperTaskBarLabel, progressView);

    finishedLabel.addTags(TagIdentifiers.TAG_HEADLINE);

    rootPane.addTags(TagIdentifiers.TAG_INNER, SoftwareManagerStyleSheet.TAG_WIZARD_ROOT);
    rootPane.addAll(installationLabel, installationPane, finishedLabel);

    rootPane.alignChild(installationLabel, LayoutAlignment.TOP_LEFT);
    rootPane.alignChild(installationPane, LayoutAlignment.CENTER_CENTER);
    rootPane.alignChild(finishedLabel, LayoutAlignment.CENTER_CENTER);
  }

  private void onTaskFinished(@NotNull BackgroundTask.State backgroundTaskState) {
    UINodeService.get().runInUIThread(() -> {
      installationPane.propVisible().set(false);
      installationLabel.propVisible().set(false);
      finished.set(true);

      executionContext().setProgressSequence(null);
      executionContext().setDownloadStatusListener(null);
      assert backgroundTaskState != BackgroundTask.State.READY;
      assert backgroundTaskState != BackgroundTask.State.RUNNING;
      if ((backgroundTaskState == BackgroundTask.State.FAILED
          || backgroundTaskState == BackgroundTask.State.CANCELLED)
              && active.get()) {
        getWizard().back();
      }
    });
  }

}
