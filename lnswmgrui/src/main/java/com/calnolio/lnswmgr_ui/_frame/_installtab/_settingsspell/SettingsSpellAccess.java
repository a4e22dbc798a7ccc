/*
 * Callback surface that a settings row uses to reach the wizard hosting it: the shared install
 * configuration, backward navigation, the owning frame, service capability and an optional
 * execution mode.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.program.ProgramExecutionMode;

import java.util.Optional;

import ln.ui_node.window.master.UIFrame;

import org.jetbrains.annotations.NotNull;

public interface SettingsSpellAccess {

    @NotNull
    InstallConfig getSpellConfig();

    void wizardGoBack();

    @NotNull
    UIFrame getFrame();

    boolean isServiceCapable();

    Optional<ProgramExecutionMode> getProgramExecutionMode();
}
