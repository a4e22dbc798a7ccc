// Stand-in for the maker's style system ln.ui_style: a rule inside an outer rule, applying while the element has the selector's states or tags
package ln.ui_style.stylesheet.rules;

import java.util.Map;

import ln.base_data.text.Identifier;

public final class InnerRule {

    private final String name;
    private final OuterRule parentRule;
    private final InnerRuleSelector selector;
    private final Map<Identifier, Object> propertyAssignments;

    InnerRule(String name, OuterRule parentRule, InnerRuleSelector selector, Map<Identifier, Object> propertyAssignments) {
        this.name = name;
        this.parentRule = parentRule;
        this.selector = selector;
        this.propertyAssignments = Map.copyOf(propertyAssignments);
    }
}
