// Stand-in for Forge's ModLoadingContext: loads a registered config from the game folder's config
// directory.
package net.minecraftforge.fml;

import java.nio.file.Path;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    /**
     * The config directory, set by the host; while it is unset a registered config keeps its
     * defaults.
     */
    public static Path configDir;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        if (configDir != null) {
            // Loads now; Forge loads configs later.
            spec.load(configDir.resolve(fileName));
        }
    }
}
