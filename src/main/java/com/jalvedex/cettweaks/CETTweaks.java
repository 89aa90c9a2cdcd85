package com.jalvedex.cettweaks;

import com.jalvedex.cettweaks.config.CETTweaksConfig;
import com.jalvedex.cettweaks.util.TransmitterRegistry;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

/**
 * Main entry point for CET Tweaks.
 *
 * <p>Registers the common config and hooks {@link TransmitterRegistry} into the
 * Forge event bus. Energy transmitter link gating is handled by a pseudo-mixin
 * against CET's energy transmitter implementation.</p>
 */
@Mod(CETTweaks.MOD_ID)
public class CETTweaks {

    /**
     * Mod identifier.
     */
    public static final String MOD_ID = "cet_tweaks";

    /**
     * Initializes the mod, registers config, and hooks event runtime helpers.
     */
    public CETTweaks() {
        // The file name fixes where Forge writes the common config; renaming it leaves existing
        // settings behind in the old file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CETTweaksConfig.SPEC, "cet_tweaks-common.toml");
        // Registering the class rather than an instance means only static handlers on
        // TransmitterRegistry receive events.
        MinecraftForge.EVENT_BUS.register(TransmitterRegistry.class);
    }
}
