package com.calnolio.lnswmgr_ui._frame._librarytab;

import com.calnolio.lnswmgr_ui._frame._librarytab._async.UpdateProgramTask;

import ln.base_data.i18n.UIName;
import ln.ui_node.UINodeService;
import ln.ui_node.window.master.UIFrame;

import org.jetbrains.annotations.NotNull;

public interface ModifiableProgramView {
    /**
     * Each state carries the German button title shown for it.
     */
    enum StartButtonState {
        START(UIName.DE("Starten")),
        STOP(UIName.DE("Stopp")),
        START_PENDING(UIName.DE("Dienst wird gestartet")),
        STOP_PENDING(UIName.DE("Dienst wird gestoppt")),
        REFRESH(UIName.DE("Dienst Status wird aktualisiert")),
        INSTALL_SERVICE(UIName.DE("Dienst installieren"));

        private final UIName buttonTitle;

        StartButtonState(final @NotNull UIName buttonTitle_p) {
            this.buttonTitle = buttonTitle_p;
        }

        public @NotNull UIName getButtonTitle() {
            return buttonTitle;
        }
    }

    enum StartButtonUsability {
        ENABLE,
        DISABLE,
    }

    /**
     * Defines the UI visibility mode during update.
     */
    enum UpdateUIVisibility {
        NORMAL,
        UPDATE_IN_PROGRESS,
    }

    /**
     * Updates the version label text of the related program.
     */
    void updateVersionLabelText();

    void setUpdateTask(@NotNull UpdateProgramTask task);

    /**
     * Sets the start button title.
     *
     * @param state_p Defines the start button state according to the related state.
     */
    void setStartButtonText(@NotNull StartButtonState state_p);

    /**
     * Sets the start button usability, whether enabled or disabled
     *
     * @param visibleMode_p Defines the start button visibility mode - either enabled or disabled.
     */
    void setStartButtonUsability(@NotNull StartButtonUsability visibleMode_p);

    /**
     * Sets the UI visibility according to the parameter value.
     *
     * @param uiVisibility_p Defines the UI visibility mode according to the related state.
     */
    void setUIVisibility(@NotNull UpdateUIVisibility uiVisibility_p);

    /**
     * Fetches the UI frame of the related program.
     * @return UI frame, never <code>null</code>.
     */
    @NotNull UIFrame getUIFrame();

    /**
     * Off the UI thread this posts itself to the UI thread and returns at once, so the change may
     * not be applied yet when the caller continues. The setters themselves only ever run on the UI
     * thread.
     */
    default void changeUI(final @NotNull StartButtonState newState_p, final @NotNull StartButtonUsability newUsability_p, final @NotNull UpdateUIVisibility newUpdateUIVisibility_p) {
        if (UINodeService.get().isUIThread()) {
            // Usability is set before text and visibility, so the button never shows a new title
            // while still in its old enabled state within one pass.
            setStartButtonUsability(newUsability_p);
            setStartButtonText(newState_p);
            setUIVisibility(newUpdateUIVisibility_p);
        } else {
            UINodeService.get().runInUIThread(() -> changeUI(newState_p, newUsability_p, newUpdateUIVisibility_p));
        }
    }

    /**
     * Same threading rule as the three-argument overload, but the UI visibility mode is left as it
     * is.
     */
    default void changeUI(final @NotNull StartButtonState newState_p, final @NotNull StartButtonUsability newUsability_p) {
        if (UINodeService.get().isUIThread()) {
            setStartButtonUsability(newUsability_p);
            setStartButtonText(newState_p);
        } else {
            UINodeService.get().runInUIThread(() -> changeUI(newState_p, newUsability_p));
        }
    }
}
