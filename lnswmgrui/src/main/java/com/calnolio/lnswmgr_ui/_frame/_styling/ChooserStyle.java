/*
 * Builds the chooser part of the software manager style sheet: hover and focus borders for five
 * chooser element types and the resizer, plus overlay backgrounds for grid cells inside each
 * chooser grid. applyRules calls three private builders, and each one uses the inherited
 * styleWorld rule builder and adds its result to the inherited styleSheet. State-specific looks
 * are inner rules attached to an outer rule through both addRuleStatement and withParentRule. The
 * grid-cell builder instead writes each state combination as its own element selector on a flat
 * outer rule. The class keeps no state of its own beyond two shared overlay constants.
 */
package com.calnolio.lnswmgr_ui._frame._styling;

import com.calnolio.lnswmgr_ui_shared.styling.AbstractSharedStyle;
import com.calnolio.lnswmgr_ui_shared.styling.Colors;

import ln.ui_data.Background;
import ln.ui_data.BackgroundFill;
import ln.ui_node.styling.StateIdentifiers;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_style.StyleUtil;
import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.styleworld.StyleWorld;

/**
 * Describes the SW Mgr chooser styles
 */
class ChooserStyle extends AbstractSharedStyle {

    /**
     * Overlay laid over grid cells that match any of the selected or lead-selected selectors in
     * addGridCellRules; built once from the Moss MS300 color and shared by every rule that uses
     * it.
     */
    private static final Background selectedOverlay = Background.valueOf(BackgroundFill.valueOf(Colors.Moss.MS300));

    /**
     * Overlay for grid cells matched only by the hover selectors, built once from the Cold Co100
     * color.
     */
    private static final Background hoverOverlay = Background.valueOf(BackgroundFill.valueOf(Colors.Cold.Co100));

    /**
     * Passes the owning style sheet and the style world to the shared base, which holds them as
     * the styleSheet and styleWorld fields used by every builder below.
     */
    ChooserStyle(SoftwareManagerStyleSheet styleSheet, StyleWorld styleWorld) {
        super(styleSheet, styleWorld);
    }

    /**
     * Adds the chooser, resizer and grid-cell rules to the sheet in that order; each call adds
     * separate statements, and no builder reads what another produced.
     */
    void applyRules() {
        addChooserRule();
        addResizerRule();
        addGridCellRules();
    }

    /**
     * Gives resizer elements the same purple hover underline as the choosers, with no look of
     * their own outside the hover state.
     */
    private void addResizerRule() {
        // The outer rule has a single simple element selector and assigns no properties, so it
        // exists only to carry the hover inner rule.
        OuterRule resizerRule = styleWorld.newRuleBuilder(styleSheet, "ChooserResizer")
            .addElementSelector(
                createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_RESIZER))
            .buildOuterRule();

        styleSheet.addStatement(resizerRule);

        // The inner rule uses a state selector rather than an element selector, so it narrows its
        // parent to hovered resizers; withParentRule links it back to the rule it is added to.
        resizerRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Hover")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_HOVERED)
            .withParentRule(resizerRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE)
            .buildInnerRule());
    }

    /**
     * One outer rule covers all five chooser element types, so node, item, filtered item, tabbed
     * node and color choosers always share the same hover and focus borders.
     */
    private void addChooserRule() {

        // Adding a chooser type here means one more element selector; both inner rules then cover
        // it with no further change, because they select by state under this parent.
        final OuterRule choooserRule = styleWorld.newRuleBuilder(styleSheet, "Chooser")
            .addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_NODE_CHOOSER))
            .addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER))
            .addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_FILTERED_ITEM_CHOOSER))
            .addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_TABBED_NODE_CHOOSER))
            .addElementSelector(createSimpleElementSelector(StyleIdentifiers.ELEMENT_TYPE_COLOR_CHOOSER))
            .buildOuterRule();

        styleSheet.addStatement(choooserRule);

        // Hover gives the inherited purple underline border.
        choooserRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Hover")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_HOVERED)
            .withParentRule(choooserRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE)
            .buildInnerRule());

        // Focus gives the thick purple underline instead, so a focused chooser's border stands out
        // from a merely hovered one.
        choooserRule.addRuleStatement(styleWorld.newRuleBuilder(styleSheet, "_Focus")
            .setStatedInnerRuleSelector(StateIdentifiers.STATE_FOCUSED)
            .withParentRule(choooserRule)
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_BORDER, PURPLE_UNDERLINE_THICK)
            .buildInnerRule());

    }

    /**
     * Builds two outer rules over grid cells. The first sets the selected overlay and the second
     * the hover overlay, each on cells nested in any of the five chooser grid types.
     */
    private void addGridCellRules() {
        // Twenty element selectors, four state sets for each of the five grids: lead selected,
        // selected, selected plus lead selected, and hovered plus selected plus lead selected. For
        // example, an item chooser grid contributes four parent-child selectors whose child grid
        // cell must carry the listed states. A new grid type needs all four variants added here,
        // plus one in the hover rule below.
        styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "ChooserGrid_$_GridCell_LeadSelected")
            // Lead selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_LEAD_SELECTED))
            // Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED))
            // Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Hover and Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED, StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Lead selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_FILTERED_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_LEAD_SELECTED))
            // Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_FILTERED_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED))
            // Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_FILTERED_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Hover and Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_FILTERED_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED, StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Lead selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_LEAD_SELECTED))
            // Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED))
            // Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Hover and Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED, StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Lead selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_TABBED_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_LEAD_SELECTED))
            // Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_TABBED_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED))
            // Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_TABBED_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            // Hover and Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_TABBED_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED, StateIdentifiers.STATE_SELECTED,
                    StateIdentifiers.STATE_LEAD_SELECTED))
                    // Lead selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                StyleIdentifiers.ELEMENT_TYPE_COLOR_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                StateIdentifiers.STATE_LEAD_SELECTED))
                // Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                StyleIdentifiers.ELEMENT_TYPE_COLOR_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                StateIdentifiers.STATE_SELECTED))
                // Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                StyleIdentifiers.ELEMENT_TYPE_COLOR_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
                // Hover and Selected and Lead Selected
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                StyleIdentifiers.ELEMENT_TYPE_COLOR_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                StateIdentifiers.STATE_HOVERED, StateIdentifiers.STATE_SELECTED, StateIdentifiers.STATE_LEAD_SELECTED))
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_OVERLAY_BACKGROUND, selectedOverlay)
            .buildOuterRule());

        // Five parent-child selectors, one per grid type, each needing only the hovered state on
        // the cell. A cell that is hovered and also selected and lead selected matches selectors
        // in both rules, and both rules set the same overlay property.
        styleSheet.addStatement(styleWorld.newRuleBuilder(styleSheet, "ChooserGrid_GridCell_Hover")
            // Hover
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED))
            // Hover
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_FILTERED_ITEM_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED))
            // Hover
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED))
            // Hover
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                    StyleIdentifiers.ELEMENT_TYPE_TABBED_NODE_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                    StateIdentifiers.STATE_HOVERED))
            // Hover
            .addElementSelector(
                StyleUtil.createParentChildSelectorWithChildStates(styleWorld,
                StyleIdentifiers.ELEMENT_TYPE_COLOR_CHOOSER_GRID, StyleIdentifiers.ELEMENT_TYPE_GRID_CELL,
                StateIdentifiers.STATE_HOVERED))
            .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_OVERLAY_BACKGROUND, hoverOverlay)
            .buildOuterRule());
    }
}
