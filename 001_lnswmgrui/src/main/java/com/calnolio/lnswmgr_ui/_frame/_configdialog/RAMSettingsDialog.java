package com.calnolio.lnswmgr_ui._frame._configdialog;

import com.calnolio.binding.collection.list.I_ObservableList;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.config.RAMConfig;
import com.calnolio.lnswmgr_ui._frame._styling.SoftwareManagerStyleSheet;

import java.io.IOException;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import javafx.stage.Screen;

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
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_node.styling.elementstylesheets.HorizontalPaneStyleSheetBuilder;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;
import ln.ui_node.window.popover.PopoverType;
import ln.ui_visual.dialog.AbstractConfigDialog;
import ln.ui_visual.dialog.DialogFactory;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RAMSettingsDialog extends AbstractConfigDialog<RAMConfig> {

    private static final int INPUT_FIELD_WIDTH = 60;
    private static final int CHOOSER_MIN_WIDTH = 120;
    private static final double MARGIN_SIZE = 30;

    private final UINodeFactory nodeFactory = UINodeService.get().getNodeFactory();

    // configuration values
    private final UserDefinedDataType<Int32> absoluteMemoryType = UserDefinedDataType.valueOf(
        Int32.TYPE, new MinMaxDataConstraint(
            Int32.valueOf(128), true,
            Int32.valueOf(RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.getPhyiscalMaxRam()), true));
    private final UserDefinedDataType<Int32> relativeMemoryType = UserDefinedDataType.valueOf(
        Int32.TYPE, new MinMaxDataConstraint(
            Int32.ONE, true,
            Int32.valueOf(100), true));

    // input elements
    private final UIInputField<Int32> minField = nodeFactory.newInputField(null, absoluteMemoryType);
    private final UIInputField<Int32> absoluteMaxField = nodeFactory.newInputField(null, absoluteMemoryType);
    private final UIInputField<Int32> relativeMaxField = nodeFactory.newInputField(null, relativeMemoryType);
    private final UIStackPane maxStack = nodeFactory.newStackPane(null);
    private final UILabel hintLabel = nodeFactory.newLabel(null);

    // labels
    private final UILabel unitLabel = UILabel.create(UIText.DE("MB"));
    private final UILabel minLabel  = UILabel.create(UIText.DE("Min:"));
    private final UILabel maxLabel  = UILabel.create(UIText.DE("Max:"));

    @NotNull private final NullableProperty<Bool> useDefault = new SimpleObjectProperty<>(Bool.TRUE);

    @NotNull private final ProgramAPI api;
    @NotNull private final RAMConfig config;
    @NotNull private final UIItemChooser<RAMConfig.Type> typeChooser;
    @NotNull private final NotNullProperty<Data> summary;

    public static void show(@Nullable UIWindow owner, @NotNull ProgramAPI program,
                            @NotNull RAMConfig config, NotNullProperty<Data> ramProperty) {
        new RAMSettingsDialog(owner, program, config, ramProperty).display();
    }

    private RAMSettingsDialog(UIWindow owner, @NotNull ProgramAPI program,
                              @NotNull RAMConfig config, @NotNull NotNullProperty<Data> ramProperty) {
        super(owner, UIText.DE("Arbeitsspeicher anpassen"));

        api = program;
        this.config = config;
        summary = ramProperty;
        useDefault.set(Bool.valueOf(config.isUsingDefault()));
        relativeMaxField.propValue().set(Int32.valueOf(config.getRelativeMaximumMemory()));
        typeChooser = nodeFactory.newItemChooser(null,
            new DefaultUIChooserModel<>(I_ObservableList.ofAll(RAMConfig.Type.ABSOLUTE, RAMConfig.Type.RELATIVE),
                RAMConfig.Type::getText
            )
        );
        typeChooser.propChosenValue().set(RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.isValid() ? config.getMemoryType() : RAMConfig.Type.ABSOLUTE);

        getDialog().setOnCloseFunction(() -> {
            hide();
            return true;
        });

    }

    @Override
    public BooleanSupplier onClose() {
        return () -> false;
    }

    @Override
    public void hide() {
        super.hide();
        unbindVisibility();
    }

    @Override
    public UINode getContent() {
        var header = UILabel.create(api.getName());
        header.addTags(TagIdentifiers.TAG_HEADLINE);

        var modeRow = buildModeRow();
        var buttonBar = buildButtons();

        var head = UILayoutUtil.asColumn(header, modeRow);
        var root = UILayoutUtil.asColumn(head, buttonBar);

        root.propPrefWidth().set(Screen.getPrimary().getVisualBounds().getWidth() / 3.);
        root.propSubStyleSheet().set(new SoftwareManagerStyleSheet(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        VerticalPaneLayout.setVGrow(head.getLayoutPropertiesStore(), true);
        return root;
    }

    /**
     * Applies the user selections to the configuration and writes them to JDK settings.
     */
    private void apply() {
        try {
            if (! Objects.requireNonNull(useDefault.getValueAsObject()).isFalse()) {
                config.useDefault();
                summary.set(UIText.DE("Serverkonfiguration"));
            } else {
                var type = typeChooser.propChosenValue().get();
                var memory_min = minField.propValue().get();
                var memory_max = (type == RAMConfig.Type.RELATIVE) ? relativeMaxField.propValue().get() : absoluteMaxField.propValue().get();
                config.setCustomMemory(memory_min, memory_max, type);
                summary.set(UIText.textDE("Min: %1 MB, Max: %2 %3")
                    .param("%1", config.getMinimumMemory())
                    .param("%2", memory_max)
                    .param("%3", config.getMemoryType().getUnit())
                    .build());
            }
            config.writeRAMSettingsToJDKParameters();
            hide();
        } catch (IOException | RuntimeException e) {
            LogManager.getLogger(RAMSettingsDialog.class).error(e);
            DialogFactory.newErrorDialog(getOwner(), UIText.DE("Fehler"), Text.NIL, UIText.DE("Der Arbeitsspeicher konnte nicht angepasst werden.")).display();
        } catch (RAMConfig.RAMConfigException e) {
            DialogFactory.newErrorDialog(getOwner(), UIText.DE("Fehler"), Text.NIL, e.getUIText()).display();
        }
    }

    private void unbindVisibility() {
        minLabel.propVisible().unbind();
        minField.propVisible().unbind();
        unitLabel.propVisible().unbind();
        absoluteMaxField.propVisible().unbind();
        relativeMaxField.propVisible().unbind();
        hintLabel.propVisible().unbind();
        hintLabel.propText().unbind();
        maxLabel.propVisible().unbind();
        maxStack.propVisible().unbind();
        typeChooser.propVisible().unbind();
    }

    private @NotNull UIPane buildModeRow() {
        var defaultButton = UIRadioButton.create(UIText.DE("Standard (Serverkonfiguration)"), Bool.TRUE);
        var customButton = UIRadioButton.create(UIText.DE("Individuell"), Bool.FALSE);
        defaultButton.propData().synchronizeWith(useDefault);
        customButton.propData().synchronizeWith(useDefault);
        var modeSelection = UILayoutUtil.asInnerColumn(defaultButton, UILayoutUtil.asInnerRow(customButton, buildInputRow(customButton.isUISelected())));
        return UILayoutUtil.asInnerRow(UILabel.create(UIText.DE("Arbeitsspeicher:")), modeSelection);
    }

    private @NotNull UIPane buildInputRow(R_ObservableBoolean show) {
        var behavior = new InputFieldPopoverBehavior();
        behavior.setOnInvalid(new PopoverMessage(UIText.DE("Der eingetragene Wert ist ungültig."), PopoverType.ERROR));

        hintLabel.propVisible().bindTo(show);
        hintLabel.addTags(SoftwareManagerStyleSheet.TAG_EXAMPLE);
        hintLabel.propPadding().set(Padding.NONE);
        hintLabel.propMargin().set(Margin.NONE);
        hintLabel.propText().bindTo(typeChooser.propChosenValue().boxedNotNull(type -> type == RAMConfig.Type.ABSOLUTE ? UIText.DE("ab 128 MB") : UIText.GLOBAL("1-100%")));

        var absoluteVisible = show.and(typeChooser.propChosenValue().boxedNotNull(type -> Bool.valueOf(type == RAMConfig.Type.ABSOLUTE)));
        var relativeVisible = show.and(typeChooser.propChosenValue().boxedNotNull(type -> Bool.valueOf(type == RAMConfig.Type.RELATIVE)));

        configureField(minField, Int32.valueOf(config.getMinimumMemory()), show, behavior);
        configureField(absoluteMaxField, Int32.valueOf(config.getAbsoluteMaximumMemory()), absoluteVisible, behavior);
        configureField(relativeMaxField, Int32.valueOf(config.getRelativeMaximumMemory()), relativeVisible, behavior);
        maxStack.addTag(TagIdentifiers.TAG_INNER);
        maxStack.addAll(absoluteMaxField, relativeMaxField);

        typeChooser.propMinWidth().set(CHOOSER_MIN_WIDTH);

        typeChooser.propVisible().bindTo(show);
        maxStack.propVisible().bindTo(show);
        unitLabel.propVisible().bindTo(minField.propVisible());
        minLabel.propVisible().bindTo(minField.propVisible());
        maxLabel.propVisible().bindTo(maxStack.propVisible());

        minField.propEnableFlag().set(config.isMinCustomizable());
        maxStack.propEnableFlag().set(config.isMaxCustomizable());
        typeChooser.propEnableFlag().set(config.isMaxCustomizable() && RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.isValid());

        var grid = UIGridPane.create();
        grid.addTag(TagIdentifiers.TAG_INNER);
        grid.add(0, 0, minLabel);
        grid.add(0, 1, minField);
        grid.add(0, 2, unitLabel);
        grid.add(1, 0, maxLabel);
        grid.add(1, 1, maxStack);
        grid.add(1, 2, typeChooser);
        grid.add(2, 1, hintLabel);

        applyLayout();
        grid.propVGap().set(0);

        return grid;
    }

    private void applyLayout() {
        GridLayout.setHAlign(hintLabel.getLayoutPropertiesStore(), HorizontalAlignment.CENTER);
        GridLayout.setVAlign(minLabel.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(minField.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(unitLabel.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(maxLabel.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(maxStack.getLayoutPropertiesStore(), VerticalAlignment.BASELINE);
        GridLayout.setVAlign(hintLabel.getLayoutPropertiesStore(), VerticalAlignment.TOP);
        GridLayout.setHAlign(hintLabel.getLayoutPropertiesStore(), HorizontalAlignment.LEFT);
        GridLayout.setColumnSpan(hintLabel.getLayoutPropertiesStore(), 2);
        GridLayout.setMargin(typeChooser.getLayoutPropertiesStore(), LayoutMargin.valueOf(0, MARGIN_SIZE, 0, 0));
        GridLayout.setMargin(hintLabel.getLayoutPropertiesStore(), LayoutMargin.valueOf(0, 0, MARGIN_SIZE, 0));
    }

    private void configureField(UIInputField<Int32> field, Int32 text, R_ObservableBoolean show, InputFieldPopoverBehavior behavior) {
        field.propMaxWidth().set(INPUT_FIELD_WIDTH);
        field.addTag(TagIdentifiers.TAG_RIGHT_ALIGN);
        field.propValue().set(text);
        field.propIsCommittingEveryKeystroke().set(true);
        field.propPopoverBehavior().set(behavior);
        field.propVisible().bindTo(show);
    }
    /**
     * Builds the button bar pane to display at the bottom of the dialog window. Contains the OK and Cancel buttons.
     *
     * @return the button bar pane
     */
    private @NotNull UIPane buildButtons() {
        var okButton = UIButton.create(UIText.DE("OK"), event -> apply());
        var cancelButton = UIButton.create(UIText.DE("Abbrechen"), event -> this.hide());
        okButton.addTags(TagIdentifiers.TAG_PRIMARY);
        okButton.propMinWidth().set(100);
        var buttonBar = UILayoutUtil.asInnerRow(okButton, cancelButton);
        buttonBar.propSubStyleSheet().set(HorizontalPaneStyleSheetBuilder.HORIZONTAL_PANE_RIGHT);
        return buttonBar;
    }

}
