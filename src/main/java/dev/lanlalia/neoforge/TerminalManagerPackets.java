/*
 * Wire formats for a paged container manager. A Snapshot carries one page of up to eight Entry
 * records, each holding a block position, a name, furnace upgrade stacks with enable flags,
 * cooking contents, and input and fuel Filter lists. A Request names a menu, an action, a
 * position, an index, a name and a page. The shared stack and filter helpers cap list sizes when
 * writing, and every decoder throws on a count outside its bound, so a malformed buffer fails the
 * packet before it allocates large lists.
 */
package dev.lanlalia.neoforge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Payloads for a server-generated paged inventory inspector. */
public final class TerminalManagerPackets {
    private TerminalManagerPackets() {
    }

    /**
     * A filter holds up to 16 item stacks and up to 32 tag ids. Extras are dropped when writing,
     * and a tag count outside 0..32 fails decoding.
     */
    public record Filter(List<ItemStack> items, List<ResourceLocation> tags) {
        static void encode(RegistryFriendlyByteBuf buffer, Filter filter) {
            writeStacks(buffer, filter.items, 16);
            // Only the first 32 tags are sent, and the written count matches the tags written, so
            // decode reads exactly what was encoded.
            int tags = Math.min(filter.tags.size(), 32);
            buffer.writeVarInt(tags);
            for (int i = 0; i < tags; i++) buffer.writeResourceLocation(filter.tags.get(i));
        }

        static Filter decode(RegistryFriendlyByteBuf buffer) {
            List<ItemStack> items = readStacks(buffer, 16);
            int tags = buffer.readVarInt();
            if (tags < 0 || tags > 32) throw new IllegalArgumentException("Invalid furnace tags");
            List<ResourceLocation> result = new ArrayList<>();
            for (int i = 0; i < tags; i++) result.add(buffer.readResourceLocation());
            return new Filter(items, List.copyOf(result));
        }
    }

    /**
     * Field order in encode and decode must stay identical, because the buffer carries no field
     * tags.
     */
    public record Entry(BlockPos pos, String name, List<ItemStack> furnaceUpgrades,
                        List<Boolean> furnaceEnabled,
                        List<ItemStack> cookingContents,
                        List<Filter> inputFilters, List<Filter> fuelFilters) {
        static void encode(RegistryFriendlyByteBuf buffer, Entry entry) {
            buffer.writeBlockPos(entry.pos);
            // A name longer than 64 characters makes writeUtf throw rather than truncate.
            buffer.writeUtf(entry.name, 64);
            writeStacks(buffer, entry.furnaceUpgrades, 6);
            // The flag count is followed by one boolean per flag. Decode accepts 0..6 flags, which
            // matches the six-stack upgrade limit.
            buffer.writeVarInt(entry.furnaceEnabled.size());
            for (Boolean enabled : entry.furnaceEnabled) buffer.writeBoolean(enabled);
            writeStacks(buffer, entry.cookingContents, 18);
            writeFilters(buffer, entry.inputFilters);
            writeFilters(buffer, entry.fuelFilters);
        }

        static Entry decode(RegistryFriendlyByteBuf buffer) {
            BlockPos pos = buffer.readBlockPos();
            String name = buffer.readUtf(64);
            List<ItemStack> upgrades = readStacks(buffer, 6);
            int count = buffer.readVarInt();
            if (count < 0 || count > 6) throw new IllegalArgumentException("Invalid furnace upgrades");
            // Flags are decoded into a mutable list, while the stack and filter lists come back
            // through List.copyOf.
            List<Boolean> enabled = new ArrayList<>();
            for (int i = 0; i < count; i++) enabled.add(buffer.readBoolean());
            List<ItemStack> cooking = readStacks(buffer, 18);
            List<Filter> inputFilters = readFilters(buffer);
            List<Filter> fuelFilters = readFilters(buffer);
            return new Entry(pos, name, upgrades, enabled, cooking, inputFilters, fuelFilters);
        }
    }

    public record Snapshot(int menu, int sequence, int page, int pages, List<Entry> entries) implements CustomPacketPayload {
        public static final Type<Snapshot> TYPE = new Type<>(LanlaLia.id("manager_snapshot"));
        /**
         * The header is five varints (menu, sequence, page, pages, entry count), followed by that
         * many entries.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.menu);
            buffer.writeVarInt(payload.sequence);
            buffer.writeVarInt(payload.page);
            buffer.writeVarInt(payload.pages);
            buffer.writeVarInt(payload.entries.size());
            for (Entry entry : payload.entries) Entry.encode(buffer, entry);
        }, buffer -> {
            int menu = buffer.readVarInt();
            int sequence = buffer.readVarInt();
            int page = buffer.readVarInt();
            int pages = buffer.readVarInt();
            int count = buffer.readVarInt();
            // At least one page must exist, page must lie in 0..pages-1, and a page holds at most
            // 8 entries. For example, page 2 of 2 is rejected, while page 1 of 2 with 8 entries is
            // accepted.
            if (pages < 1 || page < 0 || page >= pages || count < 0 || count > 8) {
                throw new IllegalArgumentException("Invalid container page");
            }
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < count; i++) entries.add(Entry.decode(buffer));
            return new Snapshot(menu, sequence, page, pages, List.copyOf(entries));
        });

        @Override public Type<Snapshot> type() { return TYPE; }
    }

    /**
     * Decode applies no range checks to menu, action, pos, index or page, so the code that handles
     * a request must check them. Only the name is bounded, at 64 characters on both write and
     * read.
     */
    public record Request(int menu, int action, long pos, int index, String name, int page) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(LanlaLia.id("manager_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, payload) -> {
            buffer.writeVarInt(payload.menu);
            buffer.writeVarInt(payload.action);
            buffer.writeLong(payload.pos);
            buffer.writeVarInt(payload.index);
            buffer.writeUtf(payload.name, 64);
            buffer.writeVarInt(payload.page);
        }, buffer -> new Request(buffer.readVarInt(), buffer.readVarInt(), buffer.readLong(),
                buffer.readVarInt(), buffer.readUtf(64), buffer.readVarInt()));

        /**
         * Shorthand for a request on page 0.
         */
        public Request(int menu, int action, long pos, int index, String name) {
            this(menu, action, pos, index, name, 0);
        }

        @Override public Type<Request> type() { return TYPE; }
    }

    /**
     * Each stack is preceded by a presence flag, so empty slots keep their positions. For example,
     * [dirt, empty, stone] with limit 6 writes count 3, then true and dirt, then false, then true
     * and stone. Stacks past the limit are dropped, so 20 cooking stacks with limit 18 send only
     * 18.
     */
    private static void writeStacks(RegistryFriendlyByteBuf buffer, List<ItemStack> stacks, int limit) {
        int count = Math.min(stacks.size(), limit);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            ItemStack stack = stacks.get(i);
            buffer.writeBoolean(!stack.isEmpty());
            // ItemStack.STREAM_CODEC only receives non-empty stacks, and an empty slot is encoded
            // by the false flag alone.
            if (!stack.isEmpty()) ItemStack.STREAM_CODEC.encode(buffer, stack);
        }
    }

    private static List<ItemStack> readStacks(RegistryFriendlyByteBuf buffer, int limit) {
        int count = buffer.readVarInt();
        // The limit must equal the writer's limit for the same field; a smaller one would reject
        // packets the writer considers valid.
        if (count < 0 || count > limit) throw new IllegalArgumentException("Invalid stack list");
        List<ItemStack> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            result.add(buffer.readBoolean()
                    ? ItemStack.STREAM_CODEC.decode(buffer)
                    : ItemStack.EMPTY);
        }
        return List.copyOf(result);
    }

    private static void writeFilters(RegistryFriendlyByteBuf buffer, List<Filter> filters) {
        // At most six filters per list are sent, and readFilters enforces the same bound of six.
        int count = Math.min(filters.size(), 6);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) Filter.encode(buffer, filters.get(i));
    }

    private static List<Filter> readFilters(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count < 0 || count > 6) throw new IllegalArgumentException("Invalid furnace filters");
        List<Filter> result = new ArrayList<>();
        for (int i = 0; i < count; i++) result.add(Filter.decode(buffer));
        return List.copyOf(result);
    }
}
