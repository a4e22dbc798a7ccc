package com.calnolio.lnswmgr_ui._frame;

import com.calnolio.binding.collection.list.ListChange;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerApplicationPaths;
import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;
import com.calnolio.lnswmgr_ui._frame._configdialog.ProxyDialogConnector;
import com.calnolio.lnswmgr_ui._frame._infodialog.InfoDialogHandler;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallerTab;
import com.calnolio.lnswmgr_ui._frame._languageandfontdialog.LanguageAndFontDialogConnector;
import com.calnolio.lnswmgr_ui._frame._librarytab.LibraryTab;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramStateRequester;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;
import com.calnolio.lnswmgr_ui._frame._util.InstalledProgramWatcher;
import com.calnolio.lnswmgr_ui._frame._util.ProgramUpdateWatcher;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_update.util.UpdateUtil;

import java.util.function.BooleanSupplier;

import ln.application.Application;
import ln.application.ApplicationState;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.ui_node.StyleService;
import ln.ui_node.UINodeService;
import ln.ui_node.control.menu.MenuItemGroup;
import ln.ui_node.control.menu.model.ActionMenuItem;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.window.UIWindowContext;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.AbstractVisualBasedApplication;
import ln.ui_visual.MinSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.MenuButton;
import ln.ui_visual.image.ImageView;
import ln.ui_visual.pane.ParentVisual;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.TabPane;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("deprecation")
public final class SoftwareManagerFrame extends AbstractVisualBasedApplication {
	private static final int WIDTH = 900;
	private static final int HEIGHT = 500;

	static {
		SoftwareManagerApplicationPaths.initiatePaths();

		String jnaPathValue = System.getProperty("java.library.path");
		System.setProperty("jna.library.path", jnaPathValue);
	}

	private UIFrame frame;
	private BooleanSupplier showLibraryTab;
	private BooleanSupplier showInstallerTab;
	private InstalledProgramWatcher installedProgramWatcher;
	private ProgramUpdateWatcher programUpdateWatcher;
	private ProgramStateRequester programStateRequester;

	public SoftwareManagerFrame() {
		super(
			DeveloperOptions.UI_FAKE_MODE.isEnabled()
				? UIText.GLOBAL("FAKE Examplesoft.Software Manager")
				: UIText.GLOBAL(UpdateUtil.getCurrentReleaseLabel()),
			false,
			(application, parent) -> new UIWindowContext(
				application,
				SoftwareManagerConfiguration.getInstance().getDataFormatContext()
			)
		);
	}

	@Override
	protected Visual createVisualRoot(@NotNull UIFrame frame) {
		this.frame = frame;

		frame.setSize(WIDTH, HEIGHT);

		return createMasterTabPane();
	}

	@Override
	public void deregisterFrame(@NotNull UIFrame frame) {
		// shut down only when the last frame is closed
		if (getRegisteredFrames().size() == 1) {
			this.installedProgramWatcher.stopWatching();
			this.programUpdateWatcher.stopWatching();
			this.programStateRequester.stop();

			if (Application.getApplicationState() == ApplicationState.RUNNING) {
				Application.stop();
				super.deregisterFrame(frame);
			}

			if (Application.getApplicationState() == ApplicationState.IDLE) {
				Application.dispose(false);
				super.deregisterFrame(frame);
			}
		}

	}

	@NotNull
	private Visual createMasterTabPane() {
		boolean parseStartPath = false;
		W_ObservableList<ProgramAPI> programData = W_ObservableList.ofAll(InstalledProgramWatcher.readProgramList(parseStartPath));

		this.programStateRequester = new ProgramStateRequester();

		TabPane tabPane = new TabPane(Identifier.valueOf("SoftwareManagerTabPane"));
		tabPane.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
		tabPane.setMinHeightPolicy(MinSizePolicy.fixed(1));

		LibraryTab libraryTab = new LibraryTab(programData, frame, programStateRequester);
		Visual libraryVisual = libraryTab.getVisual();
		this.showLibraryTab = () -> {
			// ensure tab visible (still not fool-proof as it could have changed)
			if (libraryVisual.propEnable().get().isTrue()) {
				tabPane.propSelectedVisual().set(libraryVisual);
			}
			return tabPane.propSelectedVisual().get() == libraryVisual;
		};

		InstallerTab installerTab = new InstallerTab(frame, tabPane, config -> showLibraryTab.getAsBoolean());
		Visual installerVisual = installerTab.getVisual();
		ProgramModifiedCallback programModifiedCallback = libraryTab.createProgramModifiedCallback();
		installerTab.setProgramModifiedCallback(programModifiedCallback);
		this.showInstallerTab = () -> {
			tabPane.propSelectedVisual().set(installerVisual);
			return tabPane.propSelectedVisual().get() == installerVisual;
		};

		programData.addChangeListener((list, changeType, changeCount, i, n, removed) -> {
			if (changeType == ListChange.REMOVED) {
				if (list.isEmpty()) {
					this.showInstallerTab.getAsBoolean();
				}
			}
		});

		tabPane.add(libraryVisual);
		tabPane.add(installerVisual);
		UINodeService.get().runLater(() -> {
			// library tab is only enabled while programs are installed
			libraryVisual.propEnable().bindTo(programData.legacyObserveIsEmpty().not());
			// settings menu next to the tabs
			tabPane.propRightContainer().set(createSettingsButtonPanel());
		});

		// When start with no programs installed open installation tab.
		if (programData.isEmpty()) {
			UINodeService.get().runLater(() -> {
				this.showInstallerTab.getAsBoolean();
			});
		}

		this.installedProgramWatcher = new InstalledProgramWatcher(programData, programModifiedCallback);
		this.programUpdateWatcher = new ProgramUpdateWatcher(programData, programModifiedCallback);
		return tabPane;
	}

	@NotNull
	private ParentVisual createSettingsButtonPanel() {
		MenuItemGroup settingsItemGroup = new MenuItemGroup(false);
		settingsItemGroup.propMenuItems().inject(
			new ActionMenuItem(UIText.DE("Proxy-Einstellungen bearbeiten"), event -> ProxyDialogConnector.openProxyDialog(frame))
		);
		settingsItemGroup.propMenuItems().inject(
			new ActionMenuItem(UIText.DE("Sprache ändern"), event -> LanguageAndFontDialogConnector.openLanguageDialog(frame))
		);
		settingsItemGroup.propMenuItems().inject(
			new ActionMenuItem(UIText.DE("Über Examplesoft"), event -> InfoDialogHandler.openInfoDialog(frame))
		);


		MenuButton menuButton = new MenuButton(Identifier.valueOf("SettingsButton"));
		menuButton.addTags(TagIdentifiers.TAG_INNER, TagIdentifiers.TAG_IMAGE_ONLY);
		menuButton.propGraphic().set(new ImageView(Identifier.valueOf("SettingsButtonImage"), Symbol.GEAR_WHITE_16));
		menuButton.propMenuGroupList().inject(settingsItemGroup);
		menuButton.propFocusTraversable().set(false);

		StackPane settingsStackPane = new StackPane(Identifier.valueOf("RightTabPaneContainer"));
		settingsStackPane.addTags(TagIdentifiers.TAG_INNER);
		settingsStackPane.addAll(menuButton);

		return settingsStackPane;
	}

}
