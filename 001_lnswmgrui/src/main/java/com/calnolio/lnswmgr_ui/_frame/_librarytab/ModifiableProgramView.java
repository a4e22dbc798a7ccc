package com.calnolio.lnswmgr_ui._frame._librarytab;

import com.calnolio.lnswmgr_ui._frame._librarytab._async.UpdateProgramTask;

import ln.base_data.i18n.UIName;
import ln.ui_node.UINodeService;
import ln.ui_node.window.master.UIFrame;

import org.jetbrains.annotations.NotNull;

public interface ModifiableProgramView {

    void setUpdateTask(@NotNull UpdateProgramTask task);

    void setStartButtonText(@NotNull StartButtonState state);

    void setStartButtonUsability(@NotNull StartButtonUsability usability);

    void setUIVisibility(@NotNull UpdateUIVisibility visibility);

    @NotNull
    UIFrame getUIFrame();

    void updateVersionLabelText();

    default void changeUI(@NotNull StartButtonState state,
                          @NotNull StartButtonUsability usability,
                          @NotNull UpdateUIVisibility visibility) {
        if (UINodeService.get().isUIThread()) {
            setStartButtonUsability(usability);
            setStartButtonText(state);
            setUIVisibility(visibility);
        } else {
            UINodeService.get().runInUIThread(() ->
                    changeUI(state, usability, visibility));
        }
    }

    default void changeUI(@NotNull StartButtonState state,
                          @NotNull StartButtonUsability usability) {
        if (UINodeService.get().isUIThread()) {
            setStartButtonUsability(usability);
            setStartButtonText(state);
        } else {
            UINodeService.get().runInUIThread(() -> changeUI(state, usability));
        }

    }

    enum StartButtonState {
        START(UIName.DE("Starten")),
        STOP(UIName.DE("Stopp")),
        START_PENDING(UIName.DE("Dienst wird gestartet")),
        STOP_PENDING(UIName.DE("Dienst wird gestoppt")),
        REFRESH(UIName.DE("Dienst Status wird aktualisiert")),
        INSTALL_SERVICE(UIName.DE("Dienst installieren"));

        private final UIName title;

        StartButtonState(@NotNull UIName title) {
            this.title = title;
        }

        @NotNull
        public UIName getButtonTitle() { return title; }
    }

    enum StartButtonUsability {
        ENABLE, DISABLE
    }

    enum UpdateUIVisibility {
        NORMAL, UPDATE_IN_PROGRESS
    }
}
