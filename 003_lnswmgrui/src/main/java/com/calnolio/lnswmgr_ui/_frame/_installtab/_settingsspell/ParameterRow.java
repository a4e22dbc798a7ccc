package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.program.ProgramDescriptor;

import java.util.function.Supplier;

import lombok.val;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_util.StringUtil;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverPosition;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.Visual;
import ln.ui_visual.control.InputField;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class implementing base {@link SettingsSpellRow} methods for all parameter input rows.
 */
public abstract class ParameterRow<T extends Data<T>> extends SettingsSpellRow implements InstallationParameterRow<T> {

    private static int identifierCounter = 0;
    private final Supplier<T> defaultSupplier;
    private final NotNullProperty<T> value = createValue();
    private final W_ObservableBoolean valid = W_ObservableBoolean.of(true);
    private final ValueChangeListener<T> valueListener = this::onValueChanged;
    private final ValueChangeListener<ProgramDescriptor> descriptorListener = this::onProgramChanged;
    private InputField<T> input;

    /**
     * Creates a new {@link ParameterRow} with the given values.
     * @param defaultSupplier {@link Supplier} providing the default value for the input
     */
    ParameterRow(@NotNull Supplier<T> defaultSupplier) {
        this.defaultSupplier = defaultSupplier;
    }

    //#####################
    //# SettingsSpellRow Methods
    //#####################

    @Override
    public void onEnter() {
        applyDefault();
        attachListeners();
        //Apply validity to unfilled, unavailable inputs
        updateValid();
    }

    @Override
    public void onCommit() {
        detachListeners();
    }

    @Override
    public void onAbort() {
        detachListeners();
    }

    /**
     * Initializes the row's {@link #getVisual()} {@link InputField} UI.
     * @param label {@link UIText} label to set
     * @param tooltip {@link UIText} tooltip to set
     * @param dataType {@link DataType} to use
     * @param access {@link SettingsSpellAccess} to use
     */
    public void initUI(@NotNull UIText label, @NotNull UIText tooltip, @NotNull DataType<T> dataType,
        @NotNull SettingsSpellAccess access) {
        super.initUI(access);
        //Create input fields
        input = new InputField<>(Identifier.valueOf("paramInputNameField_" + identifierCounter++), dataType);
        input.propLabel().set(label);
        input.propIsCommittingEveryKeystroke().set(true);
        //Set popover message
        val popoverBehavior = new InputFieldPopoverBehavior();
        popoverBehavior.setOnInvalid(new PopoverMessage(tooltip, PopoverType.ERROR, PopoverPosition.RIGHT));
        input.propPopoverBehavior().set(popoverBehavior);
    }

    public @NotNull R_ObservableBoolean isValid() {
        return valid;
    }

    //#####################
    //# InstallationParameterRow Methods
    //#####################

    @Override
    public final @NotNull ObservableNotNull<T> getValue() {
        return value;
    }

    @Override
    public boolean isAvailable() {
        //Check if the program has the parameter with the proper name
        val descriptor = (ProgramDescriptor) a().propProgramDescriptor().getValueAsObject();
        if (descriptor != null) {
            return descriptor.installationParameters.anyMatch(parameter
                -> StringUtil.equalStrings(parameter.identifier, getIdentifier()));
        }
        //Is input not part of descriptor not needed
        return false;
    }

    //#####################
    //# SettingsSpellRow Methods
    //#####################

    @Override
    public final @NotNull Visual getVisual() {
        return input;
    }

    //#####################
    //# Abstract Methods
    //#####################

    /**
     * Creates the internal {@link #value}.
     * @return {@link NotNullProperty}
     */
    abstract NotNullProperty<T> createValue();

    //#####################
    //# Instance Methods
    //#####################

    /**
     * Applies the default value if the input is empty.
     */
    private void applyDefault() {
        if (input.propValue().get().isNIL()) {
            input.propValue().set(defaultSupplier.get());
        }
    }

    /**
     * Attaches all listeners.
     */
    private void attachListeners() {
        input.propValue().addChangeListener(valueListener);
        a().propProgramDescriptor().addChangeListener(descriptorListener);
        value.bindTo(input.propValue());
    }

    /**
     * Detaches all listeners.
     */
    private void detachListeners() {
        input.propValue().removeChangeListener(valueListener);
        a().propProgramDescriptor().removeChangeListener(descriptorListener);
        value.releaseIfBoundOrSynchronized();
    }

    /**
     * Updates the {@link #valid} state.
     */
    private void updateValid() {
        valid.set(Bool.valueOf(!isAvailable() || !input.propValue().get().isNIL()));
    }

    /**
     * Handles a change of the {@link ProgramDescriptor} of the parent table.
     * @param observable {@link ProgramDescriptor} changing observable
     * @param oldValue old {@link ProgramDescriptor}
     * @param newValue new {@link ProgramDescriptor}
     */
    private void onProgramChanged(ObservableValue observable, ProgramDescriptor oldValue,
        ProgramDescriptor newValue) {
        updateValid();
    }

    /**
     * Handles a change of the input {@link T}.
     * @param observable {@link T} changing observable
     * @param oldValue old {@link T}
     * @param newValue new {@link T}
     */
    private void onValueChanged(ObservableValue observable, T oldValue, T newValue) {
        updateValid();
    }
}
