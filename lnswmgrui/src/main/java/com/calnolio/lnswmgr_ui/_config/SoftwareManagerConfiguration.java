/*
 * Holds the user's language, proxy settings and order of installed programs for the running
 * application, and persists them through UserLNSwMgrConfig. Starting the component loads the
 * stored config. When no config exists, it sets no proxy, takes the language DataUtils reads from
 * the system with en_US given, and writes a new config at once. Each setter applies its value in
 * memory and then saves the whole config, logging save failures instead of throwing them. The
 * language also drives dataFormatContext, which is rebuilt only when the tag actually changes.
 * When the stored config carries alternative local proxy settings, those are what every save
 * writes.
 */
package com.calnolio.lnswmgr_ui._config;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.lnswmgr_core.config.OrderOfInstalledPrograms;
import com.calnolio.lnswmgr_core.config.UserLNSwMgrConfig;

import java.io.IOException;
import java.util.Optional;

import ln.application.AbstractApplicationComponent;
import ln.application.Application;
import ln.application.ApplicationComponentID;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.DataUtils;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.time.point.formats.DateFormats;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * Provides configuration available programmatically within the application.
 * <p>
 *     The configuration is loaded and saved by {@link UserLNSwMgrConfig}.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class SoftwareManagerConfiguration extends AbstractApplicationComponent {

  private static final ApplicationComponentID COMPONENT_ID =
                                                  ApplicationComponentID
                                                            .createWithApplicationComponentClass(
                                                                                                 SoftwareManagerConfiguration.class);

  /**
   * Program IDs in display order; always the same list instance, cleared and refilled by
   * applyProgramOrder.
   */
  private final WList<String>                 programOrder = WList.of();
  private ProxySettings                       proxySettings;
  /**
   * Non-null only when the stored config carried alternative local settings; while it is set,
   * isGlobalProxySetting is true and saveConfig writes these instead of proxySettings.
   */
  private ProxySettings globalProxySettings;
  private LanguageTag                         language;

  /**
   * Starts with the German format context until a language is applied; it can never hold null,
   * which lets the translation service call get() on it directly.
   */
  private final SimpleNotNullProperty<DataFormatContext> dataFormatContext =
                                                                  new SimpleNotNullProperty<>(DefaultDataFormatContext.DE);

  @NotNull
  public static SoftwareManagerConfiguration getInstance() {
    return (SoftwareManagerConfiguration) Application.getApplicationComponent(COMPONENT_ID);
  }

  public static ApplicationComponentBuilder createApplicationComponentBuilder() {
    return new DefaultApplicationComponentBuilder(COMPONENT_ID, true,
                                                  SoftwareManagerConfiguration::new);
  }

  public SimpleNotNullProperty<DataFormatContext> getDataFormatContext() {
    return dataFormatContext;
  }

  @NotNull
  public LanguageTag getLanguage() {
    // Set by loadConfig during start; before that it is still null.
    return language;
  }

  public void setLanguage(LanguageTag languageTag) {
    // The in-memory change happens first, so a failed save leaves the new language active for this
    // run but not stored.
    applyLanguage(languageTag);
    try {
      saveConfig();
    }
    catch (IOException e) {
      LogManager.getLogger().fatal("Language could not be stored!", e);
    }
  }

  @NotNull
  public ProxySettings getProxySettings() {
    return proxySettings;
  }

  public void setProxyConfig(@NotNull ProxySettings proxySettings) {
    // Equal settings skip both the assertion and the save.
    if (proxySettings.equals(this.proxySettings)) {
      return;
    }
    // Only enforced with assertions enabled; without them the new value is stored in memory, but
    // saveConfig still writes the global settings.
    assert globalProxySettings == null : "Can't set new proxy settings in global mode";

    this.proxySettings = proxySettings;

    try {
      saveConfig();
    }
    catch (IOException e) {
      LogManager.getLogger().fatal("Proxy configuration could not be stored!", e);
    }
  }

  public boolean isGlobalProxySetting() {
    return globalProxySettings != null;
  }

  @Override
  protected void executeStart() {
    try {
      // A config that cannot be read or written aborts the start with an unchecked exception.
      loadConfig();
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  protected void executePrepareStop() {
    /* do nothing */
  }

  @Override
  protected void executeStop() throws Exception {
    // Saves again at shutdown so the stored file matches the final in-memory state; an IOException
    // here propagates out of the stop.
    saveConfig();
  }

  public void loadConfig() throws IOException {
    Optional<UserLNSwMgrConfig> userLNSwMgrConfigOptional = UserLNSwMgrConfig.get();

    if (userLNSwMgrConfigOptional.isPresent()) {
      UserLNSwMgrConfig userLNSwMgrConfig = userLNSwMgrConfigOptional.get();
      // Decodes the stored string, which saveConfig produced with language.encode().
      applyLanguage(LanguageTag.TYPE.decode(userLNSwMgrConfig.languageTag));
      // false because the values were just read from the file, so there is nothing to write back.
      applyProgramOrder(userLNSwMgrConfig.programOrder, false);
      this.proxySettings = userLNSwMgrConfig.proxySettings;
      // A null alternative means the user's own proxySettings are the ones saved and reported.
      this.globalProxySettings = userLNSwMgrConfig.alternativeLocalProxySettings;
    }
    else {
      this.proxySettings = ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null, true);
      // The language is applied before saveConfig because saving encodes it; the immediate save
      // means the next start takes the other branch.
      applyLanguage(DataUtils.readFromSystem(LanguageTag.en_US));
      saveConfig();
    }
  }

  public OrderOfInstalledPrograms getProgramOrderCopy() {
    // Builds a new order object from the current IDs on every call; a changed order is only
    // persisted by passing it to setProgramOrderAndSave.
    return OrderOfInstalledPrograms.createFromIDs(this.programOrder);
  }

  /**
   * Replaces the current program order with the given one and saves it.
   */
  public void setProgramOrderAndSave(OrderOfInstalledPrograms orderOfInstalledPrograms) {
    applyProgramOrder(orderOfInstalledPrograms.getIdsOfInstalledProgramsInOrder(), true);
  }

  private void applyLanguage(@NotNull LanguageTag languageTag) {
    try {
      // An unchanged tag skips rebuilding, so the property is not set again for the same language.
      if (!languageTag.equals(this.language)) {
        this.language = languageTag;

        // Dates always use day-month-year order, whatever the language.
        dataFormatContext.set(DefaultDataFormatContext
                                                       .of(languageTag,
                                                           DefaultDataFormatContext
                                                                                   .loadDictionary(languageTag),
                                                           DateFormats.DD_MM_YYYY));
      }
    }
    catch (IllegalStateException e) {
      throw passThroughException(e);
    }
  }

  private void applyProgramOrder(ObjectIterable<String> programOrder, boolean saveAfterUpdating) {
    try {
      // Clearing and then injecting replaces the content while keeping the same list instance.
      this.programOrder.clear();
      this.programOrder.injectAll(programOrder);

      if (saveAfterUpdating) {

        try {
          saveConfig();
        }
        catch (IOException e) {
          LogManager.getLogger().fatal("Program order could not be stored!", e);
        }
      }
    }
    catch (IllegalStateException e) {
      throw passThroughException(e);
    }
  }

  private void saveConfig() throws IOException {
    // global proxy settings take precedence over the user's own ones
    ProxySettings pxSettings = this.proxySettings;
    if (globalProxySettings != null) {
      pxSettings = globalProxySettings;
    }
    // Every save rewrites language, program order and proxy together; language must already be
    // set, or calling encode on null throws.
    new UserLNSwMgrConfig(this.language.encode(), IList.ofAll(this.programOrder),
                          pxSettings).save();
  }

  /**
   * returns the given exception unchanged
   */
  private static IllegalStateException passThroughException(IllegalStateException e) {
    return e;
  }

}
