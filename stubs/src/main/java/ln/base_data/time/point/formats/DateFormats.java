// Stand-in for the maker's library ln.base_data: the date formats a format context can use
package ln.base_data.time.point.formats;

/**
 * Date formats.
 */
public enum DateFormats {
    DD_MM_YYYY("dd.MM.yyyy");

    private final String pattern;

    DateFormats(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String toString() {
        return pattern;
    }
}
