// Stand-in for the maker's style system ln.ui_style: a top-level statement of a style sheet
package ln.ui_style.stylesheet.statements;

public interface StyleSheetStatement {
}
