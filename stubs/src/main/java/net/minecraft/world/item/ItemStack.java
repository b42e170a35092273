// Stand-in for Minecraft: a count of an item with components.
package net.minecraft.world.item;

import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.*;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlagSet;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    /**
     * Sends only count, item id and custom name; Minecraft's codec also carries the whole
     * component patch.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) throw new EncoderException("Empty ItemStack not allowed");
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        buf.writeVarInt(stack.count);
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        buf.writeUtf(name == null ? "" : name.getString());
    }, buf -> {
        int count = buf.readVarInt();
        Item item = BuiltInRegistries.ITEM.get(buf.readResourceLocation());
        String name = buf.readUtf();
        ItemStack stack = new ItemStack(item, count);
        if (stack.isEmpty()) throw new DecoderException("Empty or unknown ItemStack");
        if (!name.isEmpty()) stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public boolean is(Item other) { return getItem() == other; }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public int getBurnTime() { return getItem().getBurnTime(); }
    public Stream<TagKey<Item>> getTags() { return getItem().tags().stream(); }
    /**
     * Always true; Minecraft checks the item's required feature flags against the set.
     */
    public boolean isItemEnabled(FeatureFlagSet features) { return true; }
    public ItemStack copy() { return copyWithCount(count); }
    public ItemStack split(int n) { ItemStack part = copyWithCount(Math.min(n, getCount())); shrink(part.getCount()); return part; }
    /**
     * Sees only components set on this stack; Minecraft also returns the item's default
     * components.
     */
    @SuppressWarnings("unchecked") public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }
    @SuppressWarnings("unchecked") public <T> T set(DataComponentType<T> type, T v) { return (T) (v == null ? components.remove(type) : components.put(type, v)); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.components.putAll(components);
        return copy;
    }

    /**
     * Without a custom name this titles the id path, so raw_iron gives Raw Iron; Minecraft returns
     * the item's translated name.
     */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        StringBuilder out = new StringBuilder();
        for (String w : String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())).replaceAll(".*:", "").split("[_/]+"))
            out.append(out.isEmpty() ? "" : " ").append(w.substring(0, 1).toUpperCase()).append(w.substring(1));
        return name != null ? name : Component.literal(out.toString());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && (a.isEmpty() || a.components.equals(b.components)); }
    public static int hashItemAndComponents(ItemStack s) { return 31 * s.getItem().hashCode() + (s.isEmpty() ? 0 : s.components.hashCode()); }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }
    @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
