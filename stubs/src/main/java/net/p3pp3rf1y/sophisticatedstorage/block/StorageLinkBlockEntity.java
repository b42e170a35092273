// Stand-in for the storage mod: a link block that joins a controller.
package net.p3pp3rf1y.sophisticatedstorage.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class StorageLinkBlockEntity extends BlockEntity {
    private BlockPos controllerPos;

    public StorageLinkBlockEntity(BlockPos pos) {
        super(pos);
    }

    public Optional<BlockPos> getControllerPos() {
        return Optional.ofNullable(controllerPos);
    }

    public void setControllerPos(BlockPos controllerPos) {
        this.controllerPos = controllerPos;
    }
}
