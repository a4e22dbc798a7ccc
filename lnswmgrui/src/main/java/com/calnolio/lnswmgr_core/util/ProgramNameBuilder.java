package com.calnolio.lnswmgr_core.util;

import com.calnolio.lnswmgr_core.config.OrderOfInstalledPrograms;

import java.net.URL;
import java.util.stream.Stream;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Proposes names for new installations.
 */
public final class ProgramNameBuilder {

    private ProgramNameBuilder() {
    }

    /**
     * A name no installed program uses (regardless of case): the base name (e.g. the database), else the
     * program name, else the program id, with the suffix; " (2)", " (3)", ... appended while it is in use.
     *
     * @param ignoreName a name that counts as free (the program's own name when renaming), or NIL
     * @param serverUrl  the store of the program; not part of the name
     */
    public static @NotNull Name buildUniqueName(@NotNull Name ignoreName, @NotNull String programName,
                                                @NotNull OrderOfInstalledPrograms order, @NotNull String programId,
                                                @NotNull String suffix, @NotNull String baseName, @NotNull URL serverUrl) {
        // Blank candidates are skipped; if all three are blank, the base is the suffix alone.
        String base = Stream.of(baseName, programName, programId).filter(s -> !s.isBlank()).findFirst().orElse("")
                + suffix;
        Name name = Name.safeValueOf(base);
        // With base "Db", where "Db" and "Db (2)" are taken, the result is "Db (3)". The loop
        // stops early once the name equals ignoreName, ignoring case.
        for (int i = 2; !order.isNameAvailable(name) && !name.stringValue().equalsIgnoreCase(ignoreName.stringValue()); i++) {
            name = Name.safeValueOf(base + " (" + i + ")");
        }
        return name;
    }
}
