// Stand-in for the storage mod: a storage block with slots, upgrades and a controller.
package net.p3pp3rf1y.sophisticatedstorage.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.p3pp3rf1y.sophisticatedcore.inventory.StorageWrapper;

public class StorageBlockEntity extends BlockEntity {
    private final StorageWrapper storageWrapper;
    private BlockPos controllerPos;
    private Component customName;

    public StorageBlockEntity(BlockPos pos, int slots) {
        super(pos);
        storageWrapper = new StorageWrapper(slots);
    }

    public StorageWrapper getStorageWrapper() {
        return storageWrapper;
    }

    public Optional<BlockPos> getControllerPos() {
        return Optional.ofNullable(controllerPos);
    }

    public void setControllerPos(BlockPos controllerPos) {
        this.controllerPos = controllerPos;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public Component getMenuDisplayName() {
        // Fixed text here that ignores customName, which the storage mod would show.
        return Component.literal("Storage");
    }

    /**
     * Empty here, while the storage mod ticks its upgrades in it.
     */
    public static void serverTick(Level level, BlockPos pos, StorageBlockEntity storage) {
    }
}
