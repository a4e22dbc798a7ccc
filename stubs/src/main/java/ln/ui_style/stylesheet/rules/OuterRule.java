// Stand-in for the maker's style system ln.ui_style: a rule matched by element selectors, with its property assignments and inner rules
package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.statements.StyleSheetStatement;

public final class OuterRule implements StyleSheetStatement {

    private final StyleSheet styleSheet;
    private final String name;
    private final List<ElementSelector> elementSelectors;
    private final Map<Identifier, Object> propertyAssignments;
    private final List<InnerRule> innerRules = new ArrayList<>();

    OuterRule(StyleSheet styleSheet, String name, List<ElementSelector> elementSelectors, Map<Identifier, Object> propertyAssignments) {
        this.styleSheet = styleSheet;
        this.name = name;
        this.elementSelectors = List.copyOf(elementSelectors);
        this.propertyAssignments = Map.copyOf(propertyAssignments);
    }

    public void addRuleStatement(InnerRule rule) {
        innerRules.add(rule);
    }
}
