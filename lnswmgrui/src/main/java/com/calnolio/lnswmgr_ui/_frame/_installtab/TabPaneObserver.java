/*
 * Lets an install page follow tab selection changes in its hosting pane and ask isInstallerTab,
 * which ServerChooserSpell checks before moving focus.
 */
package com.calnolio.lnswmgr_ui._frame._installtab;

import ln.base_binding.ValueChangeListener;
import ln.ui_visual.Visual;

import org.jetbrains.annotations.NotNull;

public interface TabPaneObserver {

    /**
     * Ignores listeners and reports false, so ServerChooserSpell never moves focus with it.
     */
    TabPaneObserver EMPTY = new TabPaneObserver() {
        @Override public void addSelectedTabListener(@NotNull ValueChangeListener<Visual> listener) { }
        @Override public void removeSelectedTabListener(@NotNull ValueChangeListener<Visual> listener) { }
        @Override public boolean isInstallerTab() { return false; }
    };

    //INTERFACE
    void addSelectedTabListener(@NotNull ValueChangeListener<Visual> listener);
    void removeSelectedTabListener(@NotNull ValueChangeListener<Visual> listener);

    boolean isInstallerTab();


}
