/*
 * Dialog for keeping the default memory settings or entering a custom minimum and maximum, the
 * maximum either in MB or as a percentage. The constructor seeds shared state (useDefault, the
 * type chooser) from the RAMConfig, and getContent builds the node tree, where buildInputRow binds
 * each field's visibility to the custom radio button and the chosen type. OK runs applySettings,
 * which updates the config and the caller's summary property and writes the JDK parameters; hide()
 * releases the visibility bindings again.
 */
package com.calnolio.lnswmgr_ui._frame._configdialog;

import static com.calnolio.lnswmgr_ui_shared.styling.DialogStyler.applyStyling;
import static ln.base_data.text.Text.NIL;
import static ln.ui_node.styling.TagIdentifiers.TAG_HEADLINE;
import static ln.ui_node.styling.TagIdentifiers.TAG_INNER;
import static ln.ui_node.styling.TagIdentifiers.TAG_PRIMARY;
import static ln.ui_node.styling.TagIdentifiers.TAG_RIGHT_ALIGN;
import static ln.ui_visual.dialog.DialogFactory.newErrorDialog;

import com.calnolio.binding.collection.list.I_ObservableList;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.RAMConfig;
import com.calnolio.lnswmgr_core.config.RAMConfig.RAMConfigException;
import com.calnolio.lnswmgr_core.config.RAMConfig.Type;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;

import java.io.IOException;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javafx.stage.Screen;

import ln.base_binding.bool.BooleanBinding;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.nullable.NullableProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.ui_data.HorizontalAlignment;
import ln.ui_data.VerticalAlignment;
import ln.ui_data.geom.Margin;
import ln.ui_data.geom.Padding;
import ln.ui_layout.GridLayout;
import ln.ui_layout.LayoutMargin;
import ln.ui_layout.VerticalPaneLayout;
import ln.ui_node.StyleService;
import ln.ui_node.UILayoutUtil;
import ln.ui_node.UINode;
import ln.ui_node.UINodeFactory;
import ln.ui_node.UINodeService;
import ln.ui_node.control.UIButton;
import ln.ui_node.control.UIInputField;
import ln.ui_node.control.UILabel;
import ln.ui_node.control.chooser.item.DefaultUIChooserModel;
import ln.ui_node.control.chooser.item.UIItemChooser;
import ln.ui_node.control.radiobutton.UIRadioButton;
import ln.ui_node.pane.UIGridPane;
import ln.ui_node.pane.UIPane;
import ln.ui_node.pane.UIStackPane;
import ln.ui_node.pane.UIVerticalPane;
import ln.ui_node.styling.elementstylesheets.HorizontalPaneStyleSheetBuilder;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.dialog.AbstractConfigDialog;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RAMSettingsDialog extends AbstractConfigDialog<RAMConfig> {

    /**
     * FIELD_MAX_WIDTH caps each input field, CHOOSER_MIN_WIDTH keeps the type chooser readable,
     * and SECTION_MARGIN spaces the chooser and the hint label from their neighbours.
     */
    private static final int FIELD_MAX_WIDTH = 60;
    private static final int CHOOSER_MIN_WIDTH = 120;
    private static final double SECTION_MARGIN = 30d;

    /**
     * Each call builds a new dialog, so nothing carries over from an earlier opening; summaryProp
     * receives the text describing the saved choice after a successful OK.
     */
    public static void show(final @Nullable UIWindow owner, final @NotNull ProgramAPI api, final @NotNull RAMConfig config,
            final NotNullProperty<Data> summaryProp) {
        final RAMSettingsDialog dialog = new RAMSettingsDialog(owner, api, config, summaryProp);
        dialog.display();
    }

    private final @NotNull ProgramAPI api;
    private final @NotNull RAMConfig config;
    private final @NotNull NotNullProperty<Data> summaryProperty;

    private final @NotNull UIItemChooser<Type> memoryTypeChooser;

    private final UINodeFactory nodeFactory = UINodeService.get().getNodeFactory();

    // configuration values
    private final UserDefinedDataType<Int32> absoluteMemoryType = UserDefinedDataType.valueOf(Int32.TYPE,
            new MinMaxDataConstraint(Int32.valueOf(128), true,
                    Int32.valueOf(RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.getPhyiscalMaxRam()), true));
    /**
     * Absolute fields accept 128 MB up to the physical maximum reported by RAMConfig and the
     * relative field accepts 1 to 100, both ranges inclusive, matching the hint texts 'ab 128 MB'
     * and '1-100%'.
     */
    private final UserDefinedDataType<Int32> relativeMemoryType = UserDefinedDataType.valueOf(Int32.TYPE,
            new MinMaxDataConstraint(Int32.ONE, true, Int32.valueOf(100), true));
    // input elements
    private final UIInputField<Int32> minField = nodeFactory.newInputField(null, absoluteMemoryType);
    /**
     * Both max fields exist at the same time inside maxFieldStack; the visibility bindings let at
     * most one of them show, depending on the chosen type.
     */
    private final UIInputField<Int32> absoluteMaxField = nodeFactory.newInputField(null, absoluteMemoryType);
    private final UIInputField<Int32> relativeMaxField = nodeFactory.newInputField(null, relativeMemoryType);
    private final UIStackPane maxFieldStack = nodeFactory.newStackPane(null);
    private final UILabel hintLabel = nodeFactory.newLabel(null);

    // labels
    private final UILabel unitLabel = UILabel.create(UIText.DE("MB"));
    private final UILabel minLabel = UILabel.create(UIText.DE("Min:"));
    private final UILabel maxLabel = UILabel.create(UIText.DE("Max:"));

    /**
     * Holds the mode: TRUE means default and FALSE custom; both radio buttons synchronize with it
     * and applySettings reads it.
     */
    private final @NotNull NullableProperty<Bool> useDefault = new SimpleObjectProperty<>(Bool.TRUE);

    private RAMSettingsDialog(final UIWindow owner, final @NotNull ProgramAPI api, final @NotNull RAMConfig config,
            final @NotNull NotNullProperty<Data> summaryProperty) {
        super(owner, UIText.DE("Arbeitsspeicher anpassen"));
        this.api = api;
        this.config = config;
        this.summaryProperty = summaryProperty;

        // Seeded from config before getContent creates any bindings, so the radio buttons start in
        // the stored mode.
        useDefault.set(Bool.valueOf(config.isUsingDefault()));
        relativeMaxField.propValue().set(Int32.valueOf(config.getRelativeMaximumMemory()));

        // Offers exactly two types, each labelled by its own getText().
        final DefaultUIChooserModel<Type, Text> model = new DefaultUIChooserModel<>(I_ObservableList.ofAll(Type.ABSOLUTE, Type.RELATIVE),
                (type) -> type.getText());
        memoryTypeChooser = nodeFactory.newItemChooser(null, model);
        // When the physical maximum is not valid, ABSOLUTE is forced whatever type is stored, and
        // buildInputRow disables the chooser in that case, so the user cannot switch to RELATIVE.
        memoryTypeChooser.propChosenValue().set(RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.isValid() ? config.getMemoryType() : Type.ABSOLUTE);

        // Closing the window also goes through hide(), so the visibility bindings are released on
        // that path as well.
        getDialog().setOnCloseFunction(() -> {
            hide();
            return true;
        });
    }

    /**
     * The preferred width is a third of the primary screen's visual width, e.g. 640 on a 1920-wide
     * screen, and the left column gets the vertical growth instead of the button row.
     */
    public UINode getContent() {
        final UILabel aTitleLabel = UILabel.create(api.getName());
        aTitleLabel.addTags(TAG_HEADLINE);

        final UIPane modesPane = buildModeSelector();

        final UIPane buttonPane = buildButtonRow();

        final UIPane left = UILayoutUtil.asColumn(aTitleLabel, modesPane);
        final UIVerticalPane content = UILayoutUtil.asColumn(left, buttonPane);
        content.propPrefWidth().set(Screen.getPrimary().getVisualBounds().getWidth() / 3);
        content.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        VerticalPaneLayout.setVGrow(left.getLayoutPropertiesStore(), true);
        return content;
    }

    public BooleanSupplier onClose() {
        return () -> false;
    }
    
    /**
     * Hides first and then drops the bindings made in buildInputRow, so the fields stop following
     * the radio button and the chooser once the dialog is gone.
     */
    @Override
    public void hide() {
        super.hide();
        unbindVisibility();
    }

    /**
     * Uses provided value on save.
     */
    private void applySettings() {
        try {
            // Any value other than FALSE selects the default; if useDefault were null,
            // requireNonNull would throw into the RuntimeException branch below.
            if (!Objects.requireNonNull(useDefault.getValueAsObject()).isFalse()) {
                this.config.useDefault();
                summaryProperty.set(UIText.DE("Serverkonfiguration"));
            } else {
                // Only the max field that matches the chosen type is read, the other keeps its
                // value but is ignored, e.g. RELATIVE with 50 stores 50 and the summary uses the
                // relative unit.
                final Type selectedType = memoryTypeChooser.propChosenValue().get();
                final Int32 max = selectedType == Type.RELATIVE ? relativeMaxField.propValue().get() : absoluteMaxField.propValue().get();
                this.config.setCustomMemory(minField.propValue().get(), max, selectedType);
                // The minimum in the summary is read back from config, so it shows what
                // setCustomMemory stored rather than the raw field value.
                summaryProperty.set(//
                        UIText.textDE("Min: %1 MB, Max: %2 %3")//
                                .param("%1", this.config.getMinimumMemory())//
                                .param("%2", max)//
                                .param("%3", this.config.getMemoryType().getUnit())
                                .build());
            }
            // Runs in both modes after the config was changed; hide() is reached only on success,
            // so after any exception the dialog stays open for correction.
            config.writeRAMSettingsToJDKParameters();
            hide();
        } catch (final RAMConfigException e) {
            // Validation errors from RAMConfig bring their own user text; any other failure is
            // logged and shown with a generic message.
            applyStyling(newErrorDialog(getOwner(), UIText.DE("Fehler"), NIL, e.getUIText()), SoftwareManagerStyleSheet::new).display();
        } catch (IOException | RuntimeException e) {
            LogManager.getLogger(RAMSettingsDialog.class).error(e);
            applyStyling(newErrorDialog(getOwner(), UIText.DE("Fehler"), NIL, UIText.DE("Der Arbeitsspeicher konnte nicht angepasst werden.")), //
                    SoftwareManagerStyleSheet::new).display();
        }
    }

    /**
     * Mirrors every bindTo in buildInputRow, including the hint text binding, so each new binding
     * there needs a matching unbind here.
     */
    private void unbindVisibility() {
        minLabel.propVisible().unbind();
        minField.propVisible().unbind();
        unitLabel.propVisible().unbind();
        absoluteMaxField.propVisible().unbind();
        relativeMaxField.propVisible().unbind();
        hintLabel.propVisible().unbind();
        hintLabel.propText().unbind();
        maxLabel.propVisible().unbind();
        maxFieldStack.propVisible().unbind();
        memoryTypeChooser.propVisible().unbind();
    }

    private @NotNull UIPane buildModeSelector() {
        // Each radio button carries the value it stands for, TRUE for default and FALSE for
        // custom, so syncing both with useDefault selects the one whose value matches.
        final UIRadioButton defaultRadioButton = UIRadioButton.create(UIText.DE("Standard (" + "Serverkonfiguration" + ")"), Bool.TRUE);
        final UIRadioButton customRadioButton = UIRadioButton.create(UIText.DE("Individuell"), Bool.FALSE);
        defaultRadioButton.propData().synchronizeWith(useDefault);
        customRadioButton.propData().synchronizeWith(useDefault);

        // The custom button's selection state drives the visibility of the whole input grid.
        final UIPane line2 = UILayoutUtil.asInnerRow(customRadioButton, buildInputRow(customRadioButton.isUISelected()));
        final UIPane fieldsPane = UILayoutUtil.asInnerColumn(defaultRadioButton, line2);
        return UILayoutUtil.asInnerRow(UILabel.create(UIText.DE("Arbeitsspeicher:")), fieldsPane);
    }

    /**
     * rob is true while custom values are selected; every node in the grid gets its visibility
     * through bindings derived from it.
     */
    private @NotNull UIPane buildInputRow(final R_ObservableBoolean rob) {
        // popover shown for invalid input in the min/max fields
        final InputFieldPopoverBehavior popoverBehavior = new InputFieldPopoverBehavior();
        popoverBehavior.setOnInvalid(new PopoverMessage(UIText.DE("Der eingetragene Wert ist ung\u00fcltig."), PopoverType.ERROR));

        // hint label below the max field, visible while custom values are selected
        hintLabel.propVisible().bindTo(rob);
        hintLabel.addTags(SoftwareManagerStyleSheet.TAG_EXAMPLE);
        hintLabel.propPadding().set(Padding.NONE);
        hintLabel.propMargin().set(Margin.NONE);
        // The hint text follows the chosen type: the MB text for ABSOLUTE, '1-100%' for RELATIVE.
        hintLabel.propText().bindTo(memoryTypeChooser.propChosenValue().boxedNotNull(tt -> tt == Type.ABSOLUTE ? //
                UIText.DE("ab 128 MB") : //
                UIText.GLOBAL("1-100%")));

        // The two conditions exclude each other because the type is either ABSOLUTE or RELATIVE,
        // so while custom is selected the stack shows exactly one max field.
        final BooleanBinding showAbsoluteMax = rob.and(memoryTypeChooser.propChosenValue().boxedNotNull(tt -> Bool.valueOf(tt == Type.ABSOLUTE)));
        final BooleanBinding showRelativeMax = rob.and(memoryTypeChooser.propChosenValue().boxedNotNull(tt -> Bool.valueOf(tt == Type.RELATIVE)));

        configureField(minField, Int32.valueOf(config.getMinimumMemory()), rob, popoverBehavior);
        configureField(absoluteMaxField, Int32.valueOf(config.getAbsoluteMaximumMemory()), showAbsoluteMax, popoverBehavior);
        configureField(relativeMaxField, Int32.valueOf(config.getRelativeMaximumMemory()), showRelativeMax, popoverBehavior);

        maxFieldStack.addTag(TAG_INNER);
        maxFieldStack.addAll(absoluteMaxField, relativeMaxField);

        memoryTypeChooser.propMinWidth().set(Double.valueOf(CHOOSER_MIN_WIDTH));
        memoryTypeChooser.propVisible().bindTo(rob);
        maxFieldStack.propVisible().bindTo(rob);

        // The labels follow the field visibility instead of rob itself, so they appear and
        // disappear together with their field.
        unitLabel.propVisible().bindTo(minField.propVisible());
        minLabel.propVisible().bindTo(minField.propVisible());
        maxLabel.propVisible().bindTo(maxFieldStack.propVisible());

        // the type can only be changed if the max is customizable and the server memory is valid
        minField.propEnableFlag().set(config.isMinCustomizable());
        maxFieldStack.propEnableFlag().set(config.isMaxCustomizable());
        // Enable flags are set once from config here and are not bound; the chooser also needs a
        // valid physical maximum, matching the constructor's fallback to ABSOLUTE.
        memoryTypeChooser.propEnableFlag().set(config.isMaxCustomizable() && RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.isValid());

        // create grid with min & max fields
        final UIGridPane grid = UIGridPane.create();
        grid.addTag(TAG_INNER);

        // first row: min
        grid.add(0, 0, minLabel);
        // grid.add takes row then column: row 0 holds the min label, field and unit, row 1 the max
        // label, field stack and type chooser.
        grid.add(0, 1, minField);
        grid.add(0, 2, unitLabel);

        // second row: max
        grid.add(1, 0, maxLabel);
        grid.add(1, 1, maxFieldStack);
        grid.add(1, 2, memoryTypeChooser);

        // hint below others
        grid.add(2, 1, hintLabel);

        // Sets layout properties on the nodes themselves, not on the grid; zero vertical gap keeps
        // the hint directly below the max row.
        applyGridLayout();
        grid.propVGap().set(0);
        return grid;
    }

    /**
     * Applies layout to all elements that are shown.
     */
    private void applyGridLayout() {
        GridLayout.setHAlign(hintLabel.getLayoutPropertiesStore(), HorizontalAlignment.CENTER);
        // baseline align the other elements
        GridLayout.setVAlign(minLabel.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(minField.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(unitLabel.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(maxLabel.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(maxFieldStack.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        // hint label is top-left & wide
        GridLayout.setVAlign(hintLabel.getLayoutPropertiesStore(), VerticalAlignment.TOP);
        GridLayout.setHAlign(hintLabel.getLayoutPropertiesStore(), HorizontalAlignment.LEFT);
        // The hint starts in column 1 and spans two columns, so it sits below both the max stack
        // and the chooser.
        GridLayout.setColumnSpan(hintLabel.getLayoutPropertiesStore(), 2);
        // add margins between elements
        GridLayout.setMargin(memoryTypeChooser.getLayoutPropertiesStore(), LayoutMargin.valueOf(0d, SECTION_MARGIN, 0d, 0d));
        GridLayout.setMargin(hintLabel.getLayoutPropertiesStore(), LayoutMargin.valueOf(0d, 0d, SECTION_MARGIN, 0d));
    }

    private void configureField(final UIInputField<Int32> field, final Int32 value, final R_ObservableBoolean visibility,
            final InputFieldPopoverBehavior popoverBehavior) {
        field.propMaxWidth().set(Double.valueOf(FIELD_MAX_WIDTH));
        field.addTag(TAG_RIGHT_ALIGN);
        field.propValue().set(value);
        // Committing on every keystroke keeps propValue current, so OK reads what is typed even if
        // focus never left the field; one popover behavior shows the invalid-value message for all
        // three fields.
        field.propIsCommittingEveryKeystroke().set(true);
        field.propPopoverBehavior().set(popoverBehavior);
        field.propVisible().bindTo(visibility);
    }

    /**
     * Builds the button bar pane to display at the bottom of the dialog window. Contains the OK and Cancel buttons.
     *
     * @return the button bar pane
     */
    private @NotNull UIPane buildButtonRow() {
        // OK closes the dialog only when saving succeeds, while Cancel just hides it and leaves
        // the config and the summary unchanged.
        final UIButton okAction = UIButton.create(UIText.DE("OK"), event -> applySettings());
        final UIButton cancelAction = UIButton.create(UIText.DE("Abbrechen"), event -> hide());

        okAction.addTags(TAG_PRIMARY);
        okAction.propMinWidth().set(Double.valueOf(100d));

        final UIPane pane = UILayoutUtil.asInnerRow(okAction, cancelAction);
        pane.propSubStyleSheet().set(HorizontalPaneStyleSheetBuilder.HORIZONTAL_PANE_RIGHT);

        return pane;
    }
}
