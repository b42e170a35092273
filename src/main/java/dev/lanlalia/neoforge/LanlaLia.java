/*
 * Mod entry point that registers the client config, the terminal menu type and the network
 * payloads on the mod bus, and hooks four game events on the global bus. An empty-handed
 * right-click on a storage controller opens the terminal menu. Server-side block placements by
 * entities and server chunk loads are forwarded to RangeLinking. After every server tick,
 * RangeLinking processes its pending work.
 */
package dev.lanlalia.neoforge;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;

@Mod(LanlaLia.ID)
public final class LanlaLia {
    public static final String ID = "lanlalia";
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, ID);
    /**
     * The client-side factory rebuilds the menu from the block position that interact writes into
     * the open-menu buffer, so both sides construct TerminalMenu against the same controller.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<TerminalMenu>> MENU =
            MENUS.register("terminal", () -> IMenuTypeExtension.create((id, inventory, data) ->
                    new TerminalMenu(id, inventory, data.readBlockPos())));

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /**
     * NeoForge passes in the mod event bus and the container. The menu register has to be attached
     * to that bus so the terminal type exists when registries are built, while gameplay listeners
     * go on the global NeoForge bus.
     */
    public LanlaLia(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, TerminalConfig.SPEC);
        MENUS.register(bus);
        bus.addListener(TerminalPackets::register);
        // LOWEST priority lets every other listener see the click first. If any of them cancels
        // it, this listener is not called.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LanlaLia::interact);
        NeoForge.EVENT_BUS.addListener(LanlaLia::storagePlaced);
        NeoForge.EVENT_BUS.addListener(LanlaLia::chunkLoaded);
        NeoForge.EVENT_BUS.addListener(LanlaLia::serverTick);
    }

    private static void storagePlaced(BlockEvent.EntityPlaceEvent event) {
        // Placement and chunk hooks only act on server levels, so the client copies of these
        // events are ignored.
        if (event.getLevel() instanceof ServerLevel level) {
            RangeLinking.onStorageBlockPlaced(level, event.getPos());
        }
    }

    private static void chunkLoaded(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            RangeLinking.onChunkLoaded(level, chunk);
        }
    }

    private static void serverTick(ServerTickEvent.Post event) {
        RangeLinking.processPending(event.getServer());
    }

    private static void interact(PlayerInteractEvent.RightClickBlock event) {
        // Only the main-hand event is handled, and sneaking clicks fall through to normal block
        // use.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getEntity().isShiftKeyDown()) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof ControllerBlockEntity)) return;
        // Holding any item leaves the click to normal handling, for example placing a block
        // against the controller.
        if (!event.getItemStack().isEmpty()) return;
        // The menu opens only on the server, and never for spectators. The client skips this
        // branch but still cancels below, so both sides treat the click as consumed.
        if (event.getEntity() instanceof ServerPlayer player && !player.isSpectator()) {
            // The position given as the second argument is written into the menu buffer and read
            // back by the factory registered in MENU.
            player.openMenu(new SimpleMenuProvider((id, inventory, p) ->
                    new TerminalMenu(id, inventory, event.getPos()), Component.translatable("gui.lanlalia.title")), event.getPos());
        }
        // Cancelling with SUCCESS stops the controller's own block interaction, even when no menu
        // was opened.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
