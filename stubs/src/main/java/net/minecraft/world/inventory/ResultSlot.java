// Stand-in for Minecraft: the crafting result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) { super(container, slot, x, y); this.craftSlots = craftSlots; }
    @Override public boolean mayPlace(ItemStack stack) { return false; }

    /**
     * Leaves no crafting remainders such as buckets, which Minecraft puts back.
     */
    @Override public void onTake(Player player, ItemStack stack) {
        stack.getItem().onCraftedBy(stack, player.level(), player);
        for (int i = 0; i < craftSlots.getContainerSize(); i++) if (!craftSlots.getItem(i).isEmpty()) craftSlots.removeItem(i, 1);
    }
}
