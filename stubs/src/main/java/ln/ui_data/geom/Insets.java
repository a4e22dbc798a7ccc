// Stand-in for the maker's style system ln.ui_data: the four side distances shared by padding, margin and border insets
package ln.ui_data.geom;

import java.util.Objects;

public abstract class Insets {

    public final int top;
    public final int right;
    public final int bottom;
    public final int left;

    Insets(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && ((Insets) other).top == top
                && ((Insets) other).right == right && ((Insets) other).bottom == bottom && ((Insets) other).left == left;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), top, right, bottom, left);
    }
}
