// Stand-in for the maker's style system ln.ui_style: a style sheet, the ordered statements (private tags and rules) of one style world
package ln.ui_style.stylesheet;

import java.util.ArrayList;
import java.util.List;

import ln.ui_style.stylesheet.rules.OuterRule;
import ln.ui_style.stylesheet.statements.StyleSheetStatement;
import ln.ui_style.styleworld.StyleWorld;

public class StyleSheet {

    private final StyleWorld styleWorld;
    private final List<StyleSheetStatement> statements = new ArrayList<>();

    public StyleSheet(StyleWorld styleWorld) {
        this.styleWorld = styleWorld;
    }

    public StyleWorld getStyleWorld() {
        return styleWorld;
    }

    /** Appends a private tag or a rule to this sheet. */
    public void addStyleSheetStatement(StyleSheetStatement statement) {
        statements.add(statement);
    }

    /** Appends a rule to this sheet. */
    public void addStatement(OuterRule rule) {
        addStyleSheetStatement(rule);
    }

    /** The statements in the order they were added. */
    public List<StyleSheetStatement> getStatements() {
        return List.copyOf(statements);
    }
}
