/*
 * Abstract base for one row of the install settings step. Subclasses supply availability, the
 * enter/commit/abort hooks and their visual. The final package-private helpers forward every query
 * to the SettingsSpellAccess handed to initUI. Because access starts null, initUI must run before
 * any helper other than isAccessSet.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.program.ProgramExecutionMode;

import java.util.Optional;

import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.Visual;

import org.jetbrains.annotations.NotNull;

public abstract class SettingsSpellRow {

    private SettingsSpellAccess access;

    public abstract boolean isAvailable();

    public void initUI(@NotNull SettingsSpellAccess access) {
        this.access = access;
    }

    public abstract void onEnter();

    public abstract void onCommit();

    public abstract void onAbort();

    @NotNull
    public abstract Visual getVisual();

    @NotNull
    final InstallConfig getConfig() {
        return access.getSpellConfig();
    }

    final void goBack() {
        access.wizardGoBack();
    }

    @NotNull
    final UIFrame getFrame() {
        return access.getFrame();
    }

    final boolean isServiceCapable() {
        return access.isServiceCapable();
    }

    @NotNull
    final Optional<ProgramExecutionMode> getExecutionMode() {
        return access.getProgramExecutionMode();
    }

    /**
     * Lets subclasses check whether initUI has run, without hitting the null access that every
     * other helper would dereference.
     */
    final boolean isAccessSet() {
        return access != null;
    }
}
