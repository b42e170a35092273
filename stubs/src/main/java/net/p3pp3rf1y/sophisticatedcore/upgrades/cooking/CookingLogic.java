// Stand-in for the storage mod: a cooking upgrade's slots (nothing is cooked).
package net.p3pp3rf1y.sophisticatedcore.upgrades.cooking;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public class CookingLogic<T> {
    private final CookingComponentItemHandler cookingInventory = new CookingComponentItemHandler();

    public CookingComponentItemHandler getCookingInventory() {
        return cookingInventory;
    }

    public static class CookingComponentItemHandler extends InventoryHandler {
        public CookingComponentItemHandler() {
            super(3);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The input slot takes any item here, with no recipe check.
            return slot == 0 || slot == 1 && stack.getBurnTime() > 0;
        }
    }
}
