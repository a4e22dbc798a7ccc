package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the option for entering a {@link VarChar} for the {@link SettingsSpell}.
 */
public final class VarCharRow extends ParameterRow<VarChar> {

    private final String identifier;
    private final UIText label;
    private final UIText tooltip;

    /**
     * Creates a new {@link VarCharRow} with the given parameters.
     * @param identifier {@link String} identifier of this input
     * @param label {@link UIText} label for the input field
     * @param tooltip {@link UIText} tooltip for the input field
     */
    public VarCharRow(@NotNull String identifier, @NotNull UIText label, @NotNull UIText tooltip) {
        // The default supplier for the row's value gives VarChar.NIL, not null.
        super(() -> VarChar.NIL);
        this.identifier = identifier;
        this.label = label;
        this.tooltip = tooltip;
    }

    //#####################
    //# ParameterRow Methods
    //#####################

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        // The shared setup builds the input for VarChar.TYPE using this row's label and tooltip.
        initUI(label, tooltip, VarChar.TYPE, access);
    }

    //#####################
    //# InstallationParameterRow Methods
    //#####################

    @Override
    public @NotNull String getIdentifier() {
        return identifier;
    }

    //#####################
    //# ParameterRow Methods
    //#####################

    @Override
    NotNullProperty<VarChar> createValueProperty() {
        // The property starts at VarChar.NIL because it does not accept null.
        return new SimpleNotNullProperty<>(VarChar.NIL);
    }
}
