/*
 * Builds the software manager's style sheet on top of SharedStyleSheet. The constructor registers
 * fourteen private tags, then fills the sheet with rules for tab panes, wizard pages, detail and
 * info panes, labels, breadcrumb links and scroll bar thumbs, and finally passes the sheet to four
 * helper style objects. Each rule pairs one or more element selectors with constant property
 * values. Variants that depend on a state or a tag are built as inner rules and attached to their
 * outer rule. The look values are static constants, some derived from others, so their declaration
 * order matters.
 */
package com.calnolio.lnswmgr_ui._frame._styling;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_ui_shared.styling.Colors;
import com.calnolio.lnswmgr_ui_shared.styling.SharedStyleSheet;

import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.text.Identifier;
import ln.ui_data.Alignment;
import ln.ui_data.Background;
import ln.ui_data.BackgroundFill;
import ln.ui_data.Border;
import ln.ui_data.BorderStroke;
import ln.ui_data.ColorGradient;
import ln.ui_data.ColorStore;
import ln.ui_data.CornerRadii;
import ln.ui_data.Paint;
import ln.ui_data.font.FontSize;
import ln.ui_data.font.FontStyle;
import ln.ui_data.geom.BorderInsets;
import ln.ui_data.geom.Margin;
import ln.ui_data.geom.Padding;
import ln.ui_data.geom.Spacing;
import ln.ui_data.svg.SVGShapes;
import ln.ui_node.styling.BackgroundStore;
import ln.ui_node.styling.BorderStore;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_style.StyleUtil;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.stylesheet.rules.InnerRule;
import ln.ui_style.stylesheet.rules.InnerRuleSelector;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.stylesheet.statements.PrivateTag;
import ln.ui_style.styleworld.StyleWorld;

import org.jetbrains.annotations.NotNull;

import static ln.ui_data.ColorStore.DARK_BLUE;
import static ln.ui_data.BorderStroke.Style.LINE;
import static ln.ui_data.font.FontSize.FS_12;
import static ln.ui_data.font.FontSize.FS_14;
import static ln.ui_data.font.FontSize.FS_17;
import static ln.ui_node.styling.InsetsStore.PADDING_4_8;
import static ln.ui_node.styling.InsetsStore.PADDING_BOTTOM_1;
import static ln.ui_node.styling.StateIdentifiers.STATE_DISABLED;
import static ln.ui_node.styling.StateIdentifiers.STATE_HOVERED;
import static ln.ui_node.styling.StateIdentifiers.STATE_PRESSED;
import static ln.ui_node.styling.StateIdentifiers.STATE_SELECTED;
import static ln.ui_node.styling.StyleIdentifiers.*;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_BUTTON;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_LABEL;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_PROGRESS_INDICATOR_CIRCLE;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_PROGRESS_INDICATOR_LABEL;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_PROGRESS_INDICATOR_SEGMENT;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_STACK_PANE;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_TAB_PANE_TAB_HEADER;
import static ln.ui_node.styling.StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_ALIGNMENT;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_BACKGROUND;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_BORDER;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_FONT_SIZE;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_FONT_STYLE;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_MARGIN;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_PADDING;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_SPACING;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_STROKE_WIDTH;
import static ln.ui_node.styling.StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL;
import static ln.ui_node.styling.TagIdentifiers.TAG_ACTIVE;
import static ln.ui_node.styling.TagIdentifiers.TAG_ENABLE;
import static ln.ui_node.styling.TagIdentifiers.TAG_HEADLINE;
import static ln.ui_node.styling.TagIdentifiers.TAG_HORIZONTAL;
import static ln.ui_node.styling.TagIdentifiers.TAG_INNER;
import static ln.ui_node.styling.TagIdentifiers.TAG_VERTICAL;
import static ln.ui_style.StyleUtil.createParentChildSelector;
import static ln.ui_style.StyleUtil.createSimpleElementSelector;
import static ln.ui_style.StyleUtil.createTaggedParentElementSelector;

/**
 * The sheet is complete once constructed: every method here is private and called only from the
 * constructor, so no rules are added afterwards.
 */
public class SoftwareManagerStyleSheet  extends SharedStyleSheet {

	/* *************************************************************************************************************************
	 * Implementation
	 **************************************************************************************************************************/
	
	/**
	 * Creates the software manager style sheet.
	 * 
	 * @param styleWorld the style world
	 */
	public SoftwareManagerStyleSheet(@NotNull StyleWorld styleWorld) {
		// Java runs this class's field initializers as soon as super returns, so the PrivateTag
		// fields are built here, before the next line sets the styleWorld field. Those
		// initializers therefore go through getStyleWorld() and must not read the styleWorld
		// field, which is still null at that point.
		super(styleWorld);
		// Every private builder below reads this field through styleWorld.newRuleBuilder or
		// ElementSelector.createBuilder, so it must be set before any of them runs.
		this.styleWorld = styleWorld;
		// The tag objects already exist from the field initializers; this adds them to the sheet
		// before any rule that selects on them is added.
		registerPrivateTags();
		
		// The rule builders run in this fixed order. addDetailRules also adds the progress
		// indicator and start button rules, which have no call of their own here.
		addTabPaneRules();
		addWizardRules();
		addDetailRules();
		addInfoRules();	
		addExampleLabelRule();
		addCancelButtonRule();
		this.buildLabelRules();
		this.buildWizardBreadcrumbRules();
		this.buildScrollBarRules();

		// Each helper object gets this sheet and the same world and is invoked exactly once. They
		// run last, after every private tag and every rule of this class has been added.
		new RadioButtonStyle(this, styleWorld).addRadioButtonRules();
		new ChooserStyle(    this, styleWorld).applyRules();
		new TextFieldStyle(      this, styleWorld).style();
		new HyperlinkStyle(  this, styleWorld).style();
	}

	/**
	 * Adds each of the fourteen PrivateTag fields once. Every private tag used in a selector below
	 * appears in this list.
	 */
	private void registerPrivateTags(){
		addStyleSheetStatement(detailTitleTag);
		addStyleSheetStatement(detailTypeTag);
		this.addStyleSheetStatement(detailLabelTag);
		addStyleSheetStatement(detailListTag);
		addStyleSheetStatement(detailButtonPaneTag);
		addStyleSheetStatement(startButtonTag);
		addStyleSheetStatement(wizardRootTag);
		addStyleSheetStatement(paddingWrapTag);
		addStyleSheetStatement(installProgressBarTag);
		addStyleSheetStatement(infoLogoTag);
		addStyleSheetStatement(infoContentTag);
		addStyleSheetStatement(infoOkButtonTag);
		addStyleSheetStatement(cancelButtonTag);
		addStyleSheetStatement(exampleTag);
	}

	/**
	 * Buttons carrying the cancel private tag get a white fill with no corner rounding and a
	 * padding of Padding.ONE. A nested inner rule swaps the background to LIGHT_BLUE_50_BACKGROUND
	 * while the button is hovered.
	 */
	private void addCancelButtonRule(){
		ElementSelector buttonElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_BUTTON)
				.privateTags(cancelButtonTag.getEncapsulatedTag())
				.build();
		OuterRule cancelButtonRule = styleWorld.newRuleBuilder(this, "Cancel_Button")
				.addElementSelector(buttonElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, cancelButtonBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, unitPadding)
				.buildOuterRule();
		{
			// This selector names only the hovered state. The element match comes from the parent
			// rule passed to withParentRule below.
			InnerRuleSelector hoveredState = InnerRuleSelector.createBuilder(styleWorld).statesIdentifiers(STATE_HOVERED).build();
			InnerRule underlineRule = styleWorld.newRuleBuilder(this, "cancelButtonHover")
					.setInnerRuleSelector(hoveredState)
					.withParentRule(cancelButtonRule)
					.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, BackgroundStore.LIGHT_BLUE_50_BACKGROUND)
					.buildInnerRule();
			// withParentRule links the child to its parent, but only addRuleStatement places the
			// child among the parent's statements. Every inner rule in this class gets both calls.
			cancelButtonRule.addRuleStatement(underlineRule);
		}
		addStyleSheetStatement(cancelButtonRule);
	}

	/**
	 * Labels tagged with the example private tag are drawn in dark grey, italic, at size 12, with
	 * no padding.
	 */
	private void addExampleLabelRule() {
        ElementSelector labelElemSelector = ElementSelector.createBuilder(styleWorld)
			.elementSelectorIdentifier(ELEMENT_TYPE_LABEL)
			.privateTags(exampleTag.getEncapsulatedTag())
			.build();
        OuterRule exampleLabelRule = styleWorld.newRuleBuilder(this, "Example_Label")
			.addElementSelector(labelElemSelector)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, ColorStore.DARK_GREY)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_FONT_SIZE, FS_12)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, Padding.NONE)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_FONT_STYLE, FontStyle.ITALIC)
			.buildOuterRule();
        addStyleSheetStatement(exampleLabelRule);
    }
	
	/**
	 * Adds three rules: one for the info content pane, one for the info logo pane, and one for the
	 * info OK button.
	 */
	private void addInfoRules() {
		{
			// The content pane aligns its children to the top center, with infoContentSpacing (30)
			// between them.
			ElementSelector vboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_VERTICAL_PANE)
				.privateTags(infoContentTag.getEncapsulatedTag())
				.build();
			OuterRule infoContentRule = styleWorld.newRuleBuilder(this, "Info_Content")
				.addElementSelector(vboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_ALIGNMENT, Alignment.CENTER_TOP)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_SPACING, infoContentSpacing)
				.buildOuterRule();
			addStyleSheetStatement(infoContentRule);
		}
		{
			// The logo pane centers its children on both axes, with only Spacing.ONE between them.
			ElementSelector vboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_VERTICAL_PANE)
				.privateTags(infoLogoTag.getEncapsulatedTag())
				.build();
			OuterRule infoLogoRule = styleWorld.newRuleBuilder(this, "Info_Logo")
				.addElementSelector(vboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_ALIGNMENT, Alignment.CENTER_CENTER)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_SPACING, Spacing.ONE)
				.buildOuterRule();
			addStyleSheetStatement(infoLogoRule);
		}
		{
			// Assigns PADDING_4_8 to STYLE_PROPERTY_LABEL_PADDING. This is a different property
			// from the STYLE_PROPERTY_PADDING used by the cancel and start button rules.
			ElementSelector buttonElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_BUTTON)
				.privateTags(infoOkButtonTag.getEncapsulatedTag())
				.build();
			OuterRule infoLogoRule = styleWorld.newRuleBuilder(this, "Info_OK_Button")
				.addElementSelector(buttonElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_LABEL_PADDING, PADDING_4_8)
				.buildOuterRule();
			addStyleSheetStatement(infoLogoRule);
		}
	}

	/**
	 * Start buttons get startButtonPadding (12, 6), a margin of Margin.ONE and font size FS_17.
	 * This method is called only from addDetailRules.
	 */
	private void addStartButtonRule() {
		ElementSelector buttonElemSelector = ElementSelector.createBuilder(styleWorld)
			.elementSelectorIdentifier(ELEMENT_TYPE_BUTTON)
			.privateTags(startButtonTag.getEncapsulatedTag())
			.build();
		OuterRule startButtonRule = styleWorld.newRuleBuilder(this, "Start_Button")
			.addElementSelector(buttonElemSelector)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, startButtonPadding)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_MARGIN, Margin.ONE)
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_FONT_SIZE, FS_17)
			.buildOuterRule();
		addStyleSheetStatement(startButtonRule);
	}

	/**
	 * These two rules carry no private tag, so they apply to every element the selectors match.
	 * Progress labels get size 14. The circle and the segment share a single rule with stroke
	 * width eight, because that rule lists two element selectors.
	 */
	private void addProgressIndicatorRules() {
		addStyleSheetStatement(styleWorld.newRuleBuilder(this, "ProgressIndicator_Label_SWM")
			.addElementSelector(StyleUtil.createSimpleElementSelector(styleWorld, ELEMENT_TYPE_PROGRESS_INDICATOR_LABEL))
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_FONT_SIZE, FS_14)
			.buildOuterRule());
		addStyleSheetStatement(styleWorld.newRuleBuilder(this, "ProgressIndicator_Circle_SWM")
			.addElementSelector(StyleUtil.createSimpleElementSelector(styleWorld, ELEMENT_TYPE_PROGRESS_INDICATOR_CIRCLE))
			.addElementSelector(StyleUtil.createSimpleElementSelector(styleWorld, ELEMENT_TYPE_PROGRESS_INDICATOR_SEGMENT))
			.withConstantPropertyAssignStatement(STYLE_PROPERTY_STROKE_WIDTH, Int32.EIGHT)
			.buildOuterRule());
	}

	/**
	 * Starts with the progress indicator and start button rules. It then adds five rules, each
	 * keyed on one private tag and one pane type.
	 */
	private void addDetailRules() {
		addProgressIndicatorRules();
		addStartButtonRule();
		{ // PaddingWrap
			// Stack panes tagged as padding wraps get paddingWrapPadding (10, 20).
			ElementSelector stackElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_STACK_PANE)
				.privateTags(paddingWrapTag.getEncapsulatedTag())
				.build();
			OuterRule paddingWrapRule = styleWorld.newRuleBuilder(this, "PaddingWrap")
				.addElementSelector(stackElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, paddingWrapPadding)
				.buildOuterRule();
			addStyleSheetStatement(paddingWrapRule);
		}
		{ // Detail_Title
			// The title row keeps no padding of its own and puts detailTitleSpacing (50) between
			// its children.
			ElementSelector hboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_HORIZONTAL_PANE)
				.privateTags(detailTitleTag.getEncapsulatedTag())
				.build();
			OuterRule detailTitleRule = styleWorld.newRuleBuilder(this, "Detail_Title")
				.addElementSelector(hboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, Padding.NONE)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_SPACING, detailTitleSpacing)
				.buildOuterRule();
			addStyleSheetStatement(detailTitleRule);
		}
		{ // Detail_Type
			// The type column only sets alignment, pinning its children to the top right.
			ElementSelector vboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_VERTICAL_PANE)
				.privateTags(detailTypeTag.getEncapsulatedTag())
				.build();
			OuterRule detailTypeRule = styleWorld.newRuleBuilder(this, "Detail_Type")
				.addElementSelector(vboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_ALIGNMENT, Alignment.RIGHT_TOP)
				.buildOuterRule();
			addStyleSheetStatement(detailTypeRule);
		}
		{ // Detail_List
			// The detail list gets detailListPadding (20, 4) and 10 between its entries.
			ElementSelector vboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_VERTICAL_PANE)
				.privateTags(detailListTag.getEncapsulatedTag())
				.build();
			OuterRule detailListRule = styleWorld.newRuleBuilder(this, "Detail_List")
				.addElementSelector(vboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, detailListPadding)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_SPACING, detailListSpacing)
				.buildOuterRule();
			addStyleSheetStatement(detailListRule);
		}
		{ // Detail_Button_Pane
			// The button row has no padding, puts eight between its buttons, and aligns them to
			// the bottom left.
			ElementSelector hboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_HORIZONTAL_PANE)
				.privateTags(detailButtonPaneTag.getEncapsulatedTag())
				.build();
			OuterRule detailButtonPaneRule = styleWorld.newRuleBuilder(this, "Detail_Button_Pane")
				.addElementSelector(hboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, Padding.NONE)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_SPACING, Spacing.EIGHT)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_ALIGNMENT, Alignment.LEFT_BOTTOM)
				.buildOuterRule();
			addStyleSheetStatement(detailButtonPaneRule);
		}
	}
	
	/**
	 * Adds two rules: padding for the wizard root stack pane, and a margin for the install
	 * progress bar pane.
	 */
	private void addWizardRules() {
		{ // Wizard_Root
			// wizardRootPadding is Padding.valueOf(0, 30), so only one of its two values is
			// non-zero.
			ElementSelector stackElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_STACK_PANE)
				.privateTags(wizardRootTag.getEncapsulatedTag())
				.build();
			OuterRule wizardRootRule = styleWorld.newRuleBuilder(this, "Wizard_Root")
				.addElementSelector(stackElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, wizardRootPadding)
				.buildOuterRule();
			addStyleSheetStatement(wizardRootRule);
		}
		{ // Install_ProgressBar_Pane
			// progressBarMargin is Margin.valueOf(0, 100), which keeps the progress bar pane away
			// from its surroundings along one axis only.
			ElementSelector vboxElemSelector = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_VERTICAL_PANE)
				.privateTags(installProgressBarTag.getEncapsulatedTag())
				.build();
			OuterRule installProgressBarPaneRule = styleWorld.newRuleBuilder(this, "Install_ProgressBar_Pane")
				.addElementSelector(vboxElemSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_MARGIN, progressBarMargin)
				.buildOuterRule();
			addStyleSheetStatement(installProgressBarPaneRule);
		}
	}
	
	/**
	 * The header area, the tab header area and each tab header all sit on the same
	 * darkBlueBackground, so the whole tab strip has one color. Only the tab headers react to
	 * hover, selection and disabling.
	 */
	private void addTabPaneRules() {
		{ // TabPane_HeaderArea
			// The outer header area gets Border.NIL, while the inner tab header area below gets
			// the dark blue underline.
			OuterRule tabPaneHeaderAreaRule = styleWorld.newRuleBuilder(this, "TabPane_HeaderArea")
				.addElementSelector( 
					StyleUtil.createSimpleElementSelector(styleWorld,
						StyleIdentifiers.ELEMENT_TYPE_TAB_PANE_HEADER_AREA))
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, darkBlueBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, Border.NIL)
				.buildOuterRule();
			addStyleSheetStatement(tabPaneHeaderAreaRule);
		}
		{ // TabPane_TabHeaderArea
			// darkBlueUnderlineStroke uses Colors.DarkBlue.D500, the same color as darkBlueFill.
			// The underline here is therefore the same color as the background it sits on.
			OuterRule tabPaneTabHeaderAreaRule = styleWorld.newRuleBuilder(this, "TabPane_TabHeaderArea")
				.addElementSelector( 
					StyleUtil.createSimpleElementSelector(styleWorld,
							StyleIdentifiers.ELEMENT_TYPE_TAB_PANE_TAB_HEADER_AREA))
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, darkBlueBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, darkBlueUnderlineBorder)
				.buildOuterRule();
			addStyleSheetStatement(tabPaneTabHeaderAreaRule);
		}
		// Declared outside the blocks because the hover, selected and disabled blocks below each
		// attach an inner rule to it.
		OuterRule tabHeaderRule;
		{ // TabPane_TabHeader
			// In its idle state each tab header carries a three-wide underline in the background's
			// own color. Hover and selection replace that stroke with a cold or white stroke of
			// the same width three.
			tabHeaderRule = styleWorld.newRuleBuilder(this, "TabPane_TabHeader")
				.addElementSelector( 
					StyleUtil.createSimpleElementSelector(styleWorld,
						StyleIdentifiers.ELEMENT_TYPE_TAB_PANE_TAB_HEADER))
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, tabHeaderPadding)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, darkBlueBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, darkBlueUnderlineBorder)
				.buildOuterRule();
			addStyleSheetStatement(tabHeaderRule);
		}
		{ // TabPane_TabHeader_Hover
			// While hovered, the background becomes DARK_MODE_HOVER and the underline turns to the
			// cold color.
			InnerRuleSelector hoveredState = InnerRuleSelector.createBuilder(styleWorld).statesIdentifiers(STATE_HOVERED).build();
			InnerRule underlineRule = styleWorld.newRuleBuilder(this, "_Hover")
				.setInnerRuleSelector(hoveredState)
				.withParentRule(tabHeaderRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, DARK_MODE_HOVER)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, coldUnderlineBorder)
				.buildInnerRule();
			tabHeaderRule.addRuleStatement(underlineRule);
		}
		{ // TabPane_TabHeader_SelectedInnerRule
			// A selected tab keeps the dark blue background and gets the white underline, inset by
			// underlineInsets. Its padding is swapped for selectedTabPadding, which subtracts
			// those insets from tabHeaderPadding.
			InnerRuleSelector selectedState = InnerRuleSelector.createBuilder(styleWorld).statesIdentifiers(STATE_SELECTED).build();
			InnerRule selectionRule = styleWorld.newRuleBuilder(this, "_Selected")
				.setInnerRuleSelector(selectedState)
				.withParentRule(tabHeaderRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, darkBlueBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, whiteUnderlineBorder)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, selectedTabPadding)
				.buildInnerRule();
			tabHeaderRule.addRuleStatement(selectionRule);
		}
		{ // TabPane_TabHeader_DisabledInnerRule
			// A disabled tab is given the same background and border values as the outer rule, so
			// it shows neither the cold nor the white underline.
			InnerRuleSelector disabledState = InnerRuleSelector.createBuilder(styleWorld).statesIdentifiers(STATE_DISABLED).build();
			InnerRule disabledRule = styleWorld.newRuleBuilder(this, "_Disabled")
				.setInnerRuleSelector(disabledState)
				.withParentRule(tabHeaderRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, darkBlueBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, darkBlueUnderlineBorder)
				.buildInnerRule();
			tabHeaderRule.addRuleStatement(disabledRule);
		}
		{ // TabPane_TabHeader_Label
			// Labels under a tab header are drawn in white at tabLabelFontSize (17).
			ElementSelector childElementSelector = StyleUtil.createTaggedParentElementSelector(styleWorld,
					ELEMENT_TYPE_TAB_PANE_TAB_HEADER, ELEMENT_TYPE_LABEL);
			OuterRule labelRule = styleWorld.newRuleBuilder(this, "TabPane_TabHeader_Label")
				.addElementSelector(childElementSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, ColorStore.WHITE)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_FONT_SIZE, tabLabelFontSize)
				.buildOuterRule();
			addStyleSheetStatement(labelRule);
		}
		{ // TabPane_TabHeader_Label_Disabled
			// The selector combines the tab header parent, the label child and STATE_DISABLED.
			// This rule sets only the text fill, to light grey.
			ElementSelector childElementSelector = StyleUtil.createStatedParentElementSelector(styleWorld,
					ELEMENT_TYPE_TAB_PANE_TAB_HEADER, ELEMENT_TYPE_LABEL, STATE_DISABLED);
			OuterRule labelRule = styleWorld.newRuleBuilder(this, "TabPane_TabHeader_Label_Disabled")
				.addElementSelector(childElementSelector)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, ColorStore.LIGHT_GREY)
				.buildOuterRule();
			addStyleSheetStatement(labelRule);
		}
	}
	
	/**
	 * Adds the headline label rule with its inner variant, and the detail label rule.
	 */
	private void buildLabelRules() {
		// Uses tagIdentifiers with the shared TAG_HEADLINE rather than a private tag, so any label
		// carrying that tag matches.
		final ElementSelector headlineElement = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_LABEL)
				.tagIdentifiers(TAG_HEADLINE).build();
		final OuterRule headlineRule = styleWorld.newRuleBuilder(this, "Label_Headline")
				.addElementSelector(headlineElement)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D500)
				.buildOuterRule();
		// Inside the headline rule, the TAG_INNER variant changes only the text fill, to
		// Colors.DarkBlue.D300 instead of D500.
		headlineRule.addRuleStatement(styleWorld.newRuleBuilder(this, "Label_Headline_Inner")
				.setTaggedInnerRuleSelector(TAG_INNER)
				.withParentRule(headlineRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D300)
				.buildInnerRule());
		this.addStyleSheetStatement(headlineRule);

		// Labels with the detail label private tag use D300, the same color as the inner headline
		// variant.
		final ElementSelector detailLabelElement = ElementSelector.createBuilder(styleWorld)
				.elementSelectorIdentifier(ELEMENT_TYPE_LABEL)
				.privateTags(detailLabelTag.getEncapsulatedTag()).build();
		this.addStyleSheetStatement(styleWorld.newRuleBuilder(this, "Label_Type")
				.addElementSelector(detailLabelElement)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, Colors.DarkBlue.D300)
				.buildOuterRule());
	}

	/**
	 * Wizard hyperlinks inside a wizard breadcrumb default to Colors.Neutral.N300. Two inner rules
	 * change this for the active and the disabled cases.
	 */
	private void buildWizardBreadcrumbRules() {
		final OuterRule wizardBreadcrumbHyperlinkRule = styleWorld.newRuleBuilder(this, "Wizard_Breadcrumb_Hyperlink")
				.addElementSelector(createParentChildSelector(styleWorld,
						ELEMENT_TYPE_WIZARD_BREADCRUMB,
						ELEMENT_TYPE_WIZARD_HYPERLINK))
				.withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_TEXT_FILL,
						Colors.Neutral.N300)
				.buildOuterRule();

		// Selected by the two tags TAG_ENABLE and TAG_ACTIVE. LINK_UNDERLINE is a one-wide
		// underline in Colors.Text.T500, the same color as the text fill set here.
		// PADDING_BOTTOM_1 adds one unit of bottom padding.
		wizardBreadcrumbHyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(this, "Wizard_Breadcrumb_Hyperlink_Active")
				.setTaggedInnerRuleSelector(TAG_ENABLE, TAG_ACTIVE)
				.withParentRule(wizardBreadcrumbHyperlinkRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BORDER, LINK_UNDERLINE)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, Colors.Text.T500)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_PADDING, PADDING_BOTTOM_1)
				.buildInnerRule());

		// A disabled breadcrumb link only changes its text color, to Colors.Neutral.N100.
		wizardBreadcrumbHyperlinkRule.addRuleStatement(styleWorld.newRuleBuilder(this, "Wizard_Breadcrumb_Hyperlink_Disabled")
				.setStatedInnerRuleSelector(STATE_DISABLED)
				.withParentRule(wizardBreadcrumbHyperlinkRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_TEXT_FILL, Colors.Neutral.N100)
				.buildInnerRule());
		this.addStyleSheetStatement(wizardBreadcrumbHyperlinkRule);
	}

	/**
	 * Adds three outer thumb rules, each with hovered and pressed inner rules. All six inner rules
	 * use hoverBackground, so hovering and pressing look identical. The base thumb is purple and
	 * square; the vertical and horizontal rules replace its background with a gradient.
	 */
	private void buildScrollBarRules() {
		// The rule name contains a literal dollar sign, as do the two variant rule names below.
		// The inner rule names _Hovered and _Pressed are reused under all three parents.
		final OuterRule scrollBarThumbRule = styleWorld.newRuleBuilder(this, "ScrollBar_$_Thumb")
				.addElementSelector(createSimpleElementSelector(styleWorld, ELEMENT_TYPE_SB_THUMB))
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, purpleBackground)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_SHAPE, SVGShapes.SQUARE)
				.buildOuterRule();
		this.addStatement(scrollBarThumbRule);
		scrollBarThumbRule.addRuleStatement(
			styleWorld.newRuleBuilder(this, "_Hovered")
				.setStatedInnerRuleSelector(STATE_HOVERED)
				.withParentRule(scrollBarThumbRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, hoverBackground)
				.buildInnerRule()
		);
		scrollBarThumbRule.addRuleStatement(
			styleWorld.newRuleBuilder(this, "_Pressed")
				.setStatedInnerRuleSelector(STATE_PRESSED)
				.withParentRule(scrollBarThumbRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, hoverBackground)
				.buildInnerRule()
		);

		// Matches thumbs inside a scroll bar tagged TAG_VERTICAL. The gradient runs LEFT_TO_RIGHT,
		// which is across the narrow side of a vertical thumb.
		final OuterRule scrollBarThumbVerticalRule = styleWorld.newRuleBuilder(this, "ScrollBar_$_Thumb_Vertical")
				.addElementSelector(createTaggedParentElementSelector(styleWorld, ELEMENT_TYPE_SCROLL_BAR, ELEMENT_TYPE_SB_THUMB, TAG_VERTICAL))
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, gradientLeftToRightBackground)
				.buildOuterRule();
		this.addStatement(scrollBarThumbVerticalRule);
		scrollBarThumbVerticalRule.addRuleStatement(
			styleWorld.newRuleBuilder(this, "_Hovered")
				.setStatedInnerRuleSelector(STATE_HOVERED)
				.withParentRule(scrollBarThumbVerticalRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, hoverBackground)
				.buildInnerRule()
		);
		scrollBarThumbVerticalRule.addRuleStatement(
			styleWorld.newRuleBuilder(this, "_Pressed")
				.setStatedInnerRuleSelector(STATE_PRESSED)
				.withParentRule(scrollBarThumbVerticalRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, hoverBackground)
				.buildInnerRule()
		);

		// Matches thumbs inside a scroll bar tagged TAG_HORIZONTAL. The gradient runs TOP_TO_DOWN,
		// again across the thumb's narrow side.
		final OuterRule scrollBarThumbHorizontalRule = styleWorld.newRuleBuilder(this, "ScrollBar_$_Thumb_Horizontal")
				.addElementSelector(createTaggedParentElementSelector(styleWorld, ELEMENT_TYPE_SCROLL_BAR, ELEMENT_TYPE_SB_THUMB, TAG_HORIZONTAL))
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, gradientTopToBottomBackground)
				.buildOuterRule();
		this.addStatement(scrollBarThumbHorizontalRule);
		scrollBarThumbHorizontalRule.addRuleStatement(
			styleWorld.newRuleBuilder(this, "_Hovered")
				.setStatedInnerRuleSelector(STATE_HOVERED)
				.withParentRule(scrollBarThumbHorizontalRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, hoverBackground)
				.buildInnerRule()
		);
		scrollBarThumbHorizontalRule.addRuleStatement(
			styleWorld.newRuleBuilder(this, "_Pressed")
				.setStatedInnerRuleSelector(STATE_PRESSED)
				.withParentRule(scrollBarThumbHorizontalRule)
				.withConstantPropertyAssignStatement(STYLE_PROPERTY_BACKGROUND, hoverBackground)
				.buildInnerRule()
		);
	}

	/* *************************************************************************************************************************
	 * Style attributes
	 **************************************************************************************************************************/
	
    public static final Identifier TAG_PADDING_WRAP           = Identifier.valueOf("PaddingWrapStyling");
    /**
     * Public identifiers, each wrapped by exactly one PrivateTag field below and bound there to
     * one element type.
     */
    public static final Identifier TAG_EXAMPLE                = Identifier.valueOf("ExampleStyling");
    public static final Identifier TAG_DETAIL_TITLE           = Identifier.valueOf("DetailTitleStyling");
    public static final Identifier TAG_DETAIL_TYPE            = Identifier.valueOf("DetailTypeStyling");
    public static final Identifier TAG_DETAIL_LABEL             = Identifier.valueOf("DetailLabelTypeStyling");
    public static final Identifier TAG_DETAIL_LIST            = Identifier.valueOf("DetailListStyling");
    public static final Identifier TAG_DETAIL_BUTTON_PANE     = Identifier.valueOf("DetailButtonPaneStyling");
    public static final Identifier TAG_START_BUTTON           = Identifier.valueOf("StartButtonStyling");
    public static final Identifier TAG_WIZARD_ROOT            = Identifier.valueOf("WizardRootStyling");
    public static final Identifier TAG_INSTALL_PROGRESS_BAR   = Identifier.valueOf("InstallProgressBarStyling");
    public static final Identifier TAG_INFO_LOGO              = Identifier.valueOf("InfoLogoStyling");
    public static final Identifier TAG_INFO_CONTENT           = Identifier.valueOf("InfoContentStyling");
    public static final Identifier TAG_INFO_OK_BUTTON         = Identifier.valueOf("InfoOKButtonStyling");
    public static final Identifier TAG_CANCEL_BUTTON          = Identifier.valueOf("CancelButtonStyling");
    
    
	/**
	 * One dark blue fill, built from Colors.DarkBlue.D500, shared by every background that uses
	 * darkBlueBackground.
	 */
	private static final BackgroundFill  darkBlueFill            = BackgroundFill.valueOf(Colors.DarkBlue.D500);
	private static final Background darkBlueBackground 							= Background.valueOf(darkBlueFill);
	
	/**
	 * Read by whiteUnderlineStroke and by the selectedTabPadding computation. Java rejects forward
	 * references by simple name in static initializers, so this must stay declared above both.
	 */
	private static final BorderInsets underlineInsets 							= BorderInsets.valueOf(0, 10, 0, 10);
	
	/**
	 * The only stroke here with insets. It is three wide, like the dark blue and cold underlines.
	 */
	private static final BorderStroke whiteUnderlineStroke 						= BorderStroke.asUnderline(ColorStore.WHITE, BorderStroke.Style.LINE, Int32.THREE, underlineInsets);
	private static final BorderStroke    darkBlueUnderlineStroke= BorderStroke.asUnderline(Colors.DarkBlue.D500, LINE, Int32.THREE);
	private static final Border whiteUnderlineBorder 							= Border.valueOf(whiteUnderlineStroke);
	private static final Border darkBlueUnderlineBorder 						= Border.valueOf(darkBlueUnderlineStroke);
	/**
	 * Used only by the tab header hover rule.
	 */
	private static final BorderStroke    coldUnderlineStroke    = BorderStroke.asUnderline(Colors.Cold.Co700, LINE, Int32.THREE);
	private static final Border          coldUnderlineBorder    = Border.valueOf(coldUnderlineStroke);
	/**
	 * Public, and used for the active breadcrumb link. It is one wide, unlike the three-wide tab
	 * underlines.
	 */
	public static final  Border          LINK_UNDERLINE         = Border.valueOf(BorderStroke.asUnderline(Colors.Text.T500, LINE, Int32.ONE));

	private static final Padding unitPadding                                    = Padding.ONE;
	/**
	 * selectedTabPadding subtracts underlineInsets from these values field by field. Reading the
	 * valueOf arguments as top, right, bottom, left, (13, 15, 8, 15) minus (0, 10, 0, 10) gives
	 * (13, 5, 8, 5).
	 */
	private static final Padding tabHeaderPadding                               = Padding.valueOf(13, 15, 8, 15);
	// tab header padding reduced by the insets of the selected underline
	private static final Padding selectedTabPadding                             = Padding.valueOf(
		tabHeaderPadding.top	   - underlineInsets.top,
		tabHeaderPadding.right     - underlineInsets.right,
		tabHeaderPadding.bottom    - underlineInsets.bottom,
		tabHeaderPadding.left      - underlineInsets.left
	);
	
	/**
	 * These two-argument valueOf calls give one value to a pair of opposite sides and the other
	 * value to the remaining pair.
	 */
	private static final Padding wizardRootPadding								= Padding.valueOf(0, 30);
	private static final Padding infoOkButtonPadding							= Padding.valueOf(8, 30);
	private static final Padding paddingWrapPadding								= Padding.valueOf(10, 20);
	private static final Padding startButtonPadding								= Padding.valueOf(12, 6);
	private static final Padding detailListPadding								= Padding.valueOf(20, 4);
	
	/**
	 * Used only by the install progress bar pane rule.
	 */
	private static final Margin progressBarMargin								= Margin.valueOf(0, 100);
	
	/**
	 * Spacings for the detail list, info content and detail title panes: 10, 30 and 50.
	 */
	private static final Spacing detailListSpacing								= Spacing.valueOf(10);
	private static final Spacing infoContentSpacing								= Spacing.valueOf(30);
	private static final Spacing detailTitleSpacing								= Spacing.valueOf(50);
	
	/**
	 * Applied to every label under a tab header.
	 */
	private static final FontSize tabLabelFontSize								= FontSize.valueOf(17);
	private static final FontSize startButtonFontSize							= FontSize.valueOf(18);

	/**
	 * A white fill with CornerRadii.NONE and Padding.ONE set on the fill itself, in addition to
	 * the button's own unitPadding.
	 */
	private static final Background cancelButtonBackground                      = Background.valueOf(BackgroundFill.valueOf(ColorStore.WHITE, CornerRadii.NONE, Padding.ONE));
	/**
	 * Base color of every scroll bar thumb not matched by the vertical or horizontal rule.
	 */
	private static final Background      purpleBackground       = Background.valueOf(BackgroundFill.valueOf(Colors.Purple.P500));
	/**
	 * Four colors with stops 0.0, 0.7, 0.7 and 1.0. White runs from 0 to 0.7, and purple from 0.7
	 * to 1.0. The repeated 0.7 stop makes a hard edge instead of a blend.
	 */
	private static final Background      gradientLeftToRightBackground = Background.valueOf(BackgroundFill.valueOf(ColorGradient.valueOf(IList.of(
		ColorStore.WHITE, ColorStore.WHITE, Colors.Purple.P500, Colors.Purple.P500 )
		,IList.of(0.0F, 0.7F, 0.7F, 1.0F)
		,Paint.Direction.LEFT_TO_RIGHT)));
	/**
	 * Same colors and stops as above, laid out top to bottom for horizontal scroll bar thumbs.
	 */
	private static final Background      gradientTopToBottomBackground = Background.valueOf(BackgroundFill.valueOf(ColorGradient.valueOf(IList.of(
		ColorStore.WHITE, ColorStore.WHITE, Colors.Purple.P500, Colors.Purple.P500 )
		,IList.of(0.0F, 0.7F, 0.7F, 1.0F)
		,Paint.Direction.TOP_TO_DOWN)));
	/**
	 * Shared by all six hovered and pressed scroll bar thumb rules.
	 */
	private static final Background      hoverBackground        = Background.valueOf(BackgroundFill.valueOf(Colors.Purple.P200));

	/**
	 * Instance fields rather than static ones, because each looks up its element type through
	 * getStyleWorld() while the sheet is being constructed. Each tag's element type matches the
	 * element type in the selector of the rule that uses it.
	 */
	private final PrivateTag paddingWrapTag = new PrivateTag(
			TAG_PADDING_WRAP,
			UIName.GLOBAL("PaddingWrap Styling"),
			getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_STACK_PANE));
	private final PrivateTag detailTitleTag = new PrivateTag(
		TAG_DETAIL_TITLE,
		UIName.GLOBAL("Detail Title Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE));
	private final PrivateTag detailTypeTag = new PrivateTag(
		TAG_DETAIL_TYPE,
		UIName.GLOBAL("Detail Type Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE));
	/**
	 * The only private tag bound to the label type apart from exampleTag. It is used by the
	 * Label_Type rule in buildLabelRules.
	 */
	private final PrivateTag detailLabelTag    = new PrivateTag(TAG_DETAIL_LABEL     , UIName.GLOBAL("Detail Type Label Styling")
		, getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_LABEL));
	private final PrivateTag detailListTag = new PrivateTag(
		TAG_DETAIL_LIST,
		UIName.GLOBAL("Details Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE));
	private final PrivateTag detailButtonPaneTag = new PrivateTag(
		TAG_DETAIL_BUTTON_PANE,
		UIName.GLOBAL("Detail Button Pane Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE));
	private final PrivateTag startButtonTag = new PrivateTag(
		TAG_START_BUTTON,
		UIName.GLOBAL("Start Button Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_BUTTON));
	private final PrivateTag wizardRootTag = new PrivateTag(
		TAG_WIZARD_ROOT,
		UIName.GLOBAL("Wizard Root Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_STACK_PANE));
	private final PrivateTag installProgressBarTag = new PrivateTag(
		TAG_INSTALL_PROGRESS_BAR,
		UIName.GLOBAL("Install ProgressBar Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE));
	private final PrivateTag infoLogoTag = new PrivateTag(
		TAG_INFO_LOGO,
		UIName.GLOBAL("Info Logo Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE));
	private final PrivateTag infoContentTag = new PrivateTag(
		TAG_INFO_CONTENT,
		UIName.GLOBAL("Info Content Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_VERTICAL_PANE));
	private final PrivateTag infoOkButtonTag = new PrivateTag(
		TAG_INFO_OK_BUTTON,
		UIName.GLOBAL("Info OK Button Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_BUTTON));
	private final PrivateTag cancelButtonTag = new PrivateTag(
		TAG_CANCEL_BUTTON,
		UIName.GLOBAL("Cancel Button Styling"),
		getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_BUTTON));
    private final PrivateTag exampleTag = new PrivateTag(
			TAG_EXAMPLE,
			UIName.GLOBAL("Example Label Styling"),
			getStyleWorld().getElementType(StyleIdentifiers.ELEMENT_TYPE_LABEL));

	/**
	 * Set in the constructor right after super returns. It is null while the PrivateTag field
	 * initializers above run.
	 */
	private final StyleWorld styleWorld;
}
