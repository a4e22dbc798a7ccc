package com.calnolio.lnswmgr_ui._frame._installtab;

import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.wizard.AbstractSpell;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for the pages of the install wizard.
 */
abstract class InstallPage extends AbstractSpell<InstallConfig> {

    /**
     * The frame.
     */
    protected final UIFrame frame;

    /**
     * Creates a new page with the given frame.
     *
     * @param frame The frame.
     */
    InstallPage(@NotNull final UIFrame frame) {
        super();
        // Subclasses use the frame to request focus and to bind their background tasks to this
        // window.
        this.frame = frame;
    }
}
