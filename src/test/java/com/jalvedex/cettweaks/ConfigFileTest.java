/*
 * Checks that constructing the mod reads the common config file from the config folder. A valid
 * value in the file reaches the config. An out-of-range one is replaced with -1. The file is
 * expected to be written back with the corrected value and with the keys it lacked filled in, such
 * as enableEnergyWorldShipBlock.
 */
package com.jalvedex.cettweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.cettweaks.config.CETTweaksConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest extends TransmitterTest {
    @Test
    void fileValuesReachTheConfigAndOutOfRangeOnesFallBack(@TempDir Path gameDir) throws IOException {
        Path file = gameDir.resolve("config/cet_tweaks-common.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "[range_caps]\nmaxEnergyRange = 24\nmaxItemRange = -7\n");

        // Points the loading context at the temp folder before the constructor runs. The finally
        // clears it, so later tests don't load this file.
        ModLoadingContext.configDir = file.getParent();
        try {
            new CETTweaks();
        } finally {
            ModLoadingContext.configDir = null;
        }

        assertEquals(24, CETTweaksConfig.MAX_ENERGY_RANGE.get());
        // -7 is below the allowed range, so the test expects the no-cap default of -1 in its
        // place.
        assertEquals(-1, CETTweaksConfig.MAX_ITEM_RANGE.get());
        String written = Files.readString(file);
        assertTrue(written.contains("maxItemRange = -1") && written.contains("enableEnergyWorldShipBlock = true"), written);
    }
}
