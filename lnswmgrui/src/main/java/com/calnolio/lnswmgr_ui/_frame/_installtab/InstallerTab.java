/*
 * Builds the install tab: a labelled stack pane holding a four-page wizard that shares one
 * InstallConfig, created by InstallConfig::new, with onFinish handed to the wizard. The tab also
 * acts as the TabPaneObserver for ServerChooserSpell, forwarding selected-tab listeners to the
 * surrounding tab pane and reporting whether this tab is the selected one.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;

import java.util.function.Consumer;

import ln.base_binding.ValueChangeListener;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.Visual;
import ln.ui_visual.pane.StackPane;
import ln.ui_visual.pane.TabPane;
import ln.ui_visual.wizard.Spell;
import ln.ui_visual.wizard.Wizard;

import org.jetbrains.annotations.NotNull;

public final class InstallerTab implements TabPaneObserver {

  private final StackPane rootPane;
  private final TabPane tabPane;
  private ProgramModifiedCallback programModifiedCallback;

  public InstallerTab(@NotNull UIFrame frame, @NotNull TabPane tabPane, @NotNull Consumer<InstallConfig> onFinish) {
    rootPane = new StackPane(Identifier.valueOf("InstallProgramTab"));

    final IList<Spell<InstallConfig>> spells = IList.of(
        new ServerChooserSpell(frame, this),
        new ProgramChooserPage(frame),
        new SettingsSpell(frame),
        new InstallSpell(frame, () -> programModifiedCallback));

    final Wizard<InstallConfig> wizard = new Wizard<>(Identifier.valueOf("InstallationWizard"),
        spells, InstallConfig::new, onFinish);

    this.tabPane = tabPane;
    rootPane.add(wizard);
    rootPane.propLabel().set(UIText.DE("Anwendung installieren"));
  }

  public @NotNull Visual getVisual() {
    return rootPane;
  }

  public void setProgramModifiedCallback(@NotNull ProgramModifiedCallback programModifiedCallback) {
    this.programModifiedCallback = programModifiedCallback;
  }

  @Override
  public void addSelectedTabListener(@NotNull ValueChangeListener<Visual> listener) {
    tabPane.propSelectedVisual().addChangeListener(listener);
  }

  @Override
  public void removeSelectedTabListener(@NotNull ValueChangeListener<Visual> listener) {
    tabPane.propSelectedVisual().removeChangeListener(listener);
  }

  @Override
  public boolean isInstallerTab() {
    // Compares by identity: true only when the selected visual is this tab's own root pane.
    return tabPane.propSelectedVisual().get() == getVisual();
  }

}
