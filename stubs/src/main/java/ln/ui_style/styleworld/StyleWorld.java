// Stand-in for the maker's style system ln.ui_style: the registry of element types that style sheets and rules refer to
package ln.ui_style.styleworld;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_style.stylesheet.rules.RuleBuilder;

public final class StyleWorld {

    private final Map<Identifier, ElementType> elementTypes = new ConcurrentHashMap<>();

    /** The element type of this identifier; the same object for the same identifier. */
    public ElementType getElementType(Identifier identifier) {
        return elementTypes.computeIfAbsent(identifier, ElementType::new);
    }

    public RuleBuilder newRuleBuilder(StyleSheet styleSheet, String ruleName) {
        return new RuleBuilder(styleSheet, ruleName);
    }
}
