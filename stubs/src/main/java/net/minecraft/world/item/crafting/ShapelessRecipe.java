// Stand-in for Minecraft: a shapeless crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.*;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;

public record ShapelessRecipe(ItemStack result, List<Item> ingredients) implements CraftingRecipe {
    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }

    /**
     * Compares exact items; Minecraft's ingredients may accept tags or alternatives.
     */
    @Override public boolean matches(CraftingInput input, Level level) {
        List<Item> left = new ArrayList<>(ingredients);
        for (ItemStack stack : input.items()) if (!stack.isEmpty() && !left.remove(stack.getItem())) return false;
        return left.isEmpty();
    }
}
