// Stand-in for the storage mod: a controller's storages and link blocks within its range.
package net.p3pp3rf1y.sophisticatedcore.controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageLinkBlockEntity;

public abstract class ControllerBlockEntityBase extends BlockEntity {
    private static final int RANGE = 15;
    private final List<BlockPos> storagePositions = new ArrayList<>();
    private final Set<BlockPos> linkedBlocks = new LinkedHashSet<>();

    protected ControllerBlockEntityBase(BlockPos pos) {
        super(pos);
    }

    public List<BlockPos> getStoragePositions() {
        return storagePositions;
    }

    public Set<BlockPos> getLinkedBlocks() {
        return linkedBlocks;
    }

    public boolean isWithinRange(BlockPos pos) {
        BlockPos own = getBlockPos();
        return Math.abs(pos.getX() - own.getX()) <= RANGE && Math.abs(pos.getY() - own.getY()) <= RANGE
            && Math.abs(pos.getZ() - own.getZ()) <= RANGE;
    }

    public boolean addStorage(BlockPos pos) {
        if (storagePositions.contains(pos) || !isWithinRange(pos)
                || !(blockEntityAt(pos) instanceof StorageBlockEntity storage)) return false;
        storagePositions.add(pos.immutable());
        storage.setControllerPos(getBlockPos());
        setChanged();
        return true;
    }

    public boolean addLinkedBlock(BlockPos pos) {
        if (linkedBlocks.contains(pos) || !isWithinRange(pos)
                || !(blockEntityAt(pos) instanceof StorageLinkBlockEntity link)) return false;
        linkedBlocks.add(pos.immutable());
        link.setControllerPos(getBlockPos());
        setChanged();
        return true;
    }

    public void removeLinkedBlock(BlockPos pos) {
        if (linkedBlocks.remove(pos) && blockEntityAt(pos) instanceof StorageLinkBlockEntity link) {
            link.setControllerPos(null);
        }
        setChanged();
    }

    private BlockEntity blockEntityAt(BlockPos pos) {
        return getLevel() == null ? null : getLevel().getBlockEntity(pos);
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLongArray("StoragePositions", storagePositions.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putLongArray("LinkedBlocks", linkedBlocks.stream().mapToLong(BlockPos::asLong).toArray());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        read(tag.getLongArray("StoragePositions"), storagePositions);
        read(tag.getLongArray("LinkedBlocks"), linkedBlocks);
    }

    private static void read(long[] packed, Collection<BlockPos> into) {
        into.clear();
        for (long value : packed) into.add(BlockPos.of(value));
    }
}
