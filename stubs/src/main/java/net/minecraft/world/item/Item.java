// Stand-in for Minecraft: an item kind.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final Properties properties;

    public Item(Properties properties) { this.properties = properties; }
    public int getDefaultMaxStackSize() { return properties.maxStackSize; }
    public int getBurnTime() { return properties.burnTime; }
    public Set<TagKey<Item>> tags() { return properties.tags; }
    public void onCraftedBy(ItemStack stack, Level level, Player player) {}

    public static class Properties {
        private int maxStackSize = 64, burnTime;
        private final Set<TagKey<Item>> tags = new HashSet<>();

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        /**
         * Minecraft's Properties has no fuel or tag setters; burn times and item tags come from
         * data packs there.
         */
        public Properties fuel(int burnTicks) { burnTime = burnTicks; return this; }
        public Properties tag(String... ids) { for (String id : ids) tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(id))); return this; }
    }
}
