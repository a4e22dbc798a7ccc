// Stand-in for the maker's style system ln.ui_data: a linear colour gradient with its stops
package ln.ui_data;

import com.calnolio.base.collection.list.IList;

public record ColorGradient(IList<Color> colors, IList<Float> stops, Paint.Direction direction) implements Paint {

    public static ColorGradient valueOf(IList<Color> colors, IList<Float> stops, Paint.Direction direction) {
        return new ColorGradient(colors, stops, direction);
    }
}
