// Stand-in for the maker's style system ln.ui_style: selects elements of one type by tags, private tags and states, optionally inside a parent element
package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.statements.PrivateTag;
import ln.ui_style.styleworld.ElementType;
import ln.ui_style.styleworld.StyleWorld;

public record ElementSelector(ElementSelector parent, ElementType elementType, List<Identifier> tags,
        List<PrivateTag.EncapsulatedTag> privateTags, List<Identifier> states) {

    public static Builder createBuilder(StyleWorld styleWorld) {
        return new Builder(styleWorld);
    }

    public static final class Builder {

        private final StyleWorld styleWorld;
        private ElementSelector parent;
        private ElementType elementType;
        private final List<Identifier> tags = new ArrayList<>();
        private final List<PrivateTag.EncapsulatedTag> privateTags = new ArrayList<>();
        private final List<Identifier> states = new ArrayList<>();

        private Builder(StyleWorld styleWorld) {
            this.styleWorld = styleWorld;
        }

        /** The element that must enclose the selected one. */
        public Builder parent(ElementSelector selector) {
            parent = selector;
            return this;
        }

        public Builder elementSelectorIdentifier(Identifier elementTypeIdentifier) {
            elementType = styleWorld.getElementType(elementTypeIdentifier);
            return this;
        }

        public Builder tagIdentifiers(Identifier... identifiers) {
            tags.addAll(List.of(identifiers));
            return this;
        }

        public Builder privateTags(PrivateTag.EncapsulatedTag... encapsulatedTags) {
            privateTags.addAll(List.of(encapsulatedTags));
            return this;
        }

        public Builder statesIdentifiers(Identifier... identifiers) {
            states.addAll(List.of(identifiers));
            return this;
        }

        public ElementSelector build() {
            return new ElementSelector(parent, elementType, List.copyOf(tags), List.copyOf(privateTags), List.copyOf(states));
        }
    }
}
