/*
 * Derives the password a transmitter actually matches on by appending a world or ship tag to its
 * stored password, so two transmitters with the same stored password match only when both are on a
 * ship or both are in the world. A block entity is recognised by exact runtime class name against
 * the three transmitter constants, and each type is gated by its own config flag. Any other block
 * entity keeps its password unchanged.
 */
package com.jalvedex.cettweaks.util;

import com.jalvedex.cettweaks.config.CETTweaksConfig;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class ContextPasswordHelper {
    public static final String ENERGY_BE = "com.forsteri.createendertransmission.blocks.energyTransmitter.EnergyTransmitterBlockEntity";
    public static final String ITEM_BE = "com.forsteri.createendertransmission.blocks.itemTransmitter.ItemTransmitterBlockEntity";
    public static final String FLUID_BE = "com.forsteri.createendertransmission.blocks.fluidTrasmitter.FluidTransmitterBlockEntity";

    private static final String WORLD_SUFFIX = "|cet_tweaks:world";
    private static final String SHIP_SUFFIX = "|cet_tweaks:ship";

    private ContextPasswordHelper() {}

    /**
     * The comparison is on the exact class name, so subclasses of these transmitters are not
     * recognised and return false.
     */
    public static boolean shouldApply(BlockEntity be) {
        if (be == null) return false;

        String className = be.getClass().getName();

        if (ENERGY_BE.equals(className)) {
            return CETTweaksConfig.ENABLE_ENERGY_WORLD_SHIP_BLOCK.get();
        }

        if (ITEM_BE.equals(className)) {
            return CETTweaksConfig.ENABLE_ITEM_WORLD_SHIP_BLOCK.get();
        }

        if (FLUID_BE.equals(className)) {
            return CETTweaksConfig.ENABLE_FLUID_WORLD_SHIP_BLOCK.get();
        }

        return false;
    }

    public static String getEffectivePassword(BlockEntity be, String basePassword) {
        // Normalising null here keeps the concatenation below from producing a "null|..."
        // password.
        if (basePassword == null) basePassword = "";
        if (be == null || !shouldApply(be)) {
            return basePassword;
        }

        Level level = be.m_58904_();
        // Without a level the ship lookup cannot run, so the stored password is returned without a
        // tag.
        if (level == null) {
            return basePassword;
        }

        boolean onShip = ShipContextHelper.isOnShip(level, be.m_58899_());
        return basePassword + (onShip ? SHIP_SUFFIX : WORLD_SUFFIX);
    }

    public static String getEffectivePassword(BlockEntity be) {
        return getEffectivePassword(be, be != null ? be.getPersistentData().m_128461_("password") : "");
    }
}
