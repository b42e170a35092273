// Stand-in for the storage mod: a row of item slots that stacks up to each item's max size.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InventoryHandler implements IItemHandlerModifiable {
    private final ItemStack[] stacks;

    public InventoryHandler(int slots) {
        stacks = new ItemStack[slots];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }

    @Override
    public int getSlotLimit(int slot) {
        // Fixed at 64 here and capped by the item's max stack size, while the storage mod's
        // handler raises limits with stack upgrades.
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack held = stacks[slot];
        if (stack.isEmpty() || !isItemValid(slot, stack)
                || !held.isEmpty() && !ItemStack.isSameItemSameComponents(held, stack)) return stack;
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - held.getCount());
        if (moved <= 0) return stack;
        if (!simulate) stacks[slot] = stack.copyWithCount(held.getCount() + moved);
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack held = stacks[slot];
        int taken = Math.min(amount, Math.min(held.getCount(), held.getMaxStackSize()));
        if (held.isEmpty() || taken <= 0) return ItemStack.EMPTY;
        if (!simulate) stacks[slot] = taken == held.getCount() ? ItemStack.EMPTY : held.copyWithCount(held.getCount() - taken);
        return held.copyWithCount(taken);
    }
}
