/*
 * Builds a world with a server, its overworld, a controller at a fixed position, one player beside
 * it and a client paired to that player, so terminal tests can run end to end. The static block
 * loads the mod once per JVM, and every instance shares that load. Input helpers work in screen
 * coordinates and then tick both sides. Call open before screen, clientMenu or the click helpers:
 * clientMenu needs an open screen, and both menu getters cast to TerminalMenu.
 */
package dev.lanlalia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.lanlalia.neoforge.TerminalMenu;
import dev.lanlalia.neoforge.client.TerminalScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

/** A loaded mod, a server with one player next to a controller, and the paired client. */
public final class TestWorld {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    public static final BlockPos CONTROLLER = new BlockPos(0, 64, 0);

    static {
        try {
            // Removes a client config left by an earlier run, so the mod loads with its default
            // client settings.
            Files.deleteIfExists(GAME_DIR.resolve("config/lanlalia-client.toml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ModLoader.load(GAME_DIR, Dist.CLIENT);
    }

    /**
     * Field initializers run in this order before the constructor, so level already exists when
     * the player is created.
     */
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ControllerBlockEntity controller = new ControllerBlockEntity(CONTROLLER);
    public final ServerPlayer player = new ServerPlayer(level, "player");
    public final Minecraft client;

    public TestWorld() {
        // The controller is in the level before the player is added, so open can right-click it at
        // once.
        level.setBlockEntity(controller);
        player.setPos(0.5, 65, 2.5);
        server.addPlayer(player);
        // start also replaces the static client instance, so Minecraft.getInstance returns the
        // latest world's client.
        client = Minecraft.start(player, 640, 360);
    }

    /** Places a storage holding the stacks and joins it to the controller, as the storage mod does. */
    public StorageBlockEntity storage(BlockPos pos, ItemStack... stacks) {
        // The storage has 27 slots and the stacks fill them from slot 0 in order, so callers pass
        // at most 27 stacks.
        StorageBlockEntity storage = new StorageBlockEntity(pos, 27);
        level.setBlockEntity(storage);
        for (int i = 0; i < stacks.length; i++) storage.getStorageWrapper().getInventoryHandler().setStackInSlot(i, stacks[i]);
        controller.addStorage(pos);
        return storage;
    }

    /** Right-clicks the controller with the main hand and ticks once, as a player opening the terminal. */
    public TerminalScreen open() {
        player.useItemOn(CONTROLLER, InteractionHand.MAIN_HAND);
        tick(1);
        return screen();
    }

    public TerminalScreen screen() {
        return (TerminalScreen) client.screen;
    }

    public TerminalMenu serverMenu() {
        return (TerminalMenu) player.containerMenu;
    }

    public TerminalMenu clientMenu() {
        return screen().getMenu();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The server ticks before the client in each round, so the client sees what the server
            // changed in that same round.
            server.tickServer();
            client.tick();
        }
    }

    /** Clicks the middle of the visible widget whose message is the given text. */
    public void press(String message) {
        // Only the first visible match is pressed, and an AssertionError names the missing text
        // when none matches.
        AbstractWidget widget = screen().children().stream()
            .filter(w -> w.visible && w.getMessage().getString().equals(message)).findFirst()
            .orElseThrow(() -> new AssertionError("no button " + message));
        screen().mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
        tick(1);
    }

    /** Clicks the middle of a grid cell of the terminal. */
    public void clickCell(int index, int button) {
        TerminalScreen screen = screen();
        int columns = clientMenu().display.columns();
        // Grid cells are 18 px from an origin of (12, 54), and +8 lands inside a cell. For
        // example, with 9 columns, index 11 gives column 2 and row 1, so the click goes to (left +
        // 56, top + 80).
        screen.mouseClicked(screen.getGuiLeft() + 12 + index % columns * 18 + 8, screen.getGuiTop() + 54 + index / columns * 18 + 8, button);
        tick(1);
    }

    public void type(String text) {
        // Each character is typed with key code 0, and then both sides tick five times.
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
        tick(5);
    }
}
