// Stand-in for the maker's library ln.base_data: range constraint for integer values
package ln.base_data.constraints;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;

/**
 * Allows the {@link Int32} values between a minimum and a maximum, each inclusive or exclusive.
 * NIL passes unchanged.
 */
public final class MinMaxDataConstraint implements DataConstraint<Int32> {

    private final Int32 min;
    private final boolean minInclusive;
    private final Int32 max;
    private final boolean maxInclusive;

    public MinMaxDataConstraint(Int32 min, boolean minInclusive, Int32 max, boolean maxInclusive) {
        this.min = min;
        this.minInclusive = minInclusive;
        this.max = max;
        this.maxInclusive = maxInclusive;
    }

    @Override
    public Int32 accept(Int32 value) {
        if (value.isNIL()) {
            return value;
        }
        int toMin = value.compareTo(min);
        int toMax = value.compareTo(max);
        boolean aboveMin = minInclusive ? toMin >= 0 : toMin > 0;
        boolean belowMax = maxInclusive ? toMax <= 0 : toMax < 0;
        return aboveMin && belowMax ? value : Int32.NIL;
    }

    @Override
    public UIText getDescription() {
        return UIText.textDE("Wert im Bereich %1").param("%1", encode()).build();
    }

    @Override
    public String encode() {
        return (minInclusive ? "[" : "(") + min.encode() + ".." + max.encode() + (maxInclusive ? "]" : ")");
    }

    @Override
    public Text getConstraintNotation(DataType<Int32> dataType, DataFormatContext dataFormatContext) {
        return Text.valueOf(encode());
    }
}
