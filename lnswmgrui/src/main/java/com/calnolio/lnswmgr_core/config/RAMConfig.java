package com.calnolio.lnswmgr_core.config;

import com.calnolio.program.RamSettings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.Files;
import java.nio.file.Path;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The memory of one installed program: the release's defaults (the server configuration) or the user's own
 * minimum and maximum, the maximum in MB or in percent of the physical memory. Custom values live in the
 * program's JDK parameter file (JSON), which the program's start reads.
 */
public final class RAMConfig {

    /** The physical memory of this machine: the largest absolute maximum. */
    public static final PhysicalMemory MAXIMUM_ABSOLUTE_MEMORY_MB = new PhysicalMemory();

    /**
     * The lower bound for every value in MB, minimum and absolute maximum alike.
     */
    private static final int MINIMUM_ABSOLUTE_MB = 128;
    private static final ObjectMapper JSON = new ObjectMapper();

    private final Path parameterFile;
    private final RamSettings ramSettings;
    private boolean usingDefault = true;
    private int minimumMemory;
    private int maximumMemory;
    private Type memoryType = Type.ABSOLUTE;

    /** Reads the custom values from the JDK parameter file, if there is one. */
    public RAMConfig(@NotNull Path parameterFile, @NotNull RamSettings ramSettings) {
        this.parameterFile = parameterFile;
        this.ramSettings = ramSettings;
        if (Files.exists(parameterFile)) {
            try {
                JsonNode root = JSON.readTree(parameterFile.toFile());
                // Any existing file makes the values custom. Missing numbers read as 0, and a
                // missing memoryType makes valueOf throw IllegalArgumentException.
                usingDefault = false;
                minimumMemory = root.path("minimumMemoryMb").asInt();
                maximumMemory = root.path("maximumMemory").asInt();
                memoryType = Type.valueOf(root.path("memoryType").asText());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public boolean isUsingDefault() {
        return usingDefault;
    }

    public boolean isMinCustomizable() {
        return ramSettings.minCustomizable;
    }

    public boolean isMaxCustomizable() {
        return ramSettings.maxCustomizable;
    }

    /** The initial heap in MB; 0 for the JVM default. */
    public int getMinimumMemory() {
        return usingDefault ? ramSettings.defaultMinMb : minimumMemory;
    }

    /** The maximum heap in MB; 0 for the JVM default. */
    public int getAbsoluteMaximumMemory() {
        if (usingDefault) {
            return ramSettings.defaultMaxMb;
        }
        // A relative value is scaled to the physical memory: 25% of 16384 MB gives 4096. The long
        // product avoids int overflow. With the memory unknown (0) the result is 0.
        return memoryType == Type.ABSOLUTE ? maximumMemory
                : (int) ((long) MAXIMUM_ABSOLUTE_MEMORY_MB.megabytes * maximumMemory / 100);
    }

    /** The maximum heap in percent of the physical memory (1..100). */
    public int getRelativeMaximumMemory() {
        if (!usingDefault && memoryType == Type.RELATIVE) {
            return maximumMemory;
        }
        int absolute = getAbsoluteMaximumMemory();
        // An unknown physical memory or a 0 (JVM default) maximum shows as 100%.
        if (!MAXIMUM_ABSOLUTE_MEMORY_MB.isValid() || absolute <= 0) {
            return 100;
        }
        // 4096 of 16384 MB gives 25. The result is clamped, so a tiny maximum shows 1 and one
        // above the physical memory shows 100.
        return (int) Math.max(1, Math.min(100, Math.round(absolute * 100.0 / MAXIMUM_ABSOLUTE_MEMORY_MB.megabytes)));
    }

    /** The maximum in the unit of {@link #getMemoryType()}. */
    public int getValidMaximum() {
        return getMemoryType() == Type.RELATIVE ? getRelativeMaximumMemory() : getAbsoluteMaximumMemory();
    }

    public @NotNull Type getMemoryType() {
        // The release's defaults are always in MB.
        return usingDefault ? Type.ABSOLUTE : memoryType;
    }

    /** Back to the release's defaults. */
    public void useDefault() {
        // The custom values stay in the fields but are no longer reported, and the next write
        // deletes the file.
        usingDefault = true;
    }

    /**
     * Sets the user's values; values that are not customisable keep the release's defaults.
     *
     * @param min minimum in MB
     * @param max maximum in MB or percent, depending on the type
     * @throws RAMConfigException if a value is missing, out of range, or the minimum exceeds the maximum
     */
    public void setCustomMemory(@NotNull Int32 min, @NotNull Int32 max, @NotNull Type type) throws RAMConfigException {
        // A missing value only matters for a customisable field; the other input is ignored.
        if ((isMinCustomizable() && min.isNIL()) || (isMaxCustomizable() && max.isNIL())) {
            throw new RAMConfigException(UIText.DE("Bitte geben Sie den minimalen und den maximalen Arbeitsspeicher an."));
        }
        int minimum = isMinCustomizable() ? min.intValue() : ramSettings.defaultMinMb;
        Type maximumType = isMaxCustomizable() ? type : Type.ABSOLUTE;
        int maximum = isMaxCustomizable() ? max.intValue() : ramSettings.defaultMaxMb;
        // The release's defaults are not range-checked.
        if ((isMinCustomizable() && !isInRange(Type.ABSOLUTE, minimum)) || (isMaxCustomizable() && !isInRange(maximumType, maximum))) {
            throw new RAMConfigException(UIText.DE("Der eingetragene Wert ist ungültig."));
        }
        // Both values are compared in MB: with 8192 MB physical, 50% is 4096, so a minimum of 6000
        // fails. A maximum of 0 MB skips the check.
        long maximumMb = maximumType == Type.ABSOLUTE ? maximum : (long) MAXIMUM_ABSOLUTE_MEMORY_MB.megabytes * maximum / 100;
        if (maximumMb > 0 && minimum > maximumMb) {
            throw new RAMConfigException(UIText.DE("Der minimale Arbeitsspeicher darf den maximalen nicht übersteigen."));
        }
        // The state changes only after every check has passed, so a rejected call leaves the
        // previous values.
        usingDefault = false;
        minimumMemory = minimum;
        maximumMemory = maximum;
        memoryType = maximumType;
    }

    /** Writes the custom values to the JDK parameter file, or removes it when the defaults apply. */
    public void writeRAMSettingsToJDKParameters() throws IOException {
        if (usingDefault) {
            // Without the file the constructor falls back to the defaults.
            Files.deleteIfExists(parameterFile);
            return;
        }
        // The keys must match those the constructor reads.
        JSON.writeValue(parameterFile.toFile(), JSON.createObjectNode().put("minimumMemoryMb", minimumMemory)
                .put("maximumMemory", maximumMemory).put("memoryType", memoryType.name()));
    }

    private static boolean isInRange(Type type, int value) {
        if (type == Type.RELATIVE) {
            return value >= 1 && value <= 100;
        }
        // The upper bound applies only when the physical memory is known.
        return value >= MINIMUM_ABSOLUTE_MB && (!MAXIMUM_ABSOLUTE_MEMORY_MB.isValid() || value <= MAXIMUM_ABSOLUTE_MEMORY_MB.megabytes);
    }

    /** The unit of the maximum. */
    public enum Type {
        /** In MB. */
        ABSOLUTE("MB"),
        /** In percent of the physical memory. */
        RELATIVE("%");

        private final String unit;

        Type(String unit) {
            this.unit = unit;
        }

        public @NotNull Text getText() {
            return Text.valueOf(unit);
        }

        public @NotNull String getUnit() {
            return unit;
        }
    }

    /** The physical memory in MB, as the operating system reports it. */
    public static final class PhysicalMemory {

        private final int megabytes;

        private PhysicalMemory() {
            OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
            // Only the com.sun bean reports the total memory; otherwise 0 marks it unknown.
            megabytes = os instanceof com.sun.management.OperatingSystemMXBean
                    ? (int) (((com.sun.management.OperatingSystemMXBean) os).getTotalMemorySize() / (1024 * 1024)) : 0;
        }

        /** The physical memory in MB; 0 if unknown. */
        public int getPhyiscalMaxRam() {
            return megabytes;
        }

        /** True if the physical memory is known. */
        public boolean isValid() {
            return megabytes > 0;
        }
    }

    /** The values entered are not acceptable; the text says why. */
    public static final class RAMConfigException extends Exception {

        private final UIText uiText;

        public RAMConfigException(@NotNull UIText uiText) {
            // The exception message is the encoded text; getUIText keeps the text itself.
            super(uiText.encode());
            this.uiText = uiText;
        }

        public @NotNull UIText getUIText() {
            return uiText;
        }
    }
}
