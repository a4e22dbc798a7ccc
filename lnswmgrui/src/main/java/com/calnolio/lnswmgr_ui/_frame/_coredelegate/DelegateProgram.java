/*
 * Holds the UI-side state of one installed program on top of the descriptor kept by
 * AbstractProgram: where its descriptor file lives, its display name, host URL, running flag and
 * service status. An installation id exists only for OFFLINE and OFFLINE_UPDATABLE_DIRECT
 * programs; other types carry null. Several queries return fixed values instead of reading any
 * backend. The online REST route is built from the current host and createGotoUri, so a later
 * setHost changes every route built after it.
 */
package com.calnolio.lnswmgr_ui._frame._coredelegate;

import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.lnswmgr_core.AbstractProgram;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.program.InstallationId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DelegateProgram extends AbstractProgram {
  
  @NotNull private final FilePath descriptorPath;
  @Nullable private final URL fallbackUrl;
  /**
   * Generated once in the constructor and final, so the same instance always reports the same id.
   */
  @Nullable private final InstallationId installationId;
  private final boolean serviceInstallation;
  @Nullable private final String serviceLabel;
  @NotNull private Name name;
  @NotNull private URL host;
  private URL secondaryUrl;
  private final W_ObservableBoolean running = W_ObservableBoolean.of(false);
  /**
   * Starts from a status built with an empty string, false, UNKNOWN and -1. Both propServiceState
   * and serviceStateProperty hand out this one property, so a value set through either is seen by
   * listeners registered through the other.
   */
  private final NotNullProperty<ServiceStatus> serviceState = new SimpleNotNullProperty<>(new ServiceStatus("", false, ServiceState.UNKNOWN, -1));

  DelegateProgram(@NotNull ProgramDescriptor programDescriptor, @NotNull FilePath descriptorPath, @NotNull Name name,
                  @NotNull URL host, @Nullable URL fallbackUrl, boolean serviceInstallation, @Nullable String serviceLabel) {
    super(programDescriptor);
    this.descriptorPath = descriptorPath;
    this.name = name;
    this.fallbackUrl = fallbackUrl;
    this.host = host;
    // Uses the same two program types that refreshServiceState handles.
    if (programDescriptor.programType == ProgramType.OFFLINE
        || programDescriptor.programType == ProgramType.OFFLINE_UPDATABLE_DIRECT) {
      this.installationId = InstallationId.generate();
    } else {
      this.installationId = null;
    }
    this.serviceLabel = serviceLabel; 
    this.serviceInstallation = serviceInstallation; 
  }

  @NotNull public FilePath getDescriptorPath() {
    return descriptorPath;
  }

  @NotNull public DirectoryPath getInstallDir() {
    // The install directory is whatever directory contains the descriptor file, so moving the
    // descriptor moves the reported install directory with it.
    return descriptorPath.parent();
  }

  @NotNull public Name getName() {
    return name;
  }

  @NotNull public URL getHost() {
    return host;
  }

  public void setHost(@NotNull URL url) {
    host = url;
  }

  @Override @NotNull public NotNullProperty<ServiceStatus> propServiceState() {
    return serviceState;
  }

  @NotNull NotNullProperty<ServiceStatus> serviceStateProperty() {
    return serviceState;
  }

  @Override
  public void refreshServiceState() {
    // only offline programs are handled here
    if (programDescriptor.programType == ProgramType.OFFLINE
        || programDescriptor.programType == ProgramType.OFFLINE_UPDATABLE_DIRECT) {
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        // Restores the interrupt flag so callers further up can still see the interruption; the
        // log line below still runs.
        Thread.currentThread().interrupt();
      }
      System.out.println("FakeUIProgram.refreshServiceState for offline program " + getName().stringValue());
    }
  }

  @Override @NotNull
  public R_ObservableBoolean isRunning() {
    return running;
  }

  @Override
  public boolean isUpdating() {
    return false;
  }

  @Override public void setRunning(boolean running) {
    this.running.set(running);
  }

  @Override
  public void setName(@NotNull Name name) {
    this.name = name;
  }

  @Override
  public boolean refreshProgramDescriptor() {
    return false;
  }

  @Override
  public int port() {
    return 8080; 
  }

  @Override
  public boolean existsDataFolder() {
    return false;
  }

  @Override public @NotNull String createGotoUri() {
    return "gotohell";
  }

  @Override public @Nullable InstallationId getInstallationID() {
    return installationId;
  }

  @Override public boolean isServiceInstallation() {
    return serviceInstallation;
  }

  @NotNull
  @Override
  public SwReleaseId getSwReleaseId() {
    return programDescriptor.swReleaseInfo.swReleaseId;
  }

  @NotNull @Override public URI getOnlineProgramRestRoute() throws URISyntaxException {
    return host.toURI().resolve("/rest/program/v1/" + createGotoUri());
  }
}
