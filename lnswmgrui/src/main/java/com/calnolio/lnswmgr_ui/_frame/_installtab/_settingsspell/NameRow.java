/*
 * Edits the program name stored in the install configuration. On entry the field is filled with a
 * unique name derived from an observed name source, and while the user has not typed a different
 * name, each change of the source refills the field. The first field value that differs from the
 * generated name removes both listeners, so manual input is kept from then on. onCommit copies the
 * field value into the configuration's program name, while onAbort only removes the listeners.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._settingsspell;

import com.calnolio.lnswmgr_ui._application.SoftwareManagerAPI;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._util.UniqueCustomProgramNameConstraint;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverPosition;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.MinSizePolicy;
import ln.ui_visual.Visual;
import ln.ui_visual.control.InputField;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents the monadic row used in the {@link InstallTab}
 * for configuring the optional {@link InstallConfig#propProgramName() program name}.
 */
public final class NameRow extends SettingsSpellRow {

    private static final int MIN_INPUT_WIDTH = 300;

    /**
     * Null until initUI; the listeners and every lifecycle method dereference it.
     */
    private InputField<Name> nameField;

    /**
     * Not computed here: the input field's validity toggle action sets it, and onEnter resets it
     * to false.
     */
    private final W_ObservableBoolean validity;

    private final ObservableNotNull<Name> nameSource;
    /**
     * True while both listeners are attached; fieldListener clears it when it detaches them, so
     * removeListeners does not remove them a second time.
     */
    private boolean listening;

    private final ValueChangeListener<Name> sourceListener;
    private final ValueChangeListener<Name> fieldListener;

    private final SoftwareManagerAPI api;

    public NameRow(@NotNull ObservableNotNull<Name> nameSource) {
        this.validity = W_ObservableBoolean.of(false);
        this.api = SoftwareManagerCore.getFacade();
        this.nameSource = nameSource;

        // Writing the field also fires fieldListener, but that listener stays attached because the
        // new value equals the freshly generated name, provided createUniqueProgramName returns
        // the same name for the same input.
        sourceListener = (source, oldValue, newValue) -> {
            nameField.propValue().set(api.createUniqueProgramName(getConfig(), newValue));
        };

        // stops following the name source once the user edits the name manually
        fieldListener = new ValueChangeListener<>() {

            @Override
            public void changed(ObservableValue<Name> src, Name oldValue, Name newName) {
                // Example: a source of "Foo" generates "Foo"; if the user types "Foo2" the values
                // differ and following stops, but retyping exactly the generated name keeps
                // following.
                if (!newName.equals(api.createUniqueProgramName(getConfig(), nameSource.getValueAsObject()))) {
                    nameSource.removeChangeListener(sourceListener);
                    // The listener is an anonymous class rather than a lambda so that this refers
                    // to the listener itself and it can remove itself.
                    nameField.propValue().removeChangeListener(this);
                    listening = false;
                }
            }
        };
    }

    @Override
    public void initUI(@NotNull SettingsSpellAccess access) {
        super.initUI(access);
        this.nameField = new InputField<>(Identifier.valueOf("inputNameField"),
                                          UserDefinedDataType.valueOf(Name.TYPE, new UniqueCustomProgramNameConstraint()));
        // An empty name counts as invalid.
        nameField.propIsNilValueValid().set(false);
        nameField.propLabel().set(UIText.DE("Name:"));
        nameField.propPromptText().set(UIText.DE("Anwendungsname"));
        // Committing on every keystroke means fieldListener sees each keystroke and stops
        // following at the first differing character.
        nameField.propIsCommittingEveryKeystroke().set(true);
        nameField.setMinWidthPolicy(MinSizePolicy.fixed(MIN_INPUT_WIDTH));
        nameField.setUsersDisplayedTextValidityToggleAction(this.validity::set);
        InputFieldPopoverBehavior behavior = new InputFieldPopoverBehavior();
        behavior.setOnInvalid(new PopoverMessage(UIText.DE("Der eingegebene Name ist ungültig oder bereits vergeben."),
                                                 PopoverType.ERROR, PopoverPosition.RIGHT));

        nameField.propPopoverBehavior().set(behavior);
    }

    @Override
    public void onEnter() {

        // The field is filled before the listeners are added, so this initial value cannot trigger
        // fieldListener.
        nameField.propValue().set(api.createUniqueProgramName(getConfig(), nameSource.get()));
        this.validity.set(false);

        nameSource.addChangeListener(sourceListener);
        nameField.propValue().addChangeListener(fieldListener);
        listening = true;
    }

    @Override
    public void onCommit() {

        removeListeners();
        // The configuration receives whatever the field holds, whether it was generated or typed.
        getConfig().propProgramName().set(nameField.propValue().get());
    }

    @Override
    public void onAbort() {
        removeListeners();
    }

    @Override
    public @NotNull Visual getVisual() {
        return this.nameField;
    }

    public @NotNull R_ObservableBoolean isValid() {
        return this.validity;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String toString() {
        // Requires initUI to have run, since nameField is dereferenced.
        return getClass().getSimpleName() + " [Name:" + nameField.propValue().get().stringValue() + "]";
    }

    private void removeListeners() {
        if (listening) {
            this.nameSource.removeChangeListener(sourceListener);
            this.nameField.propValue().removeChangeListener(fieldListener);
        }
    }
}
