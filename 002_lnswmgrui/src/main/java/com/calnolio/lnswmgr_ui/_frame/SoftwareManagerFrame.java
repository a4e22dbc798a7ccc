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

public final class SoftwareManagerFrame extends AbstractVisualBasedApplication {

    private static final int windowWidth = 900;
    private static final int windowHeight = 500;
    private UIFrame frame;
    private BooleanSupplier libraryTabSelector;
    private BooleanSupplier installerTabSelector;
    private InstalledProgramWatcher installedProgramWatcher;
    private ProgramUpdateWatcher programUpdateWatcher;
    private ProgramStateRequester programStateRequester;

    static {
        SoftwareManagerApplicationPaths.initiatePaths();

        System.setProperty("jna.library.path", System.getProperty("java.library.path"));
    }

    public SoftwareManagerFrame() {
        super(DeveloperOptions.UI_FAKE_MODE.isEnabled() ? UIText.GLOBAL("FAKE Acmesoft.Software Manager") : UIText.GLOBAL(UpdateUtil.getCurrentReleaseLabel()), false, (application, property) -> new UIWindowContext(application, SoftwareManagerConfiguration.getInstance().getDataFormatContext()));
    }

    @Override
    protected Visual createVisualRoot(@NotNull UIFrame frame) {
        this.frame = frame;
        frame.setSize(windowWidth, windowHeight);

        return createMasterTabPane();
    }

    @Override
    public void deregisterFrame(final @NotNull UIFrame frame) {
        if (getRegisteredFrames().size() == 1) {
            installedProgramWatcher.stopWatching();
            programUpdateWatcher.stopWatching();
            programStateRequester.stop();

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
        final W_ObservableList<ProgramAPI> list = W_ObservableList.ofAll(InstalledProgramWatcher.readProgramList(false));
        programStateRequester = new ProgramStateRequester();

        // add tab pane
        final TabPane tabPane = new TabPane(Identifier.valueOf("SoftwareManagerTabPane"));

        tabPane.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        tabPane.setMinHeightPolicy(MinSizePolicy.fixed(1));

        // create installed program tab
        LibraryTab libraryTab = new LibraryTab(list, frame, programStateRequester);
        final Visual libraryTabVisual = libraryTab.getVisual();

        libraryTabSelector = () -> {
            if (libraryTabVisual.propEnable().get().isTrue()) {
                tabPane.propSelectedVisual().set(libraryTabVisual);
            }
            return tabPane.propSelectedVisual().get() == libraryTabVisual;
        };

        // create installer tab
        InstallerTab installerTab = new InstallerTab(frame, tabPane, config -> libraryTabSelector.getAsBoolean());
        final Visual installerTabVisual = installerTab.getVisual();

        ProgramModifiedCallback onProgramChange = libraryTab.createProgramModifiedCallback();
        installerTab.setProgramModifiedCallback(onProgramChange);

        installerTabSelector = () -> {
            tabPane.propSelectedVisual().set(installerTabVisual);
            return tabPane.propSelectedVisual().get() == installerTabVisual;
        };

        // switch to the installer tab once the last program has been removed
        list.addChangeListener((list1, change, i, i1, api, api1) -> {
            if (change == ListChange.REMOVED && list1.isEmpty()) {
                installerTabSelector.getAsBoolean();
            }
        });

        tabPane.add(libraryTabVisual);
        tabPane.add(installerTabVisual);
        UINodeService.get().runLater(() -> {
            libraryTabVisual.propEnable().bindTo(list.legacyObserveIsEmpty().not());
            tabPane.propRightContainer().set(createSettingsButtonPanel());
        });

        if (list.isEmpty()) {
            UINodeService.get().runLater(() -> installerTabSelector.getAsBoolean());
        }

        installedProgramWatcher = new InstalledProgramWatcher(list, onProgramChange);
        programUpdateWatcher = new ProgramUpdateWatcher(list, onProgramChange);

        return tabPane;
    }

    @NotNull
    private ParentVisual createSettingsButtonPanel() {
        MenuItemGroup menuItemGroup = new MenuItemGroup(false);
        menuItemGroup.propMenuItems().inject(new ActionMenuItem(UIText.DE("Proxy-Einstellungen bearbeiten"), event -> ProxyDialogConnector.openProxyDialog(frame)));
        menuItemGroup.propMenuItems().inject(new ActionMenuItem(UIText.DE("Sprache ändern"), event -> LanguageAndFontDialogConnector.openLanguageDialog(frame)));
        menuItemGroup.propMenuItems().inject(new ActionMenuItem(UIText.DE("Über Acmesoft"), event -> InfoDialogHandler.openInfoDialog(frame)));

        MenuButton menuButton = new MenuButton(Identifier.valueOf("SettingsButton"));

        menuButton.addTags(TagIdentifiers.TAG_INNER, TagIdentifiers.TAG_IMAGE_ONLY);
        menuButton.propGraphic().set(new ImageView(Identifier.valueOf("SettingsButtonImage"), Symbol.GEAR_WHITE_16));
        menuButton.propMenuGroupList().inject(menuItemGroup);
        menuButton.propFocusTraversable().set(false);

        final StackPane container = new StackPane(Identifier.valueOf("RightTabPaneContainer"));

        container.addTags(TagIdentifiers.TAG_INNER);
        container.addAll(menuButton);

        return container;
    }
}
