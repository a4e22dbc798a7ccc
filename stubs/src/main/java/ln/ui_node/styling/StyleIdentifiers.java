// Stand-in for the maker's style system ln.ui_node: the identifiers of the element types and of the style properties
package ln.ui_node.styling;

import ln.base_data.text.Identifier;

public final class StyleIdentifiers {

    public static final Identifier ELEMENT_TYPE_BUTTON                     = Identifier.valueOf("Button");
    public static final Identifier ELEMENT_TYPE_COLOR_CHOOSER              = Identifier.valueOf("ColorChooser");
    public static final Identifier ELEMENT_TYPE_COLOR_CHOOSER_GRID         = Identifier.valueOf("ColorChooserGrid");
    public static final Identifier ELEMENT_TYPE_FILTERED_ITEM_CHOOSER      = Identifier.valueOf("FilteredItemChooser");
    public static final Identifier ELEMENT_TYPE_FILTERED_ITEM_CHOOSER_GRID = Identifier.valueOf("FilteredItemChooserGrid");
    public static final Identifier ELEMENT_TYPE_GRID_CELL                  = Identifier.valueOf("GridCell");
    public static final Identifier ELEMENT_TYPE_HORIZONTAL_PANE            = Identifier.valueOf("HorizontalPane");
    public static final Identifier ELEMENT_TYPE_HYPERLINK                  = Identifier.valueOf("Hyperlink");
    public static final Identifier ELEMENT_TYPE_INPUT_FIELD                = Identifier.valueOf("InputField");
    public static final Identifier ELEMENT_TYPE_ITEM_CHOOSER               = Identifier.valueOf("ItemChooser");
    public static final Identifier ELEMENT_TYPE_ITEM_CHOOSER_GRID          = Identifier.valueOf("ItemChooserGrid");
    public static final Identifier ELEMENT_TYPE_LABEL                      = Identifier.valueOf("Label");
    public static final Identifier ELEMENT_TYPE_NODE_CHOOSER               = Identifier.valueOf("NodeChooser");
    public static final Identifier ELEMENT_TYPE_NODE_CHOOSER_GRID          = Identifier.valueOf("NodeChooserGrid");
    public static final Identifier ELEMENT_TYPE_PASSWORD_FIELD             = Identifier.valueOf("PasswordField");
    public static final Identifier ELEMENT_TYPE_PROGRESS_INDICATOR_CIRCLE  = Identifier.valueOf("ProgressIndicatorCircle");
    public static final Identifier ELEMENT_TYPE_PROGRESS_INDICATOR_LABEL   = Identifier.valueOf("ProgressIndicatorLabel");
    public static final Identifier ELEMENT_TYPE_PROGRESS_INDICATOR_SEGMENT = Identifier.valueOf("ProgressIndicatorSegment");
    public static final Identifier ELEMENT_TYPE_RADIO_BUTTON               = Identifier.valueOf("RadioButton");
    public static final Identifier ELEMENT_TYPE_RADIO_BUTTON_DOT           = Identifier.valueOf("RadioButtonDot");
    public static final Identifier ELEMENT_TYPE_RADIO_BUTTON_RADIO         = Identifier.valueOf("RadioButtonRadio");
    public static final Identifier ELEMENT_TYPE_RESIZER                    = Identifier.valueOf("Resizer");
    public static final Identifier ELEMENT_TYPE_SB_THUMB                   = Identifier.valueOf("SbThumb");
    public static final Identifier ELEMENT_TYPE_SCROLL_BAR                 = Identifier.valueOf("ScrollBar");
    public static final Identifier ELEMENT_TYPE_STACK_PANE                 = Identifier.valueOf("StackPane");
    public static final Identifier ELEMENT_TYPE_TABBED_NODE_CHOOSER        = Identifier.valueOf("TabbedNodeChooser");
    public static final Identifier ELEMENT_TYPE_TABBED_NODE_CHOOSER_GRID   = Identifier.valueOf("TabbedNodeChooserGrid");
    public static final Identifier ELEMENT_TYPE_TAB_PANE_HEADER_AREA       = Identifier.valueOf("TabPaneHeaderArea");
    public static final Identifier ELEMENT_TYPE_TAB_PANE_TAB_HEADER        = Identifier.valueOf("TabPaneTabHeader");
    public static final Identifier ELEMENT_TYPE_TAB_PANE_TAB_HEADER_AREA   = Identifier.valueOf("TabPaneTabHeaderArea");
    public static final Identifier ELEMENT_TYPE_VERTICAL_PANE              = Identifier.valueOf("VerticalPane");
    public static final Identifier ELEMENT_TYPE_WIZARD_BREADCRUMB          = Identifier.valueOf("WizardBreadcrumb");
    public static final Identifier ELEMENT_TYPE_WIZARD_HYPERLINK           = Identifier.valueOf("WizardHyperlink");

    public static final Identifier STYLE_PROPERTY_ALIGNMENT                = Identifier.valueOf("alignment");
    public static final Identifier STYLE_PROPERTY_BACKGROUND               = Identifier.valueOf("background");
    public static final Identifier STYLE_PROPERTY_BORDER                   = Identifier.valueOf("border");
    public static final Identifier STYLE_PROPERTY_FONT_SIZE                = Identifier.valueOf("font-size");
    public static final Identifier STYLE_PROPERTY_FONT_STYLE               = Identifier.valueOf("font-style");
    public static final Identifier STYLE_PROPERTY_FONT_WEIGHT              = Identifier.valueOf("font-weight");
    public static final Identifier STYLE_PROPERTY_LABEL_PADDING            = Identifier.valueOf("label-padding");
    public static final Identifier STYLE_PROPERTY_MARGIN                   = Identifier.valueOf("margin");
    public static final Identifier STYLE_PROPERTY_OPACITY                  = Identifier.valueOf("opacity");
    public static final Identifier STYLE_PROPERTY_OVERLAY_BACKGROUND       = Identifier.valueOf("overlay-background");
    public static final Identifier STYLE_PROPERTY_PADDING                  = Identifier.valueOf("padding");
    public static final Identifier STYLE_PROPERTY_SHAPE                    = Identifier.valueOf("shape");
    public static final Identifier STYLE_PROPERTY_SPACING                  = Identifier.valueOf("spacing");
    public static final Identifier STYLE_PROPERTY_STROKE_WIDTH             = Identifier.valueOf("stroke-width");
    public static final Identifier STYLE_PROPERTY_TEXT_FILL                = Identifier.valueOf("text-fill");

    private StyleIdentifiers() {
    }
}
