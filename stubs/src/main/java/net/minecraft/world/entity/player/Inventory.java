// Stand-in for Minecraft: a player's 36 slots, 0-8 the hotbar.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;
    public int selected;
    private final ItemStack[] items = new ItemStack[36];

    public Inventory(Player player) { this.player = player; Arrays.fill(items, ItemStack.EMPTY); }
    public ItemStack getSelected() { return items[selected]; }
    /**
     * Minecraft's inventory also counts armour and offhand slots, 41 in all.
     */
    @Override public int getContainerSize() { return 36; }
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    @Override public ItemStack removeItem(int slot, int amount) { return items[slot].split(amount); }

    public boolean add(ItemStack stack) {
        int limit = Math.min(getMaxStackSize(), stack.getMaxStackSize());
        // Minecraft also tries the offhand right after the selected slot.
        for (int i = -1; i < 36; i++) {
            ItemStack s = items[i < 0 ? selected : i];
            int moved = Math.min(stack.getCount(), limit - s.getCount());
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && moved > 0) { s.grow(moved); stack.shrink(moved); }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) if (items[i].isEmpty()) items[i] = stack.split(limit);
        return stack.isEmpty();
    }
}
