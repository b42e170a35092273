// Stand-in for Minecraft: a crafting grid that notifies its menu.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer implements CraftingContainer {
    private final AbstractContainerMenu menu;
    private final int width, height;
    private final ItemStack[] items;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.menu = menu;
        this.width = width;
        this.height = height;
        Arrays.fill(items = new ItemStack[width * height], ItemStack.EMPTY);
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public int getContainerSize() { return items.length; }
    /**
     * Slots past the end throw here and in removeItem; Minecraft gives the empty stack.
     */
    @Override public ItemStack getItem(int slot) { return items[slot]; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; menu.slotsChanged(this); }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack s = items[slot]; items[slot] = ItemStack.EMPTY; return s; }
    @Override public ItemStack removeItem(int slot, int amount) { ItemStack s = items[slot].split(amount); if (!s.isEmpty()) menu.slotsChanged(this); return s; }
}
