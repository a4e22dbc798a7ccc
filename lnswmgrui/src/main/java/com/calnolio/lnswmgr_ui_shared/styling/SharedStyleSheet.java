package com.calnolio.lnswmgr_ui_shared.styling;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;
import ln.ui_data.Alignment;
import ln.ui_data.Background;
import ln.ui_data.BackgroundFill;
import ln.ui_data.geom.Padding;
import ln.ui_data.geom.Spacing;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.stylesheet.statements.PrivateTag;
import ln.ui_style.styleworld.StyleWorld;

import org.jetbrains.annotations.NotNull;

/**
 * The style sheet shared by the CalnoLio programs; the programs' sheets extend it.
 */
public class SharedStyleSheet extends StyleSheet {

    /**
     * Tags the horizontal pane holding the buttons of a dialog.
     */
    public static final Identifier TAG_DIALOG_BUTTON_PANE = Identifier.valueOf("DialogButtonPaneStyling");

    /**
     * The background of hovered elements on a dark blue background.
     */
    public static final Background DARK_MODE_HOVER = Background.valueOf(BackgroundFill.valueOf(Colors.DarkBlue.D300));

    /**
     * Creates the shared style sheet.
     *
     * @param styleWorld the style world
     */
    public SharedStyleSheet(@NotNull StyleWorld styleWorld) {
        super(styleWorld);
        // The tag is private to horizontal panes. Only a pane carrying it gets the rule below, so
        // other horizontal panes keep their own layout.
        PrivateTag dialogButtonPaneTag = new PrivateTag(TAG_DIALOG_BUTTON_PANE, UIName.GLOBAL("Dialog Button Pane Styling"),
                styleWorld.getElementType(StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE));
        // The tag is added to this sheet before the rule that selects by its encapsulated tag.
        addStyleSheetStatement(dialogButtonPaneTag);
        // Layout of a dialog's button pane: Padding.valueOf(10, 20), a spacing of eight, and the
        // buttons aligned right and centred vertically.
        addStatement(styleWorld.newRuleBuilder(this, "Dialog_Button_Pane")
                .addElementSelector(ElementSelector.createBuilder(styleWorld)
                        .elementSelectorIdentifier(StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE)
                        .privateTags(dialogButtonPaneTag.getEncapsulatedTag())
                        .build())
                .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.valueOf(10, 20))
                .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_SPACING, Spacing.EIGHT)
                .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_ALIGNMENT, Alignment.RIGHT_CENTER)
                .buildOuterRule());
    }
}
