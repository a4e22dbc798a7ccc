// Stand-in for the maker's UI toolkit ln.ui_visual: a read-only list of visuals
package ln.ui_visual;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * An unmodifiable snapshot of visuals.
 */
public final class VisualList extends AbstractList<Visual> {

    private final List<Visual> visuals;

    public VisualList(List<? extends Visual> visuals) {
        this.visuals = List.copyOf(visuals);
    }

    @Override
    public Visual get(int index) {
        return visuals.get(index);
    }

    @Override
    public int size() {
        return visuals.size();
    }

    public VisualList filter(Predicate<? super Visual> predicate) {
        return new VisualList(visuals.stream().filter(predicate).collect(Collectors.toList()));
    }

    /** The first visual; null if the list is empty. */
    public Visual first() {
        return visuals.isEmpty() ? null : visuals.get(0);
    }
}
