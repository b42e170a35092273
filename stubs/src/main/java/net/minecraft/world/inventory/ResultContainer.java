// Stand-in for Minecraft: the crafting result container.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;

    @Override public int getContainerSize() { return 1; }
    @Override public ItemStack getItem(int slot) { return item; }
    @Override public void setItem(int slot, ItemStack stack) { item = stack; }
    @Override public ItemStack removeItem(int slot, int amount) { ItemStack s = item; item = ItemStack.EMPTY; return s; }
    /**
     * Always true and stores nothing; Minecraft records the recipe and may refuse it.
     */
    public boolean setRecipeUsed(Level level, ServerPlayer player, RecipeHolder<?> recipe) { return true; }
}
