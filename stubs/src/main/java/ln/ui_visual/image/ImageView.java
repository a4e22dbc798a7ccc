// Stand-in for the maker's UI toolkit ln.ui_visual: a visual showing a symbol
package ln.ui_visual.image;

import javafx.scene.control.Label;

import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.ui_visual.Visual;

/**
 * Shows a symbol as a 16 pixel glyph.
 */
public final class ImageView extends Visual {

    public ImageView(Identifier id, Symbol symbol) {
        super(createGlyph(symbol), id);
    }

    private static Label createGlyph(Symbol symbol) {
        Label glyph = new Label(switch (symbol) {
            case GEAR_WHITE_16 -> "\u2699";
            case EDIT_16 -> "\u270E";
            case ABORT_16 -> "\u2716";
            case INFORMATION_16 -> "\u2139";
        });
        glyph.setStyle("-fx-font-size: 16px;" + (symbol == Symbol.GEAR_WHITE_16 ? " -fx-text-fill: white;" : ""));
        return glyph;
    }
}
