/*
 * Offers two radio buttons, install as application or as service, whose data is synchronized with
 * the configuration's installation type while the row is active. onEnter links both buttons to
 * that property; onCommit unlinks them and leaves the chosen type in place; onAbort unlinks them
 * and restores the default type. The row is offered only when a service handler is available and
 * the execution mode is SERVICE_AND_PROGRAM.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.program.ProgramExecutionMode;

import java.util.Objects;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the monadic row used in the {@link InstallTab} for
 * selecting an installation type.
 */
public final class InstallationTypeRow extends SettingsSpellRow {

    private final RadioButton<InstallationType> applicationButton;
    private final RadioButton<InstallationType> serviceButton;

    private final VerticalPane radioWrapper;

    /**
     * Creates the new {@link InstallationTypeRow}.
     */
    public InstallationTypeRow() {
        // Each button carries the InstallationType it stands for as its value.
        this.applicationButton = new RadioButton<>(Identifier.valueOf("appButton"), UIText.DE("Als Anwendung installieren"), InstallationType.UIApplication);
        this.serviceButton = new RadioButton<>(Identifier.valueOf("serviceButton"), UIText.DE("Als Dienst installieren"), InstallationType.Service);

        this.radioWrapper = new VerticalPane(Identifier.valueOf("radioWrapper"), false);
        radioWrapper.addTags(TagIdentifiers.TAG_INNER);
        radioWrapper.addAll(this.applicationButton, this.serviceButton);
    }

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        radioWrapper.propLabel().set(UIText.DE("Installationstyp:"));
        // Keeps the pane from growing taller than its preferred height.
        radioWrapper.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
    }

    @Override
    public void onEnter() {
        ObjectProperty<InstallationType> typeProperty = getConfig().propInstallationType();
        // Both buttons are synchronized with the same config property, so a choice made on either
        // button is written straight into the configuration.
        this.applicationButton.propData().synchronizeWith(typeProperty);
        this.serviceButton.propData().synchronizeWith(typeProperty);
    }

    @Override
    public void onCommit() {
        // Unlinking leaves the last chosen type in the configuration, so no separate write is
        // needed on commit.
        this.applicationButton.propData().unsynchronize();
        this.serviceButton.propData().unsynchronize();
    }

    @Override
    public void onAbort() {
        this.applicationButton.propData().unsynchronize();
        this.serviceButton.propData().unsynchronize();
        // The default is written after unlinking, so it is not pushed back into the buttons.
        getConfig().propInstallationType().set(InstallConfig.DEFAULT_INSTALLATION_TYPE);
    }

    @Override
    public @NotNull Visual getVisual() {
        return this.radioWrapper;
    }

    public @NotNull R_ObservableBoolean isValid() {
        // Valid as soon as the configuration holds any non-null installation type, and the result
        // follows later changes of that property.
        return getConfig().propInstallationType().boxedBoolean(Objects::nonNull);
    }

    /**
     * Only allows installation as Service if the {@link ServiceHandler} is available
     * and the current execution mode of this {@link SettingsSpellRow#getConfig() configuration}
     * supports both service and program.
     */
    @Override
    public boolean isAvailable() {
        // An empty execution mode, or any mode other than SERVICE_AND_PROGRAM, hides the row even
        // when the service handler is available.
        return ServiceHandler.isServiceHandlerAvailable() &&
            // the execution mode must include a service to enable this feature:
            this.getExecutionMode()
                .filter(mode -> mode == ProgramExecutionMode.SERVICE_AND_PROGRAM)
                .isPresent();
    }

    //#####################
    //# Object Methods
    //#####################

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [InstallationType:" + getConfig().propInstallationType().getValueAsObject() + "]";
    }

}
