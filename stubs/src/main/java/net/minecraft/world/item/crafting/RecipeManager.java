// Stand-in for Minecraft: the recipes a run adds.
package net.minecraft.world.item.crafting;

import java.util.*;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /**
     * Minecraft loads recipes from data packs, without addRecipe.
     */
    public void addRecipe(RecipeHolder<?> recipe) { recipes.add(recipe); }

    @SuppressWarnings("unchecked")
    public <I, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return recipes.stream().filter(r -> r.value().getType() == type && ((T) r.value()).matches(input, level)).map(r -> (RecipeHolder<T>) r).findFirst();
    }
}
