/*
 * Adds hyperlink rules to the software manager style sheet. A base hyperlink rule carries inner
 * rules for hover, focus, disabled, an inner tag and that tag while hovered. Separate outer rules
 * cover hyperlinks in a wizard breadcrumb, hyperlinks tagged as editable, and headline-tagged
 * hyperlinks under a stack pane. style() runs the two private builders. Each builder creates rules
 * through the inherited styleWorld and adds them to the inherited styleSheet.
 */
package com.calnolio.lnswmgr_ui._frame._styling;

import com.calnolio.lnswmgr_ui_shared.styling.AbstractSharedStyle;
import com.calnolio.lnswmgr_ui_shared.styling.Colors;

import ln.base_data.num.Int32;
import ln.ui_data.Border;
import ln.ui_data.BorderStroke;
import ln.ui_data.ColorStore;
import ln.ui_data.font.FontWeight;
import ln.ui_data.geom.Padding;
import ln.ui_node.styling.BackgroundStore;
import ln.ui_node.styling.BorderStore;
import ln.ui_node.styling.StateIdentifiers;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_style.StyleUtil;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.styleworld.StyleWorld;

/**
 * Defines hyperlink specific styles
 */
class HyperlinkStyle extends AbstractSharedStyle {

    /**
     * A one-unit solid underline in DarkBlue D300, the same color the disabled rule uses for the
     * text, so a disabled link's line and text match.
     */
    private static final Border underlineBorder = Border
        .valueOf(BorderStroke.asUnderline(Colors.DarkBlue.D300, BorderStroke.Style.LINE, Int32.ONE));

    /**
     * Keeps the sheet and style world in the shared base for use by both builders.
     */
    HyperlinkStyle(SoftwareManagerStyleSheet styleSheet, StyleWorld styleWorld) {
        super(styleSheet, styleWorld);
    }

    /**
     * Builds the plain hyperlink rules first, then the editable and headline variants.
     */
    @Override
    public void style() {
        addHyperlinkRules();
        addEditableHyperlinkRules();
    }

    /**
     * Each state below is an inner rule under one outer rule, so it replaces only the properties
     * it names.
     */
    private void addHyperlinkRules() {
        // Base look: the sheet's LINK_UNDERLINE border and Text T500 fill; hover, focus and
        // disabled override both of these.
        OuterRule hyperlinkRule = styleWorld.newRuleBuilder(styleSheet, "Hyperlink")
            .addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_HYPERLINK))
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER,
                SoftwareManagerStyleSheet.LINK_UNDERLINE)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.Text.T500)
            .buildOuterRule();

        styleSheet.addStatement(hyperlinkRule);

        // Hover switches the text to Purple P500 and the border to the inherited purple underline.
        hyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Hovered")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_HOVERED)
            .withParentRule(hyperlinkRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.Purple.P500)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE)
            .buildInnerRule());

        // Focus uses the same purple text as hover but the thick underline, which keeps focus
        // visible apart from hover.
        hyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Focused")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_FOCUSED)
            .withParentRule(hyperlinkRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.Purple.P500)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER,
                PURPLE_UNDERLINE_THICK)
            .buildInnerRule());

        // Disabled greys the link to DarkBlue D300 and swaps in the thin underline constant
        // declared above.
        hyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Disabled")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_DISABLED)
            .withParentRule(hyperlinkRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D300)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, underlineBorder)
            .buildInnerRule());

        // A tag selector rather than a state selector: it sets weight, fill, one-unit padding and
        // a nil border for the parts tagged inner.
        hyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Inner")
            .setTaggedInnerRuleSelector(TagIdentifiers.TAG_INNER)
            .withParentRule(hyperlinkRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_FONT_WEIGHT,
                FontWeight.NORMAL)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL,
                Colors.DarkBlue.D300)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.ONE)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, Border.NIL)
            .buildInnerRule());

        // Needs both the inner tag and the hover state. It repeats the _Inner weight, padding and
        // border, so the only visible changes on hover are the BLACK_GREY text and the light blue
        // background.
        hyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Inner_hover")
            .setTaggedStatedInnerRuleSelector(TagIdentifiers.TAG_INNER, StateIdentifiers.STATE_HOVERED)
            .withParentRule(hyperlinkRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_FONT_WEIGHT,
                FontWeight.NORMAL)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL,
                ColorStore.BLACK_GREY)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.ONE)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, Border.NIL)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BACKGROUND,
                BackgroundStore.LIGHT_BLUE_BACKGROUND)
            .buildInnerRule());

        // Matches wizard hyperlinks whose parent is a wizard breadcrumb, giving them DarkBlue D500
        // text.
        OuterRule wizardHyperlinkRule = styleWorld.newRuleBuilder(styleSheet, "Wizard_Breadcrumb_Hyperlink")
            .addElementSelector(StyleUtil.createParentChildSelector(styleWorld,
                StyleIdentifiers.ELEMENT_TYPE_WIZARD_BREADCRUMB, StyleIdentifiers.ELEMENT_TYPE_WIZARD_HYPERLINK))
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D500)
            .buildOuterRule();

        // Disabled breadcrumb links fall back to D300. This inner rule is attached before the
        // outer rule is added to the sheet, the reverse of the order used for the base hyperlink
        // rule.
        wizardHyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "Wizard_Breadcrumb_Hyperlink_Disabled")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_DISABLED)
            .withParentRule(wizardHyperlinkRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D300)
            .buildInnerRule());

        styleSheet.addStatement(wizardHyperlinkRule);
    }

    /**
     * Editable and headline hyperlinks get their own outer rules rather than inner rules under the
     * base hyperlink rule.
     */
    private void addEditableHyperlinkRules() {
        // Applies to hyperlinks carrying the editable tag: normal weight, no padding, BLACK_GREY
        // text and a transparent border.
        OuterRule editableHyperlinkRule = styleWorld.newRuleBuilder(styleSheet, "Hyperlink_Editable")
            .addElementSelector(createTaggedSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_HYPERLINK,
                TagIdentifiers.TAG_EDITABLE))
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_FONT_WEIGHT, FontWeight.NORMAL)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.NONE)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, ColorStore.BLACK_GREY)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, BorderStore.TRANSPARENT_BORDER)
            .buildOuterRule();

        styleSheet.addStatement(editableHyperlinkRule);

        // Uses a tagged parent-child selector made from the stack pane type, the hyperlink type
        // and the headline tag. It sets only the text fill to DarkBlue D500 and leaves every other
        // property to other matching rules.
        OuterRule editableHeadlineHyperlinkRule = styleWorld
            .newRuleBuilder(styleSheet, "Hyperlink_Editable_Headline")
            .addElementSelector(
                StyleUtil.createTaggedParentElementSelector(styleWorld, StyleIdentifiers.ELEMENT_TYPE_STACK_PANE,
                    StyleIdentifiers.ELEMENT_TYPE_HYPERLINK, TagIdentifiers.TAG_HEADLINE))
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D500)
            .buildOuterRule();

        styleSheet.addStatement(editableHeadlineHyperlinkRule);
    }
}
