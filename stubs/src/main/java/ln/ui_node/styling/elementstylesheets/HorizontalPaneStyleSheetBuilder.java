// Stand-in for the maker's style system ln.ui_node: ready-made style sheets for horizontal panes
package ln.ui_node.styling.elementstylesheets;

import ln.ui_data.Alignment;
import ln.ui_node.StyleService;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_style.StyleUtil;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.styleworld.StyleWorld;

public final class HorizontalPaneStyleSheetBuilder {

    /** Aligns the children of a horizontal pane to its right side. */
    public static final StyleSheet HORIZONTAL_PANE_RIGHT = rightAlignedSheet();

    private HorizontalPaneStyleSheetBuilder() {
    }

    private static StyleSheet rightAlignedSheet() {
        StyleWorld styleWorld = StyleService.get().getUINodeStyleSheetManager().getStyleWorld();
        StyleSheet sheet = new StyleSheet(styleWorld);
        sheet.addStyleSheetStatement(styleWorld.newRuleBuilder(sheet, "HorizontalPane_Right")
                .addElementSelector(StyleUtil.createSimpleElementSelector(styleWorld, StyleIdentifiers.ELEMENT_TYPE_HORIZONTAL_PANE))
                .withConstantPropertyAssignStatement(StyleIdentifiers.STYLE_PROPERTY_ALIGNMENT, Alignment.RIGHT_CENTER)
                .buildOuterRule());
        return sheet;
    }
}
