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
 * Implements the configuration for the windows service runtime settings.
 */
public final class ServiceRow extends SettingsSpellRow {

    private final ObjectProperty<ServiceStartType> startType =
        new SimpleObjectProperty<>(InstallConfig.DEFAULT_SERVICE_START_TYPE);
    private final RadioButton<ServiceStartType> autoButton =
        new RadioButton<>(Identifier.valueOf("autoButton"), UIText.DE("Automatisch"),
            ServiceStartType.AUTOMATICALLY);
    private final RadioButton<ServiceStartType> manualButton =
        new RadioButton<>(Identifier.valueOf("manualButton"), UIText.DE("Manuell"),
            ServiceStartType.MANUALLY);
    private final CheckBox instantStartCheck =
        new CheckBox(Identifier.valueOf("instantStart"), UIText.DE("Dienst nach Installation starten"), true);
    private final VerticalPane wrapper = new VerticalPane(Identifier.valueOf("startWrapper"), false);

    /**
     * Creates the new {@link ServiceRow}.
     */
    public ServiceRow() {
        this.wrapper.addTags(TagIdentifiers.TAG_INNER);
        this.wrapper.addAll(autoButton, manualButton, instantStartCheck);
    }

    //#####################
    //# SettingsSpellRow Methods
    //#####################

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        instantStartCheck.propSelected().set(Bool.TRUE);
        wrapper.propLabel().set(UIText.DE("Dienst starten:"));
        wrapper.propManaged().set(true);
        wrapper.setMaxHeightPolicy(MaxSizePolicy.AS_PREFERRED_SIZE);
    }

    @Override
    public void onEnter() {
        //Load saved data
        startType.set(a().propServiceStartType().getValueAsObject());
        instantStartCheck.propSelected().set(a().isInstantStart().getValueAsObject());
        //Bind visibility
        wrapper.propVisible().bindTo(a().propInstallationType().boxedBoolean(x -> x == InstallationType.Service));
        //Bind start type and radio selection
        autoButton.propData().synchronizeWith(startType);
        manualButton.propData().synchronizeWith(startType);
    }

    @Override
    public void onCommit() {
        //Write values
        a().propServiceStartType().set(startType.get());
        a().isInstantStart().set(instantStartCheck.propSelected().get());
        //Unbind everything
        wrapper.propVisible().unbind();
        autoButton.propData().unsynchronize();
        manualButton.propData().unsynchronize();
    }

    @Override
    public void onAbort() {
        //Unbind everything
        wrapper.propVisible().unbind();
        autoButton.propData().unsynchronize();
        manualButton.propData().unsynchronize();
        //Reset values
        a().isInstantStart().set(true);
        a().propServiceStartType().set(InstallConfig.DEFAULT_SERVICE_START_TYPE);
    }

    @Override
    public @NotNull Visual getVisual() {
        return wrapper;
    }

    public @NotNull R_ObservableBoolean isValid() {
        return startType.boxedBoolean(Objects::nonNull);
    }

    @Override
    public boolean isAvailable() {
        return d();
    }

    //#####################
    //# Object Methods
    //#####################

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [StartType:" + startType.get() + '|' +
            "Run:" + instantStartCheck.propSelected().get() + ']';
    }
}
