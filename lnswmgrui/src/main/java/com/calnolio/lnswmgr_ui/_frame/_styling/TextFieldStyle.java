/*
 * Builds one style rule shared by text input and password fields, adds it to the style sheet, and
 * then nests hover, focus and invalid-while-focused rules under it. style is the entry point. The
 * outer rule is added to the sheet before its inner rules are attached to it.
 */
package com.calnolio.lnswmgr_ui._frame._styling;

import com.calnolio.lnswmgr_ui_shared.styling.AbstractSharedStyle;
import com.calnolio.lnswmgr_ui_shared.styling.Colors;

import ln.ui_node.styling.BorderStore;
import ln.ui_node.styling.StateIdentifiers;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.styleworld.StyleWorld;

class TextFieldStyle extends AbstractSharedStyle {
	
	TextFieldStyle(SoftwareManagerStyleSheet styleSheet, StyleWorld styleWorld) {
		super(styleSheet, styleWorld);
	}
	
	public void style() {
		addTextFieldRule();
	}

	/**
	 * Listing both element selectors on one outer rule gives input and password fields the grey
	 * underline and dark blue text, and also every nested state rule, together.
	 */
	private void addTextFieldRule() {		
		// Text Field
		OuterRule parentRule = styleWorld.newRuleBuilder(styleSheet, "TextField")
				.addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_INPUT_FIELD))
				.addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_PASSWORD_FIELD))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, BorderStore.GREY_UNDERLINE)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D500)
				.buildOuterRule();
		styleSheet.addStatement(parentRule);

		// Hover swaps the grey underline for the thin purple one, and focus (below) swaps it for
		// the thick one.
		parentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Hovered")
				.setStatedInnerRuleSelector(StateIdentifiers.STATE_HOVERED)
				.withParentRule(parentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE)
				.buildInnerRule());
		parentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Focused")
				.setStatedInnerRuleSelector(StateIdentifiers.STATE_FOCUSED)
				.withParentRule(parentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE_THICK)
				.buildInnerRule());
		// Two states are passed, so this rule matches only a field that is both invalid and
		// focused. Its border is the same thick purple underline that _Focused assigns.
		parentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Invalid")
				.setStatedInnerRuleSelector(StateIdentifiers.STATE_INVALID, StateIdentifiers.STATE_FOCUSED)
				.withParentRule(parentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE_THICK)
				.buildInnerRule());
	}
}
