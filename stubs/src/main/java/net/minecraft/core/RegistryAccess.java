// Stand-in for Minecraft: the game registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess INSTANCE = new RegistryAccess() {};
}
