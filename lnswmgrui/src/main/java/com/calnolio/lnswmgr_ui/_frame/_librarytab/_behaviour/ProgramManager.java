/*
 * Abstract base for the behaviour of one program in the library tab. It holds the update pane, the
 * program, its modifiable view and a ProgramStateRequester for subclasses. getInstallationType and
 * the lifecycle methods init, activate, execute, update and deactivate are left to subclasses, and
 * no call order is enforced here.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour;

import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class ProgramManager {

    protected final UpdatePane updatePane;
    protected final ProgramAPI program;
    protected final ModifiableProgramView view;
    protected final ProgramStateRequester programStateRequester;

    protected ProgramManager(
            @NotNull UpdatePane updatePane,
            @NotNull ProgramAPI program,
            @NotNull ModifiableProgramView view,
            @NotNull ProgramStateRequester programStateRequester) {
        this.updatePane = updatePane;
        this.program = program;
        this.view = view;
        this.programStateRequester = programStateRequester;
    }

    @NotNull
    public abstract UIText getInstallationType();


    public abstract void init();

    public abstract void activate();

    public abstract void execute();

    public abstract void update();

    public abstract void deactivate();
}
