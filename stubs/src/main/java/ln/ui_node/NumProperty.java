// Stand-in for the maker's UI toolkit ln.ui_node: a number property of a node (sizes, gaps)
package ln.ui_node;

import ln.base_binding.notnull.SimpleNotNullProperty;

/**
 * A never-null number that can also be set from an int or double.
 */
public final class NumProperty extends SimpleNotNullProperty<Double> {

    public NumProperty(double initialValue) {
        super(initialValue);
    }

    public void set(double value) {
        set(Double.valueOf(value));
    }
}
