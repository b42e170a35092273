// Stand-in for the storage mod: its auto-cooking upgrade items.
package net.p3pp3rf1y.sophisticatedstorage.init;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class ModItems {
    public static final Item AUTO_SMELTING_UPGRADE = upgrade("auto_smelting_upgrade");
    public static final Item AUTO_SMOKING_UPGRADE = upgrade("auto_smoking_upgrade");
    public static final Item AUTO_BLASTING_UPGRADE = upgrade("auto_blasting_upgrade");

    private ModItems() {}

    /**
     * Registered on class load, not through a DeferredRegister as in the mod.
     */
    private static Item upgrade(String name) {
        return Items.register("sophisticatedstorage:" + name, new Item.Properties().stacksTo(1));
    }
}
