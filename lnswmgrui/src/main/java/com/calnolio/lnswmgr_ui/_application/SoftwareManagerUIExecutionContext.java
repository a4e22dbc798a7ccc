/*
 * Acts as the application component that starts the UI and holds the shared progress state that
 * other code reads and writes through ProgressWriteAccess. A builder created with a SingleInstance
 * registers the component under COMPONENT_ID, and getInstance fetches it back by that same ID. On
 * start it installs the core delegate and only then creates and starts the frame. The delegate is
 * a UI-only one when the developer UI fake mode is on and the real implementation otherwise. The
 * download status listener and progress sequence are plain mutable fields that stay null until
 * set, and preparing to stop releases the SingleInstance.
 */
package com.calnolio.lnswmgr_ui._application;

import com.calnolio.lnswmgr_ui._frame.SoftwareManagerFrame;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCoreDelegateImpl;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCoreDelegateUIOnly;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.singleinstance.SingleInstance;

import java.awt.GraphicsEnvironment;
import java.io.IOException;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Is the "ApplicationComponent" for the UI-frame. It provides functionality to all associated
 * software to access the UI in a certain way.
 */
public final class SoftwareManagerUIExecutionContext extends AbstractApplicationComponent
                                                     implements ProgressWriteAccess {

  /**
   * Identifies this component both when the builder registers it and when getInstance looks it up;
   * it is derived from the class itself.
   */
  private static final ApplicationComponentID COMPONENT_ID =
                                                  ApplicationComponentID
                                                            .createWithApplicationComponentClass(
                                                                                                 SoftwareManagerUIExecutionContext.class);

  private final SingleInstance singleInstance;

  private StatusListener       downloadStatusListener;

  private ProgressSequence progressSequence;

  /**
   * Private, so instances come only from the factory lambda in createApplicationComponentBuilder.
   */
  private SoftwareManagerUIExecutionContext(@NotNull SingleInstance singleInstance ) {
    this.singleInstance = singleInstance;
  }

  public static ApplicationComponentBuilder createApplicationComponentBuilder(
                                      @NotNull SingleInstance singleInstance) {
    // The supplier captures singleInstance, so the component built later holds that same object,
    // which executePrepareStop destroys.
    return new DefaultApplicationComponentBuilder(COMPONENT_ID, true,
                                                  () -> new SoftwareManagerUIExecutionContext(
                                                                                              singleInstance));
  }

  @NotNull
  public static SoftwareManagerUIExecutionContext getInstance() {
    // The cast relies on COMPONENT_ID having been created from this class, so the component stored
    // under it is of this type.
    return (SoftwareManagerUIExecutionContext) Application.getApplicationComponent(COMPONENT_ID);
  }

  @Override
  public final void setDownloadStatusListener(@Nullable StatusListener downloadStatusListener) {
    this.downloadStatusListener = downloadStatusListener;
  }

  @Override
  public void setProgressSequence(@Nullable ProgressSequence progressSequence) {
    this.progressSequence = progressSequence;
  }

  @Nullable
  @Override
  public ProgressSequence getProgressSequence() {
    return this.progressSequence;
  }

  @Override
  public void setProgressStep(@NotNull ProgressStep progressStep) {
    // Without a sequence, a step is dropped silently instead of failing; callers can check
    // getProgressSequence first if the step must be shown.
    if (this.progressSequence != null) {
      this.progressSequence.setProgressStep(progressStep);
    }
  }

  @Override
  public final StatusListener getDownloadStatusListener() {
    return this.downloadStatusListener;
  }

  @Override
  protected void executeStart() {
    // Only checked when assertions are enabled; without them a headless run goes on to create the
    // frame.
    assert !GraphicsEnvironment.isHeadless() : "cannot start ui in headless environment";
    // Installed before the frame is created, so anything the frame does through
    // SoftwareManagerCore already uses the chosen delegate.
    SoftwareManagerCore.setSoftwareManagerCoreDelegate(
                                                       DeveloperOptions.UI_FAKE_MODE.isEnabled()
                                                         ?
                                                         new SoftwareManagerCoreDelegateUIOnly()
                                                         : new SoftwareManagerCoreDelegateImpl());
    SoftwareManagerFrame softwareManagerFrame = new SoftwareManagerFrame();
    softwareManagerFrame.start();
  }

  @Override
  protected void executePrepareStop() {
    try {
      // A failure to release the single-instance hold is logged as fatal, but it does not
      // interrupt the stop sequence.
      this.singleInstance.destroy();
    }
    catch (IOException e) {
      LogManager.getLogger().fatal(e);
    }
  }

  @Override
  protected void executeStop() {
    /* nothing to do here */
  }

}
