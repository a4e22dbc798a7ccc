/*
 * Tests RAMConfig against a parameter file in a temporary folder. It checks the accepted ranges
 * for absolute and percentage maxima, the German text of each refusal, and the release defaults of
 * 64 and 512. It also checks that saved custom values are read back by a new instance, and that
 * saving the default deletes the file.
 */
package com.calnolio.lnswmgr_core.config;

import static com.calnolio.lnswmgr_core.config.RAMConfig.Type.ABSOLUTE;
import static com.calnolio.lnswmgr_core.config.RAMConfig.Type.RELATIVE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.lnswmgr_core.config.RAMConfig.RAMConfigException;
import com.calnolio.program.RamSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import ln.base_data.num.Int32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The memory settings of the memory dialog: ranges, the release defaults and the JDK parameter file. */
class RAMConfigTest {

    /**
     * The top of the absolute range: the tests accept exactly this value and refuse one more.
     */
    private static final int PHYSICAL = RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.getPhyiscalMaxRam();

    @TempDir
    Path folder;

    /**
     * Each call makes a new instance on the same file, so a later call sees what an earlier one
     * saved; the release defaults here are a minimum of 64 and a maximum of 512.
     */
    private RAMConfig config(boolean minCustomizable) {
        return new RAMConfig(folder.resolve("jdk-parameters.json"), RamSettings.of(minCustomizable, true, 64, 512));
    }

    /**
     * A refusal must throw with exactly this display text and leave the config on its default, so
     * no part of the refused values remains.
     */
    private void assertRefused(String message, int min, Int32 max, RAMConfig.Type type) {
        RAMConfig config = config(true);
        RAMConfigException refused = assertThrows(RAMConfigException.class,
                () -> config.setCustomMemory(Int32.valueOf(min), max, type));
        assertEquals(message, refused.getUIText().toDisplayString());
        assertTrue(config.isUsingDefault());
    }

    @Test
    void absoluteValuesRangeFrom128MbToThePhysicalMemory() throws Exception {
        assertTrue(RAMConfig.MAXIMUM_ABSOLUTE_MEMORY_MB.isValid());
        // 127 and PHYSICAL + 1 lie one step outside each end of the absolute range.
        assertRefused("Der eingetragene Wert ist ungültig.", 127, Int32.valueOf(512), ABSOLUTE);
        assertRefused("Der eingetragene Wert ist ungültig.", 128, Int32.valueOf(PHYSICAL + 1), ABSOLUTE);
        RAMConfig config = config(true);
        config.setCustomMemory(Int32.valueOf(128), Int32.valueOf(PHYSICAL), ABSOLUTE);
        assertEquals(128, config.getMinimumMemory());
        assertEquals(PHYSICAL, config.getAbsoluteMaximumMemory());
    }

    @Test
    void percentRangesFrom1To100() throws Exception {
        // 0 and 101 lie just outside the allowed 1 to 100 percent.
        assertRefused("Der eingetragene Wert ist ungültig.", 128, Int32.valueOf(0), RELATIVE);
        assertRefused("Der eingetragene Wert ist ungültig.", 128, Int32.valueOf(101), RELATIVE);
        for (int percent : new int[] {1, 100}) {
            RAMConfig config = config(false);
            // With a minimum that is not customizable, NIL is accepted for the minimum in relative
            // mode.
            config.setCustomMemory(Int32.NIL, Int32.valueOf(percent), RELATIVE);
            assertEquals(percent, config.getRelativeMaximumMemory());
            assertEquals(RELATIVE, config.getMemoryType());
        }
    }

    @Test
    void missingValuesAndAMinimumAboveTheMaximumAreRefused() {
        // With a customizable minimum both values are needed, so a NIL maximum is refused; 1024
        // over 512 breaks the rule that the minimum may not exceed the maximum.
        assertRefused("Bitte geben Sie den minimalen und den maximalen Arbeitsspeicher an.", 256, Int32.NIL, ABSOLUTE);
        assertRefused("Der minimale Arbeitsspeicher darf den maximalen nicht übersteigen.", 1024, Int32.valueOf(512), ABSOLUTE);
    }

    @Test
    void aMinimumThatIsNotCustomizableKeepsTheReleaseDefault() throws Exception {
        RAMConfig config = config(false);
        // Not refused although 4096 exceeds 1024: the given minimum is dropped, the release
        // minimum 64 stays, and the maximum 1024 is taken.
        config.setCustomMemory(Int32.valueOf(4096), Int32.valueOf(1024), ABSOLUTE);
        assertEquals(64, config.getMinimumMemory());
        assertEquals(1024, config.getValidMaximum());
    }

    @Test
    void customValuesAreSavedAndTheServerConfigurationRemovesTheFile() throws Exception {
        RAMConfig config = config(false);
        config.setCustomMemory(Int32.NIL, Int32.valueOf(50), RELATIVE);
        config.writeRAMSettingsToJDKParameters();
        RAMConfig read = config(false);
        assertFalse(read.isUsingDefault());
        assertEquals(50, read.getValidMaximum());
        assertEquals(RELATIVE, read.getMemoryType());

        // Returning to the default and saving deletes the file, so new instances fall back to the
        // release maximum of 512.
        read.useDefault();
        read.writeRAMSettingsToJDKParameters();
        assertFalse(Files.exists(folder.resolve("jdk-parameters.json")));
        assertTrue(config(false).isUsingDefault());
        assertEquals(512, config(false).getValidMaximum());
    }
}
