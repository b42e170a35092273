// Stand-in for Minecraft: a few vanilla items.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Burn times and tags are set in code here; in Minecraft they come from data packs.
     */
    public static final Item AIR = item("air", 64, 0), FURNACE = item("furnace", 64, 0), COAL = item("coal", 64, 1600),
        CHARCOAL = item("charcoal", 64, 1600), OAK_LOG = item("oak_log", 64, 300, "logs"), OAK_PLANKS = item("oak_planks", 64, 300, "planks"),
        STICK = item("stick", 64, 100), IRON_INGOT = item("iron_ingot", 64, 0, "c:ingots"), RAW_IRON = item("raw_iron", 64, 0, "c:raw_materials"),
        GOLD_INGOT = item("gold_ingot", 64, 0, "c:ingots"), DIAMOND = item("diamond", 64, 0), COBBLESTONE = item("cobblestone", 64, 0),
        STONE = item("stone", 64, 0), ENDER_PEARL = item("ender_pearl", 16, 0);

    public static void bootstrap() {}
    private static Item item(String id, int stack, int fuel, String... tags) { return register(id, new Item.Properties().stacksTo(stack).fuel(fuel).tag(tags)); }
    public static Item register(String id, Item.Properties properties) { return BuiltInRegistries.ITEM.register(ResourceLocation.parse(id), new Item(properties)); }
}
