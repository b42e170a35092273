/*
 * Runs one scripted session from start to finish. It loads the mod for the client side and builds
 * a world: a controller, two storages registered directly, an upgrade in the first of them, and a
 * far storage behind two link blocks. It then spawns a player and a client and opens the terminal
 * by right-clicking the controller. After that it searches, takes and deposits a stack, opens the
 * furnace manager and closes, printing a numbered line per step and saving two screenshots. The
 * static server and client are shared with tick and press, so main must set both before either
 * helper runs; each screen action is followed by ticks so the server answers before the menu is
 * read.
 */
import java.nio.file.Path;

import dev.lanlalia.neoforge.TerminalMenu;
import dev.lanlalia.neoforge.client.TerminalScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.AutoCookingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageLinkBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.init.ModItems;

/** Plays the host: loads the mod, builds a small world and drives the terminal as a player would. */
public class Example {
    /**
     * Set once in main; tick advances this server and the client together, one server tick then
     * one client tick per step.
     */
    static MinecraftServer server;
    static Minecraft client;

    public static void main(String[] args) {
        // Dist.CLIENT loads the client side, which is why a client config lands in the game
        // directory printed below.
        ModLoader.load(Path.of("target", "example-game"), Dist.CLIENT);
        System.out.println("1. mod loaded, client config in target/example-game/config");

        server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ControllerBlockEntity controller = new ControllerBlockEntity(new BlockPos(0, 64, 0));
        level.setBlockEntity(controller);
        ItemStack named = new ItemStack(Items.DIAMOND, 3);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky Diamond"));
        // The diamonds carry a custom name, so the first page shows them as "Lucky Diamond".
        StorageBlockEntity first = storage(level, controller, new BlockPos(1, 64, 0),
                new ItemStack(Items.IRON_INGOT, 40), new ItemStack(Items.COAL, 20), named);
        storage(level, controller, new BlockPos(-1, 64, 0), new ItemStack(Items.IRON_INGOT, 30), new ItemStack(Items.OAK_LOG, 16));
        // Upgrade slot 0 of the first storage gets an auto-smelting upgrade, giving step 7 an
        // entry to list.
        first.getStorageWrapper().getUpgradeHandler().setUpgrade(0, new AutoCookingUpgradeWrapper<>(new ItemStack(ModItems.AUTO_SMELTING_UPGRADE)));
        level.setBlockEntity(new StorageLinkBlockEntity(new BlockPos(8, 64, 0)));
        level.setBlockEntity(new StorageLinkBlockEntity(new BlockPos(20, 64, 0)));
        // Built by hand instead of through storage(), so addStorage is never called for it; it can
        // only reach the controller's list through the link chain.
        StorageBlockEntity far = new StorageBlockEntity(new BlockPos(24, 64, 0), 27);
        far.getStorageWrapper().getInventoryHandler().setStackInSlot(0, new ItemStack(Items.GOLD_INGOT, 12));
        level.setBlockEntity(far);
        // Only the link at x 8 is added; the controller reaches the link at x 20 and the storage
        // beside it from there, as the printed positions show.
        controller.addLinkedBlock(new BlockPos(8, 64, 0));
        System.out.println("2. world built: linked blocks " + controller.getLinkedBlocks() + ", storages " + controller.getStoragePositions()
                + " (the far one through the second link, outside the controller's own range)");

        ServerPlayer player = new ServerPlayer(level, "player");
        player.setPos(0.5, 65, 2.5);
        server.addPlayer(player);
        client = Minecraft.start(player, 640, 360);
        // An empty main hand on the controller opens the terminal; the cast below throws
        // ClassCastException if any other screen opened.
        player.useItemOn(controller.getBlockPos(), InteractionHand.MAIN_HAND);
        TerminalScreen screen = (TerminalScreen) client.screen;
        TerminalMenu menu = screen.getMenu();
        System.out.println("3. right-click opened " + screen.getClass().getSimpleName() + " with a grid of " + menu.display.columns() + "x" + menu.display.rows());

        // Two ticks let the server send the first page before menu.display is read.
        tick(2);
        System.out.println("4. first page:");
        for (var entry : menu.display.entries()) System.out.println("   " + entry.stack().getHoverName().getString() + " x" + entry.count());
        // Only the drawn texts of the screenshot are kept; the filter picks the sidebar lines such
        // as "Storages: 2" and the item and result totals.
        var shown = client.screenshot(Path.of("target", "example-terminal.png"), 0, 0).texts;
        System.out.println("   sidebar: " + shown.stream().filter(t -> t.startsWith("Storages") || t.endsWith("items") || t.endsWith("results")).toList()
                + "; saved target/example-terminal.png");

        // Offset (30, 38) from the GUI corner lands in the search box, focusing it so the typed
        // characters go there.
        screen.mouseClicked(screen.getGuiLeft() + 30, screen.getGuiTop() + 38, 0);
        for (char c : "iron".toCharArray()) screen.charTyped(c, 0);
        tick(5);
        System.out.println("5. search 'iron' matches " + menu.display.entries().stream().map(e -> e.stack().getHoverName().getString() + " x" + e.count()).toList());
        // The "x" button clears the search, and the five ticks let the full list come back before
        // the first entry is read.
        press(screen, "x");
        tick(5);

        Item item = menu.display.entries().get(0).stack().getItem();
        long before = count(controller, item);
        // (20, 62) is the first grid cell; a left click takes up to a stack onto the cursor, so
        // taken is before minus that stack.
        screen.mouseClicked(screen.getGuiLeft() + 20, screen.getGuiTop() + 62, 0);
        tick(1);
        long taken = count(controller, item);
        // press ticks once itself, so the count printed below already includes the deposited
        // cursor.
        press(screen, "Deposit cursor");
        System.out.println("6. " + new ItemStack(item).getHoverName().getString() + " in the network: " + before + ", after taking a stack " + taken + ", after depositing the cursor " + count(controller, item));

        press(screen, "Furnace upgrades");
        tick(1);
        System.out.println("7. furnace manager lists:");
        // furnaceUpgrades and furnaceEnabled are parallel lists read with the same index.
        for (var entry : menu.managerDisplay.entries())
            for (int i = 0; i < entry.furnaceUpgrades().size(); i++)
                System.out.println("   " + entry.name() + " at " + entry.pos() + ": " + entry.furnaceUpgrades().get(i).getHoverName().getString()
                        + (entry.furnaceEnabled().get(i) ? " (on)" : " (off)"));
        client.screenshot(Path.of("target", "example-furnace.png"), 0, 0);
        System.out.println("   saved target/example-furnace.png");

        press(screen, "Close");
        System.out.println("8. closed: screen " + client.screen + ", server menu " + player.containerMenu);
    }

    /**
     * Fills slots 0, 1, 2 and on in argument order, so at most 27 stacks fit. The block entity
     * goes into the level before addStorage registers its position, and the storage is returned so
     * upgrades can be added.
     */
    static StorageBlockEntity storage(ServerLevel level, ControllerBlockEntity controller, BlockPos pos, ItemStack... stacks) {
        StorageBlockEntity storage = new StorageBlockEntity(pos, 27);
        for (int i = 0; i < stacks.length; i++) storage.getStorageWrapper().getInventoryHandler().setStackInSlot(i, stacks[i]);
        level.setBlockEntity(storage);
        controller.addStorage(pos);
        return storage;
    }

    /**
     * Zero or a negative count does nothing.
     */
    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            client.tick();
        }
    }

    /**
     * Matches the exact message text of the first visible child, clicks its centre and ticks once;
     * hidden widgets are skipped, and no match throws IllegalStateException naming the message.
     */
    static void press(TerminalScreen screen, String message) {
        for (AbstractWidget widget : screen.children())
            if (widget.visible && widget.getMessage().getString().equals(message)) {
                screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
                tick(1);
                return;
            }
        throw new IllegalStateException("no button " + message);
    }

    /**
     * Sums the counts of every controller slot holding the item, in a long so a large total cannot
     * overflow an int.
     */
    static long count(ControllerBlockEntity controller, Item item) {
        long total = 0;
        for (int slot = 0; slot < controller.getSlots(); slot++)
            if (controller.getStackInSlot(slot).is(item)) total += controller.getStackInSlot(slot).getCount();
        return total;
    }
}
