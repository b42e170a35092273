// Stand-in for Minecraft: a world of block entities.
package net.minecraft.world.level;

import net.minecraft.core.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class Level {
    public final boolean isClientSide;
    protected long gameTime;

    protected Level(boolean isClientSide) { this.isClientSide = isClientSide; }
    /**
     * These give null and false here; Minecraft's Level looks these up in loaded chunks.
     */
    public BlockEntity getBlockEntity(BlockPos pos) { return null; }
    public boolean hasChunkAt(BlockPos pos) { return false; }
    public long getGameTime() { return gameTime; }
    public MinecraftServer getServer() { return null; }
    public RecipeManager getRecipeManager() { return getServer().getRecipeManager(); }
    public RegistryAccess registryAccess() { return RegistryAccess.INSTANCE; }
    public FeatureFlagSet enabledFeatures() { return new FeatureFlagSet(); }
}
