/*
 * Wraps one storage controller so callers can read its combined contents, insert stacks, and pull
 * an item from several slots. snapshot copies every non-empty slot and merges the copies by item
 * and components. Its counts can go out of date once insert or extract changes the controller.
 */
package dev.lanlalia.neoforge;

import dev.lanlalia.common.TerminalView;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;

/** Item access to the storages of one storage controller. */
final class ControllerNetwork {
    private final ControllerBlockEntity controller;

    ControllerNetwork(ControllerBlockEntity controller) {
        this.controller = controller;
    }

    List<TerminalView.Entry<ItemStack>> snapshot() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < controller.getSlots(); slot++) {
            ItemStack stack = controller.getStackInSlot(slot);
            // Copying keeps the aggregated values separate from the live slot stacks.
            if (!stack.isEmpty()) stacks.add(stack.copy());
        }
        return TerminalView.aggregate(stacks,
            stack -> new Key(stack.copyWithCount(1)),
            ItemStack::getCount,
            stack -> new TerminalView.Entry<>(stack.copyWithCount(1), stack.getCount(),
                stack.getHoverName().getString(),
                BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                stack.getTags().map(tag -> tag.location().toString()).toList()));
    }

    ItemStack insert(ItemStack stack) {
        // Passes a copy so the caller's stack is left unchanged; the returned stack is whatever
        // the controller did not accept.
        return controller.insertItem(stack.copy(), false);
    }

    ItemStack extract(ItemStack identity, int amount) {
        ItemStack result = ItemStack.EMPTY;
        // Walks the slots in order and takes up to the remaining amount from each matching slot,
        // adding to the first extracted stack. Asking for 64 from slots holding 40 and 30 takes 40
        // and then 24, and the loop stops once the amount reaches zero.
        for (int slot = 0; slot < controller.getSlots() && amount > 0; slot++) {
            if (!ItemStack.isSameItemSameComponents(identity, controller.getStackInSlot(slot))) {
                continue;
            }
            ItemStack extracted = controller.extractItem(slot, amount, false);
            if (extracted.isEmpty()) {
                continue;
            }
            if (result.isEmpty()) {
                result = extracted;
            } else {
                result.grow(extracted.getCount());
            }
            amount -= extracted.getCount();
        }
        return result;
    }

    int inventories() {
        return controller.getStoragePositions().size();
    }

    /**
     * Gives stacks equality on item and components, ignoring count, so they can key the
     * aggregation map.
     */
    private record Key(ItemStack stack) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && ItemStack.isSameItemSameComponents(this.stack, key.stack);
        }

        @Override
        public int hashCode() {
            return ItemStack.hashItemAndComponents(this.stack);
        }
    }
}
