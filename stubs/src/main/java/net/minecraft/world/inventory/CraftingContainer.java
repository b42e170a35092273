// Stand-in for Minecraft: a crafting grid.
package net.minecraft.world.inventory;

import java.util.stream.IntStream;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.CraftingInput;

public interface CraftingContainer extends Container {
    int getWidth();
    int getHeight();

    default CraftingInput asCraftInput() {
        // Keeps empty edge rows and columns, which Minecraft trims.
        return new CraftingInput(getWidth(), getHeight(), IntStream.range(0, getContainerSize()).mapToObj(i -> getItem(i).copy()).toList());
    }
}
