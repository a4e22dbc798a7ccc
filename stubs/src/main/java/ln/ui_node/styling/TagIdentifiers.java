// Stand-in for the maker's style system ln.ui_node: the toolkit's tags, which nodes carry and selectors match
package ln.ui_node.styling;

import ln.base_data.text.Identifier;

public final class TagIdentifiers {

    public static final Identifier TAG_ACTIVE       = Identifier.valueOf("Active");
    public static final Identifier TAG_CAPTION      = Identifier.valueOf("Caption");
    public static final Identifier TAG_CENTER_ALIGN = Identifier.valueOf("CenterAlign");
    public static final Identifier TAG_EDITABLE     = Identifier.valueOf("Editable");
    public static final Identifier TAG_ENABLE       = Identifier.valueOf("Enable");
    public static final Identifier TAG_HEADLINE     = Identifier.valueOf("Headline");
    public static final Identifier TAG_HORIZONTAL   = Identifier.valueOf("Horizontal");
    public static final Identifier TAG_IMAGE_ONLY   = Identifier.valueOf("ImageOnly");
    public static final Identifier TAG_INNER        = Identifier.valueOf("Inner");
    public static final Identifier TAG_IN_CELL      = Identifier.valueOf("InCell");
    public static final Identifier TAG_PRIMARY      = Identifier.valueOf("Primary");
    public static final Identifier TAG_RIGHT_ALIGN  = Identifier.valueOf("RightAlign");
    public static final Identifier TAG_VERTICAL     = Identifier.valueOf("Vertical");

    private TagIdentifiers() {
    }
}
