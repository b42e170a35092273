// Stand-in for Minecraft: a registry key.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(String path) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace(path));
    }
}
