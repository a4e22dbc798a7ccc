// Stand-in for the maker's style system ln.ui_data: one fill of a background, its paint, corner radii and insets
package ln.ui_data;

import ln.ui_data.geom.Padding;

public record BackgroundFill(Paint paint, CornerRadii radii, Padding insets) {

    public static BackgroundFill valueOf(Paint paint) {
        return new BackgroundFill(paint, CornerRadii.NONE, Padding.NONE);
    }

    public static BackgroundFill valueOf(Color color, CornerRadii radii, Padding insets) {
        return new BackgroundFill(color, radii, insets);
    }
}
