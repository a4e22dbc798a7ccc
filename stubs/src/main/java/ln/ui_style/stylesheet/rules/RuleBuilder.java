// Stand-in for the maker's style system ln.ui_style: fluent builder of an outer rule (element selectors) or an inner rule (states or tags within a parent rule)
package ln.ui_style.stylesheet.rules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;

public final class RuleBuilder {

    private final StyleSheet styleSheet;
    private final String name;
    private final List<ElementSelector> elementSelectors = new ArrayList<>();
    private final Map<Identifier, Object> assignments = new LinkedHashMap<>();
    private InnerRuleSelector innerRuleSelector;
    private OuterRule parentRule;

    public RuleBuilder(StyleSheet styleSheet, String name) {
        this.styleSheet = styleSheet;
        this.name = name;
    }

    public RuleBuilder addElementSelector(ElementSelector selector) {
        elementSelectors.add(selector);
        return this;
    }

    public RuleBuilder setInnerRuleSelector(InnerRuleSelector selector) {
        innerRuleSelector = selector;
        return this;
    }

    public RuleBuilder setStatedInnerRuleSelector(Identifier... states) {
        return setInnerRuleSelector(InnerRuleSelector.createBuilder(styleSheet.getStyleWorld()).statesIdentifiers(states).build());
    }

    public RuleBuilder setTaggedInnerRuleSelector(Identifier... tags) {
        return setInnerRuleSelector(InnerRuleSelector.createBuilder(styleSheet.getStyleWorld()).tagIdentifiers(tags).build());
    }

    public RuleBuilder setTaggedStatedInnerRuleSelector(Identifier tag, Identifier state) {
        return setInnerRuleSelector(InnerRuleSelector.createBuilder(styleSheet.getStyleWorld())
                .tagIdentifiers(tag).statesIdentifiers(state).build());
    }

    public RuleBuilder withParentRule(OuterRule parent) {
        parentRule = parent;
        return this;
    }

    /** Assigns a constant value (colour, background, border, insets, font, ...) to a style property. */
    public RuleBuilder withConstantPropertyAssignStatement(Identifier property, Object value) {
        assignments.put(property, value);
        return this;
    }

    public OuterRule buildOuterRule() {
        return new OuterRule(styleSheet, name, elementSelectors, assignments);
    }

    public InnerRule buildInnerRule() {
        return new InnerRule(name, parentRule, innerRuleSelector, assignments);
    }
}
