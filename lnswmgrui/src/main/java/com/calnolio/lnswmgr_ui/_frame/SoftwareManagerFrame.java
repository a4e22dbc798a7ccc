/*
 * Builds and runs the main window, which is a tab pane with a library tab for installed programs,
 * an installer tab and a gear menu for the proxy, language and info dialogs. One observable list
 * of installed programs, read once at creation, is shared by the library tab, the two watchers and
 * a listener that switches to the installer tab when the list empties. The installer tab and both
 * watchers report program changes through a callback that the library tab creates. Closing the
 * last registered frame stops the watchers and the state requester, then stops and disposes the
 * application.
 */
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

  /**
   * Initial frame size in pixels, applied in createVisualRoot.
   */
  private static final int       WINDOW_WIDTH  = 900;

  private static final int       WINDOW_HEIGHT = 500;

  static {
    // Runs once when the class loads, before any frame exists, so the paths are set up before the
    // window is constructed.
    SoftwareManagerApplicationPaths.initiatePaths();
    // Points JNA's native library search at the same path the JVM uses for its native libraries.
    System.setProperty("jna.library.path", System.getProperty("java.library.path"));
  }

  private UIFrame                     frame;
  private BooleanSupplier             libraryTabSelector;
  private BooleanSupplier             installerTabSelector;
  private InstalledProgramWatcher     installedProgramWatcher;
  private ProgramUpdateWatcher        programUpdateWatcher;
  private ProgramStateRequester       programStateRequester;

  public SoftwareManagerFrame() {
    // The title is a fixed fake-mode label when the developer UI fake mode is on and the current
    // release label otherwise. The window context takes the configuration's format context
    // property, so the configuration component has to be available when the frame is created.
    super(DeveloperOptions.UI_FAKE_MODE.isEnabled()
      ? UIText.GLOBAL("FAKE Acme.Software Manager")
      : UIText.GLOBAL(UpdateUtil.getCurrentReleaseLabel()), false,
          (app, laf) -> new UIWindowContext(app,
                                            SoftwareManagerConfiguration.getInstance()
                                                                        .getDataFormatContext()));
  }

  @Override
  protected Visual createVisualRoot(@NotNull UIFrame frame) {
    // Stored before createMasterTabPane runs, because the tabs and the dialogs opened from the
    // settings menu all need the owning frame.
    this.frame = frame;
    frame.setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
    return createMasterTabPane();
  }

  @Override
  public void deregisterFrame(@NotNull UIFrame frame) {
    // shut down only when the last frame is closed
    if (getRegisteredFrames().size() == 1) {
      // Stops the background components created in createMasterTabPane before the application
      // itself is stopped.
      this.installedProgramWatcher.stopWatching();
      this.programUpdateWatcher.stopWatching();
      this.programStateRequester.stop();

      // A running application is stopped first, and if that leaves it idle the next check also
      // disposes it; an application that is already idle skips the stop and is only disposed.
      if (Application.getApplicationState() == ApplicationState.RUNNING) {
        Application.stop();
        super.deregisterFrame(frame);
      }

      if (Application.getApplicationState() == ApplicationState.IDLE) {
        Application.dispose(false);
        super.deregisterFrame(frame);
      }
    } else {
      super.deregisterFrame(frame);
    }
  }

  @NotNull
  private Visual createMasterTabPane() {
    // Read once here; the watchers created below receive this same list.
    W_ObservableList<ProgramAPI> installedPrograms = W_ObservableList.ofAll(InstalledProgramWatcher.readProgramList(false));
    this.programStateRequester = new ProgramStateRequester();

    TabPane tabPane = new TabPane(Identifier.valueOf("SoftwareManagerTabPane"));
    tabPane.propSubStyleSheet()
           .set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
    tabPane.setMinHeightPolicy(MinSizePolicy.fixed(1));

    LibraryTab libraryTab = new LibraryTab(installedPrograms, frame, programStateRequester);
    Visual libraryTabVisual = libraryTab.getVisual();

    // Returns true only if the library tab ended up selected; while no programs are installed the
    // tab is disabled, so it is not selected and the call reports false.
    this.libraryTabSelector = () -> {

      // ensure tab visible (still not fool-proof as it could have changed)
      if (libraryTabVisual.propEnable().get().isTrue()) {
        tabPane.propSelectedVisual().set(libraryTabVisual);
      }

      return tabPane.propSelectedVisual().get() == libraryTabVisual;
    };

    // The argument passed by the installer tab is ignored; the lambda tries to show the library
    // tab and returns whether that worked.
    InstallerTab installerTab = new InstallerTab(frame, tabPane,
                                                 installConfig -> libraryTabSelector.getAsBoolean());

    Visual installerTabVisual = installerTab.getVisual();
    // One callback, made by the library tab, is shared by the installer tab and both watchers, so
    // every program change reaches the library tab the same way.
    ProgramModifiedCallback programModifiedCallback = libraryTab.createProgramModifiedCallback();
    installerTab.setProgramModifiedCallback(programModifiedCallback);

    // Unlike the library selector, this one selects without checking whether the tab is enabled.
    this.installerTabSelector = () -> {
      tabPane.propSelectedVisual().set(installerTabVisual);
      return tabPane.propSelectedVisual().get() == installerTabVisual;
    };

    // Switch focus to the install tab if all the programs in the library are deleted
    installedPrograms.addChangeListener((changedList, changeType, i, i0, removedElements,
                                         addedElements) -> {

      // Only a removal that leaves the list empty switches tabs: removing the last of two programs
      // triggers it, removing one of three does not.
      if (changeType == ListChange.REMOVED && changedList.isEmpty()) {
        installerTabSelector.getAsBoolean();
      }
    });

    tabPane.add(libraryTabVisual);
    tabPane.add(installerTabVisual);

    // Deferred with runLater; the binding keeps the library tab disabled for as long as the list
    // is empty.
    UINodeService.get().runLater(() -> {
      // library tab is only enabled while programs are installed
      libraryTabVisual.propEnable().bindTo(installedPrograms.legacyObserveIsEmpty().not());
      // settings menu next to the tabs
      tabPane.propRightContainer().set(createSettingsButtonPanel());
    });

    // Initially select the installer tab when no programs are installed
    if (installedPrograms.isEmpty()) {
      // Also deferred, and queued after the task above that sets up the binding.
      UINodeService.get().runLater(() -> installerTabSelector.getAsBoolean());
    }

    // Created after the tabs and the listener are wired to the list, so the first changes the
    // watchers make are already observed.
    this.installedProgramWatcher = new InstalledProgramWatcher(installedPrograms,
                                                               programModifiedCallback);
    this.programUpdateWatcher = new ProgramUpdateWatcher(installedPrograms,
                                                         programModifiedCallback);

    return tabPane;
  }

  @NotNull
  private ParentVisual createSettingsButtonPanel() {

    MenuItemGroup menuItemList = new MenuItemGroup(false);
    // Items are injected in menu order: proxy settings, language, then info, and each one opens
    // its dialog owned by this frame.
    menuItemList.propMenuItems().inject(
                                        new ActionMenuItem(
                                                           UIText.DE("Proxy-Einstellungen bearbeiten"),
                                                           event -> ProxyDialogConnector
                                                                                        .openProxyDialog(frame)));
    menuItemList.propMenuItems().inject(
                                        new ActionMenuItem(
                                                           UIText.DE("Sprache ändern"),
                                                           event -> LanguageAndFontDialogConnector
                                                                                                  .openLanguageDialog(frame)));
    menuItemList.propMenuItems()
                .inject(new ActionMenuItem(UIText.DE("Über Acme"),
                                           event -> InfoDialogHandler
                                                                     .openInfoDialog(frame)));
    MenuButton settingsButton = new MenuButton(Identifier.valueOf("SettingsButton"));
    settingsButton.addTags(TagIdentifiers.TAG_INNER);
    settingsButton.addTags(TagIdentifiers.TAG_IMAGE_ONLY);
    settingsButton.propGraphic()
                  .set(new ImageView(Identifier.valueOf("SettingsButtonImage"),
                                     Symbol.GEAR_WHITE_16));
    settingsButton.propMenuGroupList().inject(menuItemList);
    // Not focus-traversable, so keyboard navigation skips the gear button.
    settingsButton.propFocusTraversable().set(false);

    // build pane for settings
    StackPane rightTabPaneContainer = new StackPane(Identifier.valueOf("RightTabPaneContainer"));
    rightTabPaneContainer.addTags(TagIdentifiers.TAG_INNER);
    rightTabPaneContainer.addAll(settingsButton);

    return rightTabPaneContainer;
  }
}
