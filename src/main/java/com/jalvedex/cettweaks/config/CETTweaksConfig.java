package com.jalvedex.cettweaks.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Common configuration for CET Tweaks.
 */
public final class CETTweaksConfig {

    /**
     * Builder used to define the config spec.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Final config specification.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Maximum block-to-block distance allowed for an energy transmitter link.
     *
     * <p>Use {@code -1} for unlimited/original behavior.</p>
     */
    public static final ForgeConfigSpec.IntValue MAX_ENERGY_RANGE;

    /**
     * Maximum block-to-block distance used to form item transmitter distance clusters.
     *
     * <p>Use {@code -1} for unlimited/original behavior.</p>
     */
    public static final ForgeConfigSpec.IntValue MAX_ITEM_RANGE;

    /**
     * Maximum block-to-block distance used to form fluid transmitter distance clusters.
     *
     * <p>Use {@code -1} for unlimited/original behavior.</p>
     */
    public static final ForgeConfigSpec.IntValue MAX_FLUID_RANGE;

    /**
     * When true, item transmitters cannot share networks between world space and VS ship space.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ITEM_WORLD_SHIP_BLOCK;

    /**
     * When true, fluid transmitters cannot share networks between world space and VS ship space.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FLUID_WORLD_SHIP_BLOCK;

    /**
     * When true, energy transmitters cannot connect between world space and VS ship space.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_ENERGY_WORLD_SHIP_BLOCK;

    static {
        // Values pushed here nest under the range_caps section in the TOML file, so keys must stay
        // between this push and the matching pop.
        BUILDER.push("range_caps");

        BUILDER.comment(
                "Maximum block-to-block link distance allowed between Energy Transmitters.",
                "Set to -1 for unlimited/original behavior."
        );
        // The lower bound of -1 is the only accepted value below zero and stands for unlimited;
        // zero is a legal finite cap.
        MAX_ENERGY_RANGE = BUILDER.defineInRange("maxEnergyRange", -1, -1, 100_000);

        // Clustering is transitive, so the effective span of a chain can far exceed this value:
        // three transmitters spaced 40 apart with a cap of 50 share one cluster across 80 blocks.
        BUILDER.comment(
                "Maximum block-to-block link distance used to form Item Transmitter distance clusters.",
                "Transmitters are connected as a graph: if A is within range of B, and B is within range of C,",
                "then A/B/C share the same cluster even if A and C are farther apart than the range.",
                "Set to -1 for unlimited/original behavior."
        );
        MAX_ITEM_RANGE = BUILDER.defineInRange("maxItemRange", -1, -1, 100_000);

        BUILDER.comment(
                "Maximum block-to-block link distance used to form Fluid Transmitter distance clusters.",
                "Transmitters are connected as a graph: if A is within range of B, and B is within range of C,",
                "then A/B/C share the same cluster even if A and C are farther apart than the range.",
                "Set to -1 for unlimited/original behavior."
        );
        MAX_FLUID_RANGE = BUILDER.defineInRange("maxFluidRange", -1, -1, 100_000);

        // Every push needs a pop before the next section, or later keys would nest under
        // range_caps.
        BUILDER.pop();

        // World-ship flags default to true, so networks split between world and ship space unless
        // a player opts out.
        BUILDER.push("world_ship_gating");

        ENABLE_ITEM_WORLD_SHIP_BLOCK = BUILDER
                .comment("If true, item transmitters will not share networks between the world and VS ships.")
                .define("enableItemWorldShipBlock", true);

        ENABLE_FLUID_WORLD_SHIP_BLOCK = BUILDER
                .comment("If true, fluid transmitters will not share networks between the world and VS ships.")
                .define("enableFluidWorldShipBlock", true);

        ENABLE_ENERGY_WORLD_SHIP_BLOCK = BUILDER
                .comment("If true, energy transmitters will not connect between the world and VS ships.")
                .define("enableEnergyWorldShipBlock", true);

        BUILDER.pop();

        // SPEC must be built after every define call; values defined later would not be part of
        // the spec.
        SPEC = BUILDER.build();
    }

    /**
     * Prevents instantiation.
     */
    private CETTweaksConfig() {
    }
}
