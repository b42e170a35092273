// Stand-in for the mod loader: one loaded mod, its bus and where its config files live.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public record ModContainer(String modId, IEventBus bus, Path gameDir) {
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(gameDir.resolve("config").resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }
}
