/*
 * Gathers what the install wizard's pages choose, such as the store and server, the selected
 * program and its name and version, and how and when it is installed, as observable properties
 * that pages can bind to and watch. onAbort puts most properties back to their defaults so the
 * same instance can serve the next run; the store name and server are not reset and carry over.
 * Parameter values sit in one mutable map that callers read through a read-only type and that
 * setAllParameterValues replaces as a whole.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_core.util.NetworkUtil;
import com.calnolio.program.ProgramDescriptor;

import java.net.URL;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.nullable.NullableProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_visual.wizard.Config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstallConfig implements Config {

  /**
   * Null means no installation type has been chosen yet; InstallSpell.chooseProgressSequence
   * treats an empty type as a non-service install.
   */
  public static final @Nullable InstallationType DEFAULT_INSTALLATION_TYPE = null;
  public static final ServiceStartType DEFAULT_SERVICE_START_TYPE = ServiceStartType.AUTOMATICALLY;

  private final NotNullProperty<UIText> storeName = new SimpleNotNullProperty<>(UIText.NIL);
  /**
   * Starts at the default store URL from NetworkUtil; because it is a not-null property,
   * getServerURL never returns null.
   */
  private final NotNullProperty<URL> server = new SimpleNotNullProperty<>(NetworkUtil.LNStore.DEFAULT.getUrl());
  private final NullableProperty<InstallableProgram> installableProgram = new SimpleObjectProperty<>(null);
  private final NotNullProperty<Text> version = new SimpleNotNullProperty<>(Text.NIL);
  private final NotNullProperty<Name> programName = new SimpleNotNullProperty<>(Name.NIL);
  /**
   * The initial text is not the value onAbort resets to, so after an abort this property holds
   * "FastestDownloadOption" and not "Lade...".
   */
  private final @NotNull NotNullProperty<String> downloadLocation = new SimpleNotNullProperty<>("Lade...");
  private final ObjectProperty<InstallationType> installationType =
      new SimpleObjectProperty<>(DEFAULT_INSTALLATION_TYPE);
  private final NullableProperty<ServiceStartType> serviceStartType = new SimpleObjectProperty<>(DEFAULT_SERVICE_START_TYPE);
  private final W_ObservableBoolean instantStart = W_ObservableBoolean.of(true);
  private final ObjectProperty<ProgramDescriptor> programDescriptor = new SimpleObjectProperty<>(null);
  /**
   * Keys are parameter names; values are typed Data wrappers.
   */
  private final WMap<String, Data<?>> parameterValues = WMap.of();

  /**
   * Also called by InstallSpell.onCommit after a finished install, so the next pass through the
   * wizard starts from defaults. storeName and server are not touched here.
   */
  @Override
  public void onAbort() {
    installableProgram.set(null);
    version.set(Text.NIL);
    programName.set(Name.NIL);
    instantStart.set(true);
    installationType.set(DEFAULT_INSTALLATION_TYPE);
    serviceStartType.set(DEFAULT_SERVICE_START_TYPE);
    downloadLocation.set("FastestDownloadOption");
    parameterValues.clear();
    programDescriptor.set(null);
  }

  @SuppressWarnings("null")
  public @NotNull ObjectProperty<InstallationType> propInstallationType() {
    return installationType;
  }

  @SuppressWarnings("null")
  public @NotNull NullableProperty<ServiceStartType> propServiceStartType() {
    return serviceStartType;
  }

  @SuppressWarnings("null")
  public @NotNull W_ObservableBoolean isInstantStart() {
    return instantStart;
  }

  @SuppressWarnings("null")
  public @NotNull ObjectProperty<ProgramDescriptor> propProgramDescriptor() {
    return programDescriptor;
  }

  public NotNullProperty<UIText> propStoreName() {
    return storeName;
  }

  public NotNullProperty<URL> propServer() {
    return server;
  }

  public NotNullProperty<Name> propProgramName() {
    return programName;
  }

  public @NotNull URL getServerURL() {
    return server.get();
  }

  @SuppressWarnings("null")
  public @NotNull NullableProperty<InstallableProgram> propInstallableProgram() {
    return installableProgram;
  }

  public NotNullProperty<Text> propVersion() {
    return version;
  }

  public NotNullProperty<String> propDownloadLocation() {
    return downloadLocation;
  }

  /**
   * Returns the live map itself under the read-only RMap type, so later changes through
   * setAllParameterValues are visible through any reference taken earlier.
   */
  public @NotNull RMap<String, Data<?>> getAllParameterValues() {
    return parameterValues;
  }

  void setAllParameterValues(RMap<String, Data<?>> params) {
    // Clearing first drops keys that are missing from params instead of keeping stale values.
    // Passing the map returned by getAllParameterValues leaves it empty, because it is this same
    // map and is cleared before the copy.
    parameterValues.clear();
    parameterValues.injectAll(params);
  }

}
