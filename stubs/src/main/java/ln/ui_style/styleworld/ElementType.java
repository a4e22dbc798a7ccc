// Stand-in for the maker's style system ln.ui_style: an element type registered in a style world
package ln.ui_style.styleworld;

import ln.base_data.text.Identifier;

public final class ElementType {

    private final Identifier identifier;

    ElementType(Identifier identifier) {
        this.identifier = identifier;
    }
}
