// Stand-in for the maker's library com.calnolio.program: a parameter asked for at installation
package com.calnolio.program;

/**
 * A parameter the user enters when installing, e.g. "database" or "port".
 */
public final class InstallationParameter {

    public final String identifier;

    private InstallationParameter(String identifier) {
        this.identifier = identifier;
    }

    public static InstallationParameter of(String identifier) {
        return new InstallationParameter(identifier);
    }

    @Override
    public String toString() {
        return identifier;
    }
}
