/*
 * Builds the style rules for radio buttons and adds them to the shared style sheet. The button
 * itself gets an outer rule with nested state rules, and its radio ring and inner dot each get
 * their own outer rules. addRadioButtonRules is the single entry point and adds the three groups
 * in a fixed order, so statements reach the sheet as button, then radio, then dot. Every builder
 * reads the styleSheet and styleWorld handed to the superclass constructor, and the purple
 * constants below are shared by the ring and dot rules.
 */
package com.calnolio.lnswmgr_ui._frame._styling;

import com.calnolio.lnswmgr_ui_shared.styling.AbstractSharedStyle;
import com.calnolio.lnswmgr_ui_shared.styling.Colors;

import ln.base_data.text.Identifier;
import ln.ui_data.Background;
import ln.ui_data.BackgroundFill;
import ln.ui_data.Border;
import ln.ui_data.BorderStroke;
import ln.ui_data.CornerRadii;
import ln.ui_data.geom.Padding;
import ln.ui_data.svg.SVGShapes;
import ln.ui_node.styling.BackgroundStore;
import ln.ui_node.styling.InsetsStore;
import ln.ui_node.styling.StateIdentifiers;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_style.StyleUtil;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.styleworld.StyleWorld;

class RadioButtonStyle extends AbstractSharedStyle {
	/**
	 * Purple fills for the dot. The 500 shade marks a selected or armed dot, and the lighter 300
	 * shade marks a dot that is selected and hovered at once.
	 */
	private static final Background purple500Background = Background.valueOf(BackgroundFill.valueOf(Colors.Purple.P500));
	private static final Background purple300Background = Background.valueOf(BackgroundFill.valueOf(Colors.Purple.P300));

	/**
	 * Ring borders with CornerRadii.SIX corners in the same two shades. The 300 border replaces
	 * the 500 one while the parent radio button is hovered.
	 */
	private static final Border purple500Border = Border.valueOf(BorderStroke.valueOf(Colors.Purple.P500, CornerRadii.SIX));
	private static final Border purple300Border = Border.valueOf(BorderStroke.valueOf(Colors.Purple.P300, CornerRadii.SIX));
	
	/**
	 * Both arguments go straight to the superclass, and the rule builders below reach them through
	 * the styleSheet and styleWorld fields.
	 */
	RadioButtonStyle(SoftwareManagerStyleSheet styleSheet, StyleWorld styleWorld) {
		super(styleSheet, styleWorld);
	}
	
	/**
	 * Callers need only this method, which runs the helpers in order: button, radio, dot. Each
	 * helper appends new statements to the sheet.
	 */
	void addRadioButtonRules() {
		addRadioButtonDefaultRules();
		addRadioButtonRadioRules();
		addRadioButtonDotRules();
	}
	
	/**
	 * The outer rule is added to the sheet before its inner rules are attached. Each inner rule is
	 * both added to it and linked back to it through withParentRule, so the state overrides stay
	 * scoped to the radio button selector.
	 */
	private void addRadioButtonDefaultRules() {
		// Radio Button Default Rules
		OuterRule radioButtonDefaultParentRule = styleWorld.newRuleBuilder(styleSheet, "RadioButton_Default")
				.addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_MARGIN, InsetsStore.MARGIN_LEFT_1)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BACKGROUND, BackgroundStore.WHITE_BACKGROUND)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.ONE)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, Border.NIL)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_LABEL_PADDING, InsetsStore.PADDING_COLOR_CHOOSER)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D500)
				.buildOuterRule();
		styleSheet.addStatement(radioButtonDefaultParentRule);

		// Hover and focus both switch padding to PADDING_OPEN_BOTTOM and replace the NIL border
		// with a purple underline, thin for hover and thick for focus.
		radioButtonDefaultParentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Hover")
				.setStatedInnerRuleSelector(StateIdentifiers.STATE_HOVERED)
				.withParentRule(radioButtonDefaultParentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, InsetsStore.PADDING_OPEN_BOTTOM)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE)
				.buildInnerRule());
		radioButtonDefaultParentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Focus")
				.setStatedInnerRuleSelector(StateIdentifiers.STATE_FOCUSED)
				.withParentRule(radioButtonDefaultParentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, InsetsStore.PADDING_OPEN_BOTTOM)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE_THICK)
				.buildInnerRule());
		radioButtonDefaultParentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Disabled")
				.setStatedInnerRuleSelector(StateIdentifiers.STATE_DISABLED)
				.withParentRule(radioButtonDefaultParentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_OPACITY, InsetsStore.DISABLE_OPACITY_VALUE)
				.buildInnerRule());
		// This rule matches only a button that carries the in-cell tag and is also disabled. It
		// assigns the enabled opacity value, where the _Disabled rule added just before it assigns
		// the disabled value.
		radioButtonDefaultParentRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Disabled_InCell")
				.setTaggedStatedInnerRuleSelector(TagIdentifiers.TAG_IN_CELL, StateIdentifiers.STATE_DISABLED)
				.withParentRule(radioButtonDefaultParentRule)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_OPACITY, InsetsStore.ENABLED_OPACITY_VALUE)
				.buildInnerRule());
	}
	
	/**
	 * The ring is a circle with padding THREE and the purple 500 border. Its hover change is a
	 * separate outer rule because the hovered state is matched on the parent radio button, not on
	 * the ring itself.
	 */
	private void addRadioButtonRadioRules() {
		// Radio Button Radio Rules
		styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "RadioButton_Radio_Default")
				.addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON_RADIO))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, purple500Border)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.THREE)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_SHAPE, SVGShapes.CIRCLE)
				.buildOuterRule());
		// The selector is built from the radio button as parent, the radio element as child, and
		// the hovered state, so hovering the button changes the ring border from 500 to 300.
		styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "RadioButton_Radio_Hover")
				.addElementSelector(StyleUtil.createStatedParentElementSelector(styleWorld,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON_RADIO,
						new Identifier[]{StateIdentifiers.STATE_HOVERED}))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, purple300Border)
				.buildOuterRule());
	}
	
	/**
	 * By default the dot is a transparent circle with padding THREE, so only the ring shows. The
	 * following rules fill the dot according to the parent button's states.
	 */
	private void addRadioButtonDotRules() {
		// Radio Button Dot Rules
		styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "RadioButton_Dot_Default")
				.addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON_DOT))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_PADDING, Padding.THREE)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BACKGROUND, BackgroundStore.TRANSPARENT_BACKGROUND)
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_SHAPE, SVGShapes.CIRCLE)
				.buildOuterRule());

		// A selected parent button fills the dot with purple 500.
		styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "RadioButton_Dot_Selected")
				.addElementSelector(StyleUtil.createStatedParentElementSelector(styleWorld,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON_DOT,
						new Identifier[]{StateIdentifiers.STATE_SELECTED}))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BACKGROUND, purple500Background)
				.buildOuterRule());
		// Two states are passed, so this rule targets a button that is selected and hovered at the
		// same time, and it lightens the fill to 300.
		styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "RadioButton_Dot_Selected_Hovered")
				.addElementSelector(StyleUtil.createStatedParentElementSelector(styleWorld,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON_DOT,
						new Identifier[]{StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_HOVERED}))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BACKGROUND, purple300Background)
				.buildOuterRule());
		// An armed parent button gets the same purple 500 fill as the selected state.
		styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "RadioButton_Dot_Armed")
				.addElementSelector(StyleUtil.createStatedParentElementSelector(styleWorld,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON,
						StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON_DOT,
						new Identifier[]{StateIdentifiers.STATE_ARMED}))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BACKGROUND, purple500Background)
				.buildOuterRule());
	}
	
	/**
	 * Delegates to StyleUtil with the inherited styleWorld. The default rules above call it with
	 * an empty state array.
	 */
	@Override
	protected ElementSelector createSimpleElementSelector(Identifier elementTypeIdentifier, Identifier... statesIdentifiers) {
		return StyleUtil.createSimpleElementSelector(styleWorld, elementTypeIdentifier, statesIdentifiers);
	}

	/**
	 * Same delegation as above, for selectors that also require a tag.
	 */
	@Override
	protected ElementSelector createTaggedSimpleElementSelector(Identifier elementTypeIdentifier, Identifier tagIdentifier, Identifier... statesIdentifiers) {
		return StyleUtil.createTaggedSimpleElementSelector(styleWorld, elementTypeIdentifier, tagIdentifier, statesIdentifiers);
	}

	/**
	 * Builds a parent-child selector whose state identifiers apply to the child element, passed
	 * through together with styleWorld.
	 */
	protected ElementSelector createParentChildElementSelector(Identifier parentElementTypeIdentifier, Identifier childElementTypeIdentifier, Identifier... childStateIdentifiers) {
		return StyleUtil.createParentChildSelectorWithChildStates(styleWorld, parentElementTypeIdentifier, childElementTypeIdentifier, childStateIdentifiers);
	}

	/**
	 * Overload that takes element-with-states pairs for the children instead of a single child
	 * type plus its states.
	 */
	protected ElementSelector createParentChildElementSelector(Identifier parentElementTypeIdentifier, StyleUtil.ElementWithStates... elementWithlabelIdentifiersArray) {
		return StyleUtil.createParentChildSelectorWithChildStates(styleWorld, parentElementTypeIdentifier, elementWithlabelIdentifiersArray);
	}
}
