// Stand-in for the maker's style system ln.ui_style: the states and tags an inner rule requires of its element
package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.text.Identifier;
import ln.ui_style.styleworld.StyleWorld;

public record InnerRuleSelector(List<Identifier> tags, List<Identifier> states) {

    public static Builder createBuilder(StyleWorld styleWorld) {
        return new Builder();
    }

    public static final class Builder {

        private final List<Identifier> tags = new ArrayList<>();
        private final List<Identifier> states = new ArrayList<>();

        public Builder tagIdentifiers(Identifier... identifiers) {
            tags.addAll(List.of(identifiers));
            return this;
        }

        public Builder statesIdentifiers(Identifier... identifiers) {
            states.addAll(List.of(identifiers));
            return this;
        }

        public InnerRuleSelector build() {
            return new InnerRuleSelector(List.copyOf(tags), List.copyOf(states));
        }
    }
}
