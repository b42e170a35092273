/*
 * Defines the two-way packets for a terminal menu and registers their handlers. The client sends a
 * Request describing the view it wants: page, search, sort, grid size, crafting mode and a
 * sequence number. The server answers with a Snapshot holding one page of Display entries plus
 * totals. A second Request/Snapshot pair from TerminalManagerPackets is routed the same way. Every
 * handler hands the packet to the player's open TerminalMenu.
 */
package dev.lanlalia.neoforge;

import dev.lanlalia.common.TerminalLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class TerminalPackets {
	private TerminalPackets() {
	}

	public static void register(RegisterPayloadHandlersEvent event) {
		// The registrar is opened with version string "2". Any change to a codec's field order or
		// types changes the wire format that both sides must agree on.
		PayloadRegistrar registrar = event.registrar("2");
		// The work is queued onto the main thread so the menu is touched there. The menu-id check
		// drops packets aimed at a terminal that has since been closed or replaced by another
		// menu.
		registrar.playToServer(Request.TYPE, Request.CODEC, (packet, context) -> context.enqueueWork(() -> {
			AbstractContainerMenu container = context.player().containerMenu;
			if (container instanceof TerminalMenu terminal && terminal.containerId == packet.menu)
				terminal.request(packet);
		}));
		// The client side applies the same guard, so a snapshot that arrives after the screen has
		// changed is ignored.
		registrar.playToClient(Snapshot.TYPE, Snapshot.CODEC, (packet, context) -> context.enqueueWork(() -> {
			AbstractContainerMenu container = context.player().containerMenu;
			if (container instanceof TerminalMenu terminal && terminal.containerId == packet.menu)
				terminal.acceptSnapshot(packet);
		}));
		// The manager packets use record accessors (menu()) but are otherwise routed exactly like
		// the terminal packets above.
		registrar.playToServer(TerminalManagerPackets.Request.TYPE, TerminalManagerPackets.Request.CODEC,
				(packet, context) -> context.enqueueWork(() -> {
					AbstractContainerMenu container = context.player().containerMenu;
					if (container instanceof TerminalMenu terminal && terminal.containerId == packet.menu())
						terminal.requestManager(packet);
				}));
		registrar.playToClient(TerminalManagerPackets.Snapshot.TYPE, TerminalManagerPackets.Snapshot.CODEC,
				(packet, context) -> context.enqueueWork(() -> {
					AbstractContainerMenu container = context.player().containerMenu;
					if (container instanceof TerminalMenu terminal && terminal.containerId == packet.menu())
						terminal.acceptManagerSnapshot(packet);
				}));
	}

	public record Request(int menu, int action, int revision, int index, String search, int sort, boolean reverse,
						  int page, int columns, int rows, boolean crafting, int sequence)
			implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(LanlaLia.id("request"));
		/**
		 * The writer and reader must list fields in the same order, since the buffer carries no
		 * field tags.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, packet) -> {
			buffer.writeVarInt(packet.menu);
			buffer.writeVarInt(packet.action);
			buffer.writeVarInt(packet.revision);
			buffer.writeVarInt(packet.index);
			// The search text is capped at 128 characters on both ends, and the reader fails on a
			// longer string.
			buffer.writeUtf(packet.search, 128);
			buffer.writeVarInt(packet.sort);
			buffer.writeBoolean(packet.reverse);
			buffer.writeVarInt(packet.page);
			buffer.writeVarInt(packet.columns);
			buffer.writeVarInt(packet.rows);
			buffer.writeBoolean(packet.crafting);
			buffer.writeVarInt(packet.sequence);
		}, buffer -> new Request(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
				buffer.readUtf(128), buffer.readVarInt(), buffer.readBoolean(), buffer.readVarInt(),
				buffer.readVarInt(), buffer.readVarInt(), buffer.readBoolean(), buffer.readVarInt()));

		/**
		 * This shorter form fills in the smallest grid from TerminalLayout, crafting off and
		 * sequence 0, for callers that only change paging, search or sort.
		 */
		public Request(int menu, int action, int revision, int index, String search, int sort, boolean reverse,
					   int page) {
			this(menu, action, revision, index, search, sort, reverse, page, TerminalLayout.MIN_COLUMNS, TerminalLayout.MIN_ROWS, false, 0);
		}

		@Override
		public Type<Request> type() {
			return TYPE;
		}
	}

	public record Snapshot(int menu, int revision, int page, int pages, int matches, long total, int inventories,
						   int columns, int rows, boolean crafting, int sequence, List<Display> entries)
			implements CustomPacketPayload {
		public static final Type<Snapshot> TYPE = new Type<>(LanlaLia.id("snapshot"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Snapshot> CODEC = StreamCodec.of((buffer, packet) -> {
			buffer.writeVarInt(packet.menu);
			buffer.writeVarInt(packet.revision);
			buffer.writeVarInt(packet.page);
			buffer.writeVarInt(packet.pages);
			buffer.writeVarInt(packet.matches);
			buffer.writeVarLong(packet.total);
			buffer.writeVarInt(packet.inventories);
			buffer.writeVarInt(packet.columns);
			buffer.writeVarInt(packet.rows);
			buffer.writeBoolean(packet.crafting);
			buffer.writeVarInt(packet.sequence);
			// The entry count is written before the entries so the reader knows how many
			// stack/count pairs follow.
			buffer.writeVarInt(packet.entries.size());
			for (Display entry : packet.entries) {
				ItemStack.STREAM_CODEC.encode(buffer, entry.stack);
				buffer.writeVarLong(entry.count);
			}
		}, buffer -> {
			int menu = buffer.readVarInt(), revision = buffer.readVarInt(), page = buffer.readVarInt(),
					pages = buffer.readVarInt(), matches = buffer.readVarInt();
			long total = buffer.readVarLong();
			int inventories = buffer.readVarInt(), columns = buffer.readVarInt(), rows = buffer.readVarInt();
			boolean crafting = buffer.readBoolean();
			int sequence = buffer.readVarInt(), count = buffer.readVarInt();
			// The page shape is checked before any stack is decoded. For example, with 9 columns
			// and 6 rows, a count above 54 is rejected even if it is under MAX_PAGE_SIZE. Columns
			// and rows outside TerminalLayout's bounds are also rejected, which also stops columns
			// * rows from growing large.
			if (count < 0 || count > TerminalMenu.MAX_PAGE_SIZE || columns < TerminalLayout.MIN_COLUMNS
					|| columns > TerminalLayout.MAX_COLUMNS || rows < TerminalLayout.MIN_ROWS
					|| rows > TerminalLayout.MAX_ROWS || count > columns * rows)
				throw new IllegalArgumentException("Invalid terminal page");
			List<Display> entries = new ArrayList<>();
			for (int i = 0; i < count; i++)
				entries.add(new Display(ItemStack.STREAM_CODEC.decode(buffer), buffer.readVarLong()));
			return new Snapshot(menu, revision, page, pages, matches, total, inventories, columns, rows, crafting,
					sequence, List.copyOf(entries));
		});

		@Override
		public Type<Snapshot> type() {
			return TYPE;
		}
	}

	/**
	 * The amount travels as its own long beside the stack, so a displayed total is not bound to
	 * the stack's int count.
	 */
	public record Display(ItemStack stack, long count) {
	}
}
