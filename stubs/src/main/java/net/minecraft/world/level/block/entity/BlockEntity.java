// Stand-in for Minecraft: a block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class BlockEntity {
    private final BlockPos pos;
    private Level level;
    private boolean removed;

    protected BlockEntity(BlockPos pos) { this.pos = pos.immutable(); }
    public BlockPos getBlockPos() { return pos; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    /**
     * Does nothing here; Minecraft marks the chunk unsaved and updates comparator neighbours.
     */
    public void setChanged() {}
    public void onLoad() {}
    public void setRemoved() { removed = true; }
    public boolean isRemoved() { return removed; }
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {}
    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { loadAdditional(tag, registries); }
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) { CompoundTag tag = new CompoundTag(); saveAdditional(tag, registries); return tag; }
}
