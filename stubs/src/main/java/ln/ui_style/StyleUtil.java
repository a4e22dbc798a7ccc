// Stand-in for the maker's style system ln.ui_style: shortcuts building the common element selectors
package ln.ui_style;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.rules.ElementSelector;
import ln.ui_style.styleworld.StyleWorld;

public final class StyleUtil {

    private StyleUtil() {
    }

    /** An element type with the states it must be in. */
    public record ElementWithStates(Identifier elementType, Identifier... states) {
    }

    public static ElementSelector createSimpleElementSelector(StyleWorld styleWorld, Identifier elementType, Identifier... states) {
        return select(styleWorld, null, elementType, new Identifier[0], states);
    }

    public static ElementSelector createTaggedSimpleElementSelector(StyleWorld styleWorld, Identifier elementType, Identifier tag,
            Identifier... states) {
        return select(styleWorld, null, elementType, new Identifier[] {tag}, states);
    }

    /** A child element inside a parent element. */
    public static ElementSelector createParentChildSelector(StyleWorld styleWorld, Identifier parentType, Identifier childType) {
        return createParentChildSelectorWithChildStates(styleWorld, parentType, childType);
    }

    public static ElementSelector createParentChildSelectorWithChildStates(StyleWorld styleWorld, Identifier parentType,
            Identifier childType, Identifier... childStates) {
        return createParentChildSelectorWithChildStates(styleWorld, parentType, new ElementWithStates(childType, childStates));
    }

    /** A chain of elements, each inside the one before, starting in the parent. */
    public static ElementSelector createParentChildSelectorWithChildStates(StyleWorld styleWorld, Identifier parentType,
            ElementWithStates... descendants) {
        ElementSelector selector = createSimpleElementSelector(styleWorld, parentType);
        for (ElementWithStates descendant : descendants) {
            selector = select(styleWorld, selector, descendant.elementType(), new Identifier[0], descendant.states());
        }
        return selector;
    }

    /** A child element inside a parent element in the given states. */
    public static ElementSelector createStatedParentElementSelector(StyleWorld styleWorld, Identifier parentType, Identifier childType,
            Identifier... parentStates) {
        return select(styleWorld, createSimpleElementSelector(styleWorld, parentType, parentStates), childType, new Identifier[0],
                new Identifier[0]);
    }

    /** A child element inside a parent element carrying the given tags. */
    public static ElementSelector createTaggedParentElementSelector(StyleWorld styleWorld, Identifier parentType, Identifier childType,
            Identifier... parentTags) {
        return select(styleWorld, select(styleWorld, null, parentType, parentTags, new Identifier[0]), childType, new Identifier[0],
                new Identifier[0]);
    }

    private static ElementSelector select(StyleWorld styleWorld, ElementSelector parent, Identifier elementType, Identifier[] tags,
            Identifier[] states) {
        return ElementSelector.createBuilder(styleWorld).parent(parent).elementSelectorIdentifier(elementType)
                .tagIdentifiers(tags).statesIdentifiers(states).build();
    }
}
