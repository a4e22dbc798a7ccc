/*
 * Collects service options: the start type, chosen with two radio buttons, and whether the service
 * starts right after installation, chosen with a checkbox. The buttons are synchronized with a
 * local startType property rather than with the configuration. onEnter copies the config values
 * into local state and binds the pane's visibility to the installation type; onCommit writes the
 * local values back and unlinks everything; onAbort unlinks everything and writes the defaults,
 * instant start true and the default start type, into the configuration. Availability is delegated
 * to isServiceCapable.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;

import java.util.Objects;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_visual.MaxSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.CheckBox;
import ln.ui_visual.control.RadioButton;
import ln.ui_visual.pane.VerticalPane;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the monadic row used in the {@link InstallTab} for
 * selecting options for a service installation. This includes the
 * {@link ServiceStartType start type} and whether the service should be started
 * right after installation.
 *
 * <p>
 *     This row's visibility is bound to the configured {@link InstallationType}:
 *     it is only visible if the installation type is {@link InstallationType#Service}.
 * </p>
 */
public final class ServiceRow extends SettingsSpellRow {

    // synchronized with 'automaticButton.propData()' and 'manualButton.propData()'
    private final ObjectProperty<ServiceStartType> startType;

    /**
     * Each button carries the ServiceStartType it selects as its value.
     */
    private final RadioButton<ServiceStartType> automaticButton;
    private final RadioButton<ServiceStartType> manualButton;

    private final CheckBox instantStartBox;

    private final VerticalPane startWrapper;

    /**
     * Creates the new {@link ServiceRow}.
     */
    public ServiceRow() {
        this.startType = new SimpleObjectProperty<>(InstallConfig.DEFAULT_SERVICE_START_TYPE);
        this.automaticButton = new RadioButton<>(Identifier.valueOf("autoButton"), UIText.DE("Automatisch"), ServiceStartType.AUTOMATICALLY);
        this.manualButton = new RadioButton<>(Identifier.valueOf("manualButton"), UIText.DE("Manuell"), ServiceStartType.MANUALLY);
        // The checkbox starts checked here and again in initUI, but onEnter overwrites the state
        // from the configuration.
        this.instantStartBox = new CheckBox(Identifier.valueOf("instantStart"), UIText.DE("Dienst nach Installation starten"), true);

        this.startWrapper = new VerticalPane(Identifier.valueOf("startWrapper"), false);
        startWrapper.addTags(TagIdentifiers.TAG_INNER);
        startWrapper.addAll(this.automaticButton, this.manualButton, this.instantStartBox);
    }

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        instantStartBox.propSelected().set(Bool.TRUE);
        startWrapper.propLabel().set(UIText.DE("Dienst starten:"));
        startWrapper.propManaged().set(true);
        startWrapper.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
    }

    @Override
    public void onEnter() {

        // The local property is loaded from the configuration before the buttons are synchronized
        // with it.
        this.startType.set(getConfig().propServiceStartType().getValueAsObject());
        this.instantStartBox.propSelected().set(getConfig().isInstantStart().getValueAsObject());
        // Visibility follows the config's installation type while the row is active, so choosing
        // the service option in InstallationTypeRow, which writes that property, shows this pane
        // immediately.
        this.startWrapper.propVisible().bindTo(
                getConfig().propInstallationType()
                    .boxedBoolean(type -> type == InstallationType.Service));
        this.automaticButton.propData().synchronizeWith(startType);
        this.manualButton.propData().synchronizeWith(startType);
    }

    @Override
    public void onCommit() {
        // The values are written before the bindings are released; the start type comes from the
        // local property rather than from the buttons.
        getConfig().propServiceStartType().set(startType.get());
        getConfig().isInstantStart().set(instantStartBox.propSelected().get());
        this.startWrapper.propVisible().unbind();
        this.automaticButton.propData().unsynchronize();
        this.manualButton.propData().unsynchronize();
    }

    @Override
    public void onAbort() {
        this.startWrapper.propVisible().unbind();
        this.automaticButton.propData().unsynchronize();
        this.manualButton.propData().unsynchronize();
        // Unlike onCommit, abort ignores the user's choices and restores the default values in the
        // configuration.
        getConfig().isInstantStart().set(true);
        getConfig().propServiceStartType().set(InstallConfig.DEFAULT_SERVICE_START_TYPE);
    }

    @Override
    public @NotNull Visual getVisual() {
        return this.startWrapper;
    }

    public @NotNull R_ObservableBoolean isValid() {
        // Validity depends only on a start type being set; the checkbox state never affects it.
        return this.startType.boxedBoolean(Objects::nonNull);
    }

    @Override
    public boolean isAvailable() {
        return isServiceCapable();
    }

    //#####################
    //# Object Methods
    //#####################

    @Override
    public String toString() {
        // Shows the local state, which may differ from the configuration until onCommit runs.
        return getClass().getSimpleName() + " [StartType:" + startType.get() + "|Run:" + instantStartBox.propSelected().get() + "]";
    }
}
