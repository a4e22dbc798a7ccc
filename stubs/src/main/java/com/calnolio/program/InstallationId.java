// Stand-in for the maker's library com.calnolio.program: unique id of one installation
package com.calnolio.program;

import java.util.UUID;

/**
 * Identifies one installation of a program.
 */
public final class InstallationId {

    private final UUID id;

    private InstallationId(UUID id) {
        this.id = id;
    }

    /** A new random id. */
    public static InstallationId generate() {
        return new InstallationId(UUID.randomUUID());
    }

    /** The id written by {@link #toString()}; throws an IllegalArgumentException for other text. */
    public static InstallationId of(String text) {
        return new InstallationId(UUID.fromString(text));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof InstallationId && ((InstallationId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
