package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.program.ProgramType;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.URIPort;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of {@link ParameterRow} that represents the input field
 * for a port. If {@link DeveloperOptions#UI_FAKE_MODE} is enabled,
 * this row will only show when the selected program is of an offline program type.
 */
public final class PortRow extends ParameterRow<URIPort> {

    public PortRow() {
        // The supplier yields port 80.
        super(() -> URIPort.valueOf(80));
    }

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        initUI(UIText.DE("Port:"), UIText.DE("Bitte geben Sie einen Port an."), URIPort.TYPE, access);
    }

    @Override
    public @NotNull String getIdentifier() {
        return "port";
    }

    @Override
    public boolean isAvailable() {
        // In fake mode the row appears only for OFFLINE or OFFLINE_UPDATABLE_DIRECT programs. With
        // no program selected it is hidden.
        @Nullable InstallableProgram program = (InstallableProgram) getConfig().propInstallableProgram().getValueAsObject();
        return DeveloperOptions.UI_FAKE_MODE.isEnabled() ?
            program != null && (program.getProgramType() == ProgramType.OFFLINE ||
                program.getProgramType() == ProgramType.OFFLINE_UPDATABLE_DIRECT)
            : super.isAvailable();
    }

    @Override
    NotNullProperty<URIPort> createValueProperty() {
        // The property starts at URIPort.NIL, not at the 80 given to the constructor.
        return new SimpleNotNullProperty<>(URIPort.NIL);
    }

}
