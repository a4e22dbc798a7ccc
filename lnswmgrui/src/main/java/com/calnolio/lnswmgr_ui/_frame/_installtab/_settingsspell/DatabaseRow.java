/*
 * Provides the parameter row for the database name: a Name input whose default is built from a
 * German UI label, and which is matched to descriptor parameters by the key "database".
 * Availability normally follows ParameterRow's check against the program descriptor, but in the
 * developer fake mode it depends only on the selected program's ID.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents the input field for the database.
 */
public final class DatabaseRow extends ParameterRow<Name> {

    public DatabaseRow() {
        // The supplier is evaluated lazily by ParameterRow.applyDefault, only when the field still
        // holds NIL as the row is entered.
        super(() -> UIName.DE("Datenbank").translateToName());
    }

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        // The label, the invalid-input popover text and Name.TYPE are passed to
        // ParameterRow.initUI, which builds the input field.
        initUI(UIText.DE("Datenbank:"), UIText.DE("Bitte geben Sie den Namen der Datenbank an."), Name.TYPE, access);
    }

    @Override
    public @NotNull String getIdentifier() {
        return "database";
    }

    @Override
    public boolean isAvailable() {
        @Nullable InstallableProgram program = (InstallableProgram) getConfig().propInstallableProgram().getValueAsObject();
        // A null program yields an empty ID, so the fake-mode comparison is simply false instead
        // of throwing.
        String id = program == null ? "" : program.getProgramID();
        // In fake mode only the program with ID "LNFC" shows this row; otherwise the descriptor
        // must declare a parameter whose identifier equals "database".
        return DeveloperOptions.UI_FAKE_MODE.isEnabled()? "LNFC".equals(id) : super.isAvailable();
    }

    @Override
    NotNullProperty<Name> createValueProperty() {
        // Called from ParameterRow's constructor before this subclass is initialized, so it may
        // use no instance state; starting at NIL makes the row invalid until a value is entered.
        return new SimpleNotNullProperty<>(Name.NIL);
    }

}
