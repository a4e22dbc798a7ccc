package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.program.ProgramExecutionMode;

import java.util.Objects;

import lombok.val;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the input, if the target service is installed as an application or as a windows service.
 */
public final class InstallationTypeRow extends SettingsSpellRow {

    private final RadioButton<InstallationType> applicationButton =
        new RadioButton<>(Identifier.valueOf("appButton"), UIText.DE("Als Anwendung installieren"),
            InstallationType.UIApplication);
    private final RadioButton<InstallationType> serviceButton = new RadioButton<>(Identifier.valueOf("serviceButton"),
        UIText.DE("Als Dienst installieren"), InstallationType.Service);
    private final VerticalPane wrapper = new VerticalPane(Identifier.valueOf("radioWrapper"), false);

    /**
     * Creates the new {@link InstallationTypeRow}.
     */
    public InstallationTypeRow() {
        this.wrapper.addTags(TagIdentifiers.TAG_INNER);
        this.wrapper.addAll(applicationButton, serviceButton);
    }

    //#####################
    //# SettingsSpellRow Methods
    //#####################

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        wrapper.propLabel().set(UIText.DE("Installationstyp:"));
        wrapper.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
    }

    @Override
    public void onEnter() {
        //Bind installation type and radio selection
        val type = a().propInstallationType();
        applicationButton.propData().synchronizeWith(type);
        serviceButton.propData().synchronizeWith(type);
    }

    @Override
    public void onCommit() {
        applicationButton.propData().unsynchronize();
        serviceButton.propData().unsynchronize();
    }

    @Override
    public void onAbort() {
        applicationButton.propData().unsynchronize();
        serviceButton.propData().unsynchronize();
        a().propInstallationType().set(InstallConfig.DEFAULT_INSTALLATION_TYPE);
    }

    @Override
    public @NotNull Visual getVisual() {
        return wrapper;
    }

    public @NotNull R_ObservableBoolean isValid() {
        return a().propInstallationType().boxedBoolean(Objects::nonNull);
    }

    @Override
    public boolean isAvailable() {
        return ServiceHandler.isServiceHandlerAvailable()
            && e().filter(x -> x == ProgramExecutionMode.SERVICE_AND_PROGRAM).isPresent();
    }

    //#####################
    //# Object Methods
    //#####################

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [InstallationType:" +
            a().propInstallationType().getValueAsObject() + ']';
    }
}
