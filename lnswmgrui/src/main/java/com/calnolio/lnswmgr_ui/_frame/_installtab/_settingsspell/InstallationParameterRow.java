package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by rows which are part of a {@link SettingsSpell} configuration.
 */
public interface InstallationParameterRow<T extends Data<T>> {

    /**
     * Gets the identifier of this input row.
     * @return {@link String}
     */
    @NotNull String getIdentifier();

    /**
     * Gets the value {@link ObservableNotNull}.
     * @return {@link ObservableNotNull}
     */
    @NotNull ObservableNotNull<T> getValue();
}
