package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.program.InstallationParameter;
import com.calnolio.program.ProgramDescriptor;

import java.util.function.Supplier;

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
 * Represents an input field for a specific installation parameter defined in a ProgramDescriptor.
 *
 * <p>
 * Concrete implementations of this class should make use of {@link #initUI(UIText, UIText, DataType, SettingsSpellAccess)}
 * while making their definitions of the {@link #createValueProperty()} and {@link #getIdentifier()} methods
 * extra explicit.
 *
 * @param <T> The data type for which the {@link #inputField} will be configured.
 */
public abstract class ParameterRow<T extends Data<T>> extends SettingsSpellRow implements InstallationParameterRow<T> {

    /**
     * Shared by every ParameterRow subclass, so input field identifiers are unique across all
     * parameter rows.
     */
    private static int identifierCounter = 0;

    private final Supplier<T> defaultSupplier;

    private InputField<T> inputField;

    private final NotNullProperty<T> valueProperty;
    private final W_ObservableBoolean validity;

    private final ValueChangeListener<T> valueListener;
    private final ValueChangeListener<ProgramDescriptor> descriptorListener;

    /**
     * Creates a new {@link ParameterRow} with the given values.
     * @param defaultSupplier {@link Supplier} providing the default value for the input
     */
    ParameterRow(@NotNull Supplier<T> defaultSupplier) {
        // Runs before subclass fields are initialized, so implementations of createValueProperty
        // must not read them.
        this.valueProperty = createValueProperty();
        this.validity = W_ObservableBoolean.of(true);

        // Both listeners only recompute validity. The value itself flows through the binding.
        this.valueListener = (src, oldValue, newName) -> updateValidity();
        this.descriptorListener = (src, oldValue, newDescriptor) -> updateValidity();

        this.defaultSupplier = defaultSupplier;
    }

    @Override
    public void onEnter() {
        // The default is written before the listeners and binding are attached. updateValidity is
        // then called explicitly, because no listener fired for it.
        applyDefault();
        bindValue();
        updateValidity();
    }

    @Override
    public void onCommit() {
        unbindValue();
    }

    @Override
    public void onAbort() {
        unbindValue();
    }

    /**
     * Initializes the row's {@link #getVisual()} {@link InputField} UI.
     * @param dataType {@link DataType} to use
     * @param access {@link SettingsSpellAccess} to use
     */
    public void initUI(@NotNull UIText message, @NotNull UIText promptText, @NotNull DataType<T> dataType,
                       @NotNull SettingsSpellAccess access) {
        super.initUI(access);
        // The input field exists only after initUI, so onEnter, getVisual and the binding methods
        // require initUI to have run first.
        this.inputField = new InputField<>(Identifier.valueOf("paramInputNameField_" + (identifierCounter++)),
                                           dataType);
        inputField.propLabel().set(message);
        // Commits on every keystroke, so the value and validity follow typing without waiting for
        // focus loss.
        inputField.propIsCommittingEveryKeystroke().set(true);
        InputFieldPopoverBehavior behavior = new InputFieldPopoverBehavior();
        behavior.setOnInvalid(new PopoverMessage(promptText, PopoverType.ERROR, PopoverPosition.RIGHT));
        this.inputField.propPopoverBehavior().set(behavior);
    }

    public @NotNull R_ObservableBoolean isValid() {
        return this.validity;
    }

    /**
     * Returns the identifier of the {@link InstallationParameter} that this {@link ParameterRow} represents.
     */
    @Override
    public abstract @NotNull String getIdentifier();

    /**
     * Returns the value contained by the input field of this {@code ParameterRow}.
     */
    @Override
    public final @NotNull ObservableNotNull<T> getValue() {
        return this.valueProperty;
    }

    @Override
    public boolean isAvailable() {
        // A missing descriptor makes the row unavailable, and updateValidity then treats it as
        // valid.
        ProgramDescriptor descriptor = (ProgramDescriptor) getConfig().propProgramDescriptor().getValueAsObject();
        return (descriptor != null) && descriptor.installationParameters
            .anyMatch(param -> StringUtil.equalStrings(param.identifier, getIdentifier()));
    }

    @Override
    public final @NotNull Visual getVisual() {
        return this.inputField;
    }

    /**
     * Creates the {@link NotNullProperty} that is bound to the {@link InputField}
     * contained by this {@code ParameterRow}.
     */
    abstract NotNullProperty<T> createValueProperty();

    /**
     * Applies the default value if the input is empty.
     */
    private void applyDefault() {
        // Only an empty field is filled, so a value entered earlier survives leaving and
        // re-entering the row.
        if (inputField.propValue().get().isNIL()) {
            inputField.propValue().set(defaultSupplier.get());
        }
    }

    private void bindValue() {
        inputField.propValue().addChangeListener(valueListener);
        getConfig().propProgramDescriptor().addChangeListener(descriptorListener);
        // Binds after the listeners are attached, so the value change caused by binding also
        // updates validity.
        valueProperty.bindTo(inputField.propValue());
    }

    private void unbindValue() {
        inputField.propValue().removeChangeListener(valueListener);
        getConfig().propProgramDescriptor().removeChangeListener(descriptorListener);
        // Undoes bindTo after the listeners are removed, so the release itself triggers no
        // validity update.
        valueProperty.releaseIfBoundOrSynchronized();
    }

    private void updateValidity() {
        // An available row holding a NIL value is invalid. An unavailable row is always valid,
        // whatever it holds.
        this.validity.set(Bool.valueOf(!this.isAvailable() || !this.getValue().get().isNIL()));
    }
}
