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
	private static final ApplicationComponentID componentId = ApplicationComponentID.createWithApplicationComponentClass(SoftwareManagerConfiguration.class);

	private final WList<String> programOrderIds = WList.of();

	private final SimpleNotNullProperty<DataFormatContext> dataFormatContext = new SimpleNotNullProperty<>(DefaultDataFormatContext.DE);
	private LanguageTag language;
	private ProxySettings proxySettings;
	private ProxySettings globalProxySettings;

	@NotNull
	public static SoftwareManagerConfiguration getInstance() {
		return (SoftwareManagerConfiguration) Application.getApplicationComponent(componentId);
	}

	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		return new DefaultApplicationComponentBuilder(componentId, true, SoftwareManagerConfiguration::new);
	}


	public SimpleNotNullProperty<DataFormatContext> getDataFormatContext() {
		return dataFormatContext;
	}

	@NotNull
	public LanguageTag getLanguage() {
		return language;
	}

	public void setLanguage(LanguageTag language) {
		applyLanguage(language);

		try {
			this.saveConfig();
		} catch (IOException e) {
			LogManager.getLogger().fatal("Language could not be stored!", e);
		}
	}

	@NotNull
	public ProxySettings getProxySettings() {
		return proxySettings;
	}

	public void setProxyConfig(@NotNull ProxySettings proxySettings) {
		if (proxySettings.equals(this.proxySettings)) {
			return;
		}
		assert globalProxySettings == null : "Can't set new proxy settings in global mode";

		this.proxySettings = proxySettings;

		try {
			this.saveConfig();
		} catch (IOException e) {
			LogManager.getLogger().fatal("Proxy configuration could not be stored!", e);
		}
	}

	public boolean isGlobalProxySetting() {
		return globalProxySettings != null;
	}


	@Override
	protected void executeStart() {
		try {
			this.loadConfig();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void executePrepareStop() {
		// NOP
	}

	@Override
	protected void executeStop() throws Exception {
		this.saveConfig();
	}

	public void loadConfig() throws IOException {
		Optional<UserLNSwMgrConfig> opt = UserLNSwMgrConfig.get();
		if (opt.isPresent()) {
			UserLNSwMgrConfig config = opt.get();
			this.applyLanguage(LanguageTag.TYPE.decode(config.languageTag));
			this.storeProgramOrder(config.programOrder, false);
			this.proxySettings = config.proxySettings;
			this.globalProxySettings = config.alternativeLocalProxySettings;
		} else {
			this.proxySettings = ProxySettings.of(ProxySettings.Type.NO_PROXY, null, null, null, true);
			this.applyLanguage(DataUtils.readFromSystem(LanguageTag.en_US));
			this.saveConfig();
		}
	}

	public OrderOfInstalledPrograms getProgramOrderCopy() {
		return OrderOfInstalledPrograms.createFromIDs(programOrderIds);
	}

	/**
	 * Replaces the current program order with the given one and saves it.
	 */
	public void setProgramOrderAndSave(OrderOfInstalledPrograms newOrderOfInstalledPrograms) {
		storeProgramOrder(newOrderOfInstalledPrograms.getIdsOfInstalledProgramsInOrder(), true);
	}

	private void applyLanguage(@NotNull LanguageTag language) {
		if (!language.equals(this.language)) {
			this.language = language;

			this.dataFormatContext.set(
				DefaultDataFormatContext.of(language, DefaultDataFormatContext.loadDictionary(language), DateFormats.DD_MM_YYYY)
			);
		}
	}


	private void storeProgramOrder(ObjectIterable<String> iterable, boolean shouldSave) {
		programOrderIds.clear();
		programOrderIds.injectAll(iterable);

		if (shouldSave) {
			try {
				this.saveConfig();
			} catch (IOException e) {
				LogManager.getLogger().fatal("Program order could not be stored!", e);
			}
		}
	}

	private void saveConfig() throws IOException {
		// global proxy settings take precedence over the user's own ones
		ProxySettings proxySettings;
		if (globalProxySettings != null) {
			proxySettings = globalProxySettings;
		} else {
			proxySettings = this.proxySettings;
		}
		UserLNSwMgrConfig config = new UserLNSwMgrConfig(this.language.encode(), IList.ofAll(programOrderIds), proxySettings);
		config.save();
	}

}
