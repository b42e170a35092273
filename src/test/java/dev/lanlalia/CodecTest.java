/*
 * Checks the terminal and furnace manager packet codecs in two ways. Each payload must survive an
 * encode and decode unchanged. The Snapshot decoders must throw on grid sizes, entry counts, name
 * lengths and list sizes outside their bounds. The helpers write raw buffers by hand so a test can
 * put in a count the encoder would never produce, such as one past a limit or -1. read also
 * requires the decoder to consume every byte, which catches fields read in the wrong order or left
 * behind.
 */
package dev.lanlalia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import dev.lanlalia.neoforge.TerminalManagerPackets;
import dev.lanlalia.neoforge.TerminalPackets;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.p3pp3rf1y.sophisticatedstorage.init.ModItems;
import org.junit.jupiter.api.Test;

class CodecTest {
    private static <T> T trip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return read(codec, buffer);
    }

    /**
     * A non-zero remainder means the decoder stopped early, so the fields it read do not line up
     * with what was written.
     */
    private static <T> T read(StreamCodec<RegistryFriendlyByteBuf, T> codec, RegistryFriendlyByteBuf buffer) {
        T decoded = codec.decode(buffer);
        assertEquals(0, buffer.readableBytes());
        return decoded;
    }

    private static RegistryFriendlyByteBuf ints(int... values) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        for (int value : values) buffer.writeVarInt(value);
        return buffer;
    }

    /**
     * Writes a terminal Snapshot field by field: five varints, a varlong, then 1, columns and
     * rows, a false flag, a 0, and count Display entries of one stone each with a varlong 1.
     * Columns, rows and count are the values the refusal cases vary.
     */
    private static RegistryFriendlyByteBuf grid(int columns, int rows, int count) {
        RegistryFriendlyByteBuf buffer = ints(1, 0, 0, 1, 0);
        buffer.writeVarLong(0);
        for (int value : new int[] {1, columns, rows}) buffer.writeVarInt(value);
        buffer.writeBoolean(false);
        buffer.writeVarInt(0);
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            ItemStack.STREAM_CODEC.encode(buffer, new ItemStack(Items.STONE));
            buffer.writeVarLong(1);
        }
        return buffer;
    }

    /**
     * A varint length followed by that many false bytes; a negative count writes the length and no
     * bytes.
     */
    private static void flags(RegistryFriendlyByteBuf buffer, int count) {
        buffer.writeVarInt(count);
        for (int i = 0; i < count; i++) buffer.writeBoolean(false);
    }

    /**
     * Writes a manager Snapshot holding one entry at BlockPos.ZERO with a name of nameLength
     * characters. counts gives, in order, the sizes of three flag lists, then for each of the two
     * filter sides the number of filters, the flags per filter and the tag count per filter; every
     * tag is c:ingots.
     */
    private static RegistryFriendlyByteBuf entry(int nameLength, int... counts) {
        RegistryFriendlyByteBuf buffer = ints(1, 0, 0, 1, 1);
        buffer.writeBlockPos(BlockPos.ZERO);
        buffer.writeUtf("n".repeat(nameLength));
        flags(buffer, counts[0]);
        flags(buffer, counts[1]);
        flags(buffer, counts[2]);
        for (int side = 0; side < 2; side++) {
            buffer.writeVarInt(counts[3]);
            for (int i = 0; i < counts[3]; i++) {
                flags(buffer, counts[4]);
                buffer.writeVarInt(counts[5]);
                for (int t = 0; t < counts[5]; t++) buffer.writeResourceLocation(ResourceLocation.parse("c:ingots"));
            }
        }
        return buffer;
    }

    @Test
    void payloadsRoundTrip() {
        var request = new TerminalPackets.Request(3, 6, 7, 11, "iron #c:ingots", 2, true, 4, 18, 10, true, 9);
        assertEquals(request, trip(TerminalPackets.Request.CODEC, request));
        // 5_000_000_000L and 3_000_000_000L lie outside the int range, so a codec that narrowed
        // them would fail the comparison.
        var snapshot = new TerminalPackets.Snapshot(3, 7, 1, 2, 40, 5_000_000_000L, 4, 9, 4, true, 9,
            List.of(new TerminalPackets.Display(new ItemStack(Items.STONE, 64), 3_000_000_000L), new TerminalPackets.Display(new ItemStack(Items.DIAMOND), 1)));
        // Compared through toString since ItemStack does not define value equality, while the two
        // Request records are compared with equals.
        assertEquals(snapshot.toString(), trip(TerminalPackets.Snapshot.CODEC, snapshot).toString());
        var managerRequest = new TerminalManagerPackets.Request(3, 5, new BlockPos(1, -2, 3).asLong(), 53, "minecraft:logs", 2);
        assertEquals(managerRequest, trip(TerminalManagerPackets.Request.CODEC, managerRequest));
        var filter = new TerminalManagerPackets.Filter(List.of(ItemStack.EMPTY, new ItemStack(Items.RAW_IRON)), List.of(ResourceLocation.parse("c:ingots")));
        var entry = new TerminalManagerPackets.Entry(new BlockPos(4, 64, -5), "Chest", List.of(new ItemStack(ModItems.AUTO_SMELTING_UPGRADE)),
            List.of(false), List.of(new ItemStack(Items.RAW_IRON, 3), ItemStack.EMPTY, new ItemStack(Items.COAL)), List.of(filter),
            List.of(new TerminalManagerPackets.Filter(List.of(), List.of())));
        var managerSnapshot = new TerminalManagerPackets.Snapshot(3, 8, 1, 2, List.of(entry, entry));
        assertEquals(managerSnapshot.toString(), trip(TerminalManagerPackets.Snapshot.CODEC, managerSnapshot).toString());
    }

    @Test
    void terminalSnapshotRefusals() {
        // 9x4 with 36 entries and 18x10 with 180 are accepted. Each bad case below changes one of
        // the three values: 8 or 19 columns, 3 or 11 rows, or 37 or -1 entries.
        assertEquals(36, read(TerminalPackets.Snapshot.CODEC, grid(9, 4, 36)).entries().size());
        assertEquals(180, read(TerminalPackets.Snapshot.CODEC, grid(18, 10, 180)).entries().size());
        for (int[] bad : new int[][] {{8, 4, 0}, {19, 4, 0}, {9, 3, 0}, {9, 11, 0}, {9, 4, 37}, {9, 4, -1}})
            assertThrows(IllegalArgumentException.class, () -> TerminalPackets.Snapshot.CODEC.decode(grid(bad[0], bad[1], bad[2])));
    }

    @Test
    void managerSnapshotRefusals() {
        var full = new TerminalManagerPackets.Snapshot(1, 0, 2, 3,
            Collections.nCopies(8, new TerminalManagerPackets.Entry(BlockPos.ZERO, "", List.of(), List.of(), List.of(), List.of(), List.of())));
        assertEquals(8, trip(TerminalManagerPackets.Snapshot.CODEC, full).entries().size());
        // These fill the third to fifth varints. (0, 1) and (2, 3) pass elsewhere while (0, 0),
        // (-1, 1) and (1, 1) fail, so the third must be at least 0 and below the fourth; 9 or -1
        // entries fail where 8 passed.
        for (int[] bad : new int[][] {{0, 0, 0}, {-1, 1, 0}, {1, 1, 0}, {0, 1, 9}, {0, 1, -1}})
            assertThrows(IllegalArgumentException.class, () -> TerminalManagerPackets.Snapshot.CODEC.decode(ints(1, 0, bad[0], bad[1], bad[2])));
        // Order matches entry's counts: up to 6, 6 and 18 in the three flag lists, 6 filters per
        // side, and 16 flags and 32 tags per filter.
        int[] limits = {6, 6, 18, 6, 16, 32};
        assertEquals(32, read(TerminalManagerPackets.Snapshot.CODEC, entry(64, limits)).entries().getFirst().fuelFilters().get(5).tags().size());
        // A 65-character name fails where 64 passed; the assertion accepts any RuntimeException
        // here rather than only IllegalArgumentException.
        assertThrows(RuntimeException.class, () -> TerminalManagerPackets.Snapshot.CODEC.decode(entry(65, limits)));
        // Each limit in turn goes to one over or to -1 with the others left at their limits, and
        // the message i:bad names the failing case.
        for (int i = 0; i < limits.length; i++) {
            for (int bad : new int[] {limits[i] + 1, -1}) {
                int[] counts = limits.clone();
                counts[i] = bad;
                assertThrows(IllegalArgumentException.class, () -> TerminalManagerPackets.Snapshot.CODEC.decode(entry(0, counts)), i + ":" + bad);
            }
        }
    }
}
