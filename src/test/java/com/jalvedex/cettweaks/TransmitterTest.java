/*
 * Shared base for the transmitter tests, which place block entities through place and change
 * config values. They rely on this class to undo those changes between tests.
 */
package com.jalvedex.cettweaks;

import com.jalvedex.cettweaks.config.CETTweaksConfig;

import host.Server;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.ForgeConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the mod once, gives each test a new level, and puts the config back to its defaults.
 */
abstract class TransmitterTest {
    /**
     * An instance field, so JUnit's default per-method lifecycle gives each test its own level.
     */
    final ServerLevel level = new ServerLevel();

    @BeforeAll
    static void startMod() {
        new CETTweaks();
    }

    @AfterEach
    void restoreConfig() {
        for (ForgeConfigSpec.IntValue range : new ForgeConfigSpec.IntValue[] {
                CETTweaksConfig.MAX_ENERGY_RANGE, CETTweaksConfig.MAX_ITEM_RANGE, CETTweaksConfig.MAX_FLUID_RANGE}) {
            // -1 is the no-cap value every test starts from. A cap set by one test would otherwise
            // carry into the next.
            range.set(-1);
        }
        CETTweaksConfig.ENABLE_ENERGY_WORLD_SHIP_BLOCK.set(true);
    }

    <T extends BlockEntity> T place(String kind, int x, int channel, String password) {
        // Every placement sits at y = 64, z = 0, so the x passed is the distance along one line.
        // The returned type follows the kind; for example, "fluid" gives a
        // FluidTransmitterBlockEntity.
        return Server.place(level, kind, new BlockPos(x, 64, 0), channel, password);
    }
}
