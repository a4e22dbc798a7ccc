// Stand-in for the maker's UI toolkit ln.ui_visual: puts visuals into a row or a column
package ln.ui_visual;

import ln.ui_node.styling.TagIdentifiers;
import ln.ui_visual.pane.HorizontalPane;
import ln.ui_visual.pane.VerticalPane;

/**
 * Builds inner (tagged {@code TAG_INNER}) rows and labelled columns of visuals.
 */
public final class VisualUtil {

    private VisualUtil() {
    }

    public static HorizontalPane asInnerRow(Visual... visuals) {
        HorizontalPane row = new HorizontalPane(null);
        row.addTags(TagIdentifiers.TAG_INNER);
        row.addAll(visuals);
        return row;
    }

    /** A labelled column: each visual's label is shown as its caption. */
    public static VerticalPane asInnerColumn(Visual... visuals) {
        VerticalPane column = new VerticalPane(null, true);
        column.addTags(TagIdentifiers.TAG_INNER);
        column.addAll(visuals);
        return column;
    }
}
