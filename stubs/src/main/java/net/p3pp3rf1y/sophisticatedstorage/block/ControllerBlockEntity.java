// Stand-in for the storage mod: the controller as one item network over its loaded storages.
package net.p3pp3rf1y.sophisticatedstorage.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedcore.controller.ControllerBlockEntityBase;

public class ControllerBlockEntity extends ControllerBlockEntityBase {
    public ControllerBlockEntity(BlockPos pos) {
        super(pos);
    }

    private List<IItemHandler> handlers() {
        List<IItemHandler> handlers = new ArrayList<>();
        Level level = getLevel();
        for (BlockPos pos : getStoragePositions()) {
            if (level != null && level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof StorageBlockEntity storage) {
                handlers.add(storage.getStorageWrapper().getInventoryHandler());
            }
        }
        return handlers;
    }

    public int getSlots() {
        return handlers().stream().mapToInt(IItemHandler::getSlots).sum();
    }

    public ItemStack getStackInSlot(int slot) {
        for (IItemHandler handler : handlers()) {
            if (slot >= 0 && slot < handler.getSlots()) return handler.getStackInSlot(slot);
            slot -= handler.getSlots();
        }
        return ItemStack.EMPTY;
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        for (IItemHandler handler : handlers()) {
            if (slot >= 0 && slot < handler.getSlots()) return handler.extractItem(slot, amount, simulate);
            slot -= handler.getSlots();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Takes no target slot here, and storage filters and memorized items play no part, unlike the
     * storage mod's controller.
     */
    public ItemStack insertItem(ItemStack stack, boolean simulate) {
        ItemStack rest = stack.copy();
        List<IItemHandler> handlers = handlers();
        // First into matching stacks, then into empty slots.
        for (int pass = 0; pass < 2; pass++) {
            for (IItemHandler handler : handlers) {
                for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) {
                    if (handler.getStackInSlot(slot).isEmpty() == (pass == 1)) rest = handler.insertItem(slot, rest, simulate);
                }
            }
        }
        return rest;
    }
}
