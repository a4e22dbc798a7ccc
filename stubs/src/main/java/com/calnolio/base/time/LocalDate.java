// Stand-in for the maker's library com.calnolio.base: a calendar date
package com.calnolio.base.time;

import java.util.Objects;

/**
 * A date without time, written ISO-8601 ({@code 2024-05-31}).
 */
public final class LocalDate implements Comparable<LocalDate> {

    private final java.time.LocalDate date;

    private LocalDate(java.time.LocalDate date) {
        this.date = date;
    }

    /** Today in the default time zone. */
    public static LocalDate now() {
        return new LocalDate(java.time.LocalDate.now());
    }

    /** Parses an ISO-8601 date such as {@code 2024-05-31}. */
    public static LocalDate parse(String isoDate) {
        return new LocalDate(java.time.LocalDate.parse(isoDate));
    }

    @Override
    public int compareTo(LocalDate other) {
        return date.compareTo(other.date);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LocalDate && ((LocalDate) other).date.equals(date);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(date);
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
