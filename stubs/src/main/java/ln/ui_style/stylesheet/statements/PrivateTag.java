// Stand-in for the maker's style system ln.ui_style: a tag declared by a style sheet for one element type
package ln.ui_style.stylesheet.statements;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;
import ln.ui_style.styleworld.ElementType;

public final class PrivateTag implements StyleSheetStatement {

    private final EncapsulatedTag encapsulatedTag;
    private final UIName name;

    public PrivateTag(Identifier tag, UIName name, ElementType elementType) {
        this.encapsulatedTag = new EncapsulatedTag(tag, elementType);
        this.name = name;
    }

    /** The tag bound to its element type, as element selectors refer to it. */
    public EncapsulatedTag getEncapsulatedTag() {
        return encapsulatedTag;
    }

    public record EncapsulatedTag(Identifier tag, ElementType elementType) {
    }
}
