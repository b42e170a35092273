// Stand-in for the recipe viewer: a kind of recipe by id.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public record RecipeType<T>(ResourceLocation uid) {
}
