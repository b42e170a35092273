/*
 * Checks the terminal end to end, working through a TestWorld and real input events. It covers
 * registration of the menu, payloads and client config; which clicks open it; the merged listing
 * and drawn counts; search syntax, sort modes and reverse; and paging by buttons, wheel, keys and
 * scrollbar. It also covers grid sizes, withdrawing and depositing, saved preferences and the help
 * overlay, reading the client menu for what is shown and the server menu and controller for what
 * happened. resetPreferences deletes the client config, reloads the mod and clears the search
 * through a fresh screen, because sort, size, crafting and search text carry over to the next
 * screen.
 */
package dev.lanlalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import dev.lanlalia.neoforge.LanlaLia;
import dev.lanlalia.neoforge.TerminalManagerPackets;
import dev.lanlalia.neoforge.TerminalPackets;
import dev.lanlalia.neoforge.client.TerminalScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TerminalJobsTest {
    /**
     * Registered under the othermod namespace so the @ search and the mod sort have an item
     * outside minecraft.
     */
    static final Item GEAR = Items.register("othermod:gear", new Item.Properties());
    static final BlockPos AT = new BlockPos(2, 64, 0);
    /**
     * Exact button messages that press looks up.
     */
    static final String SIZE = "Change the grid size:", CRAFT = "Show or hide the crafting grid";

    static ItemStack stack(Item item, int count) {
        return new ItemStack(item, count);
    }

    static ItemStack named(String name) {
        ItemStack stack = new ItemStack(Items.STONE);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    /**
     * stones(10, coal), for example, gives ten 64-stone stacks and then the coal, eleven stacks
     * that fit a 27-slot storage.
     */
    static ItemStack[] stones(int stacks, ItemStack extra) {
        return Stream.concat(Stream.generate(() -> stack(Items.STONE, 64)).limit(stacks), Stream.of(extra)).toArray(ItemStack[]::new);
    }

    /**
     * One storage per 27 names, stepping along x. Every stone has its own custom name, N1000,
     * N1001 and so on, so each is its own entry; 160 needs six storages, the last holding 25.
     */
    static void namedStorages(TestWorld w, int count) {
        for (int s = 0; s * 27 < count; s++)
            w.storage(AT.offset(s, 0, 0), IntStream.range(s * 27, Math.min(count, s * 27 + 27)).mapToObj(i -> named("N" + (1000 + i))).toArray(ItemStack[]::new));
    }

    static List<String> names(TestWorld w) {
        return w.clientMenu().display.entries().stream().map(d -> d.stack().getHoverName().getString()).toList();
    }

    /**
     * Read from the server menu: columns, rows and the number of entries on the current page.
     */
    static List<Integer> grid(TestWorld w) {
        var d = w.serverMenu().display;
        return List.of(d.columns(), d.rows(), d.entries().size());
    }

    static int page(TestWorld w) {
        return w.clientMenu().display.page();
    }

    static int network(TestWorld w, Item item) {
        return IntStream.range(0, w.controller.getSlots()).mapToObj(w.controller::getStackInSlot).filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    static void clickSlot(TestWorld w, int slot, int button) {
        var target = w.clientMenu().slots.get(slot);
        w.screen().mouseClicked(w.screen().getGuiLeft() + target.x + 8, w.screen().getGuiTop() + target.y + 8, button);
        w.tick(1);
    }

    static EditBox search(TestWorld w) {
        return (EditBox) w.screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
    }

    static void clickSearch(TestWorld w, int button) {
        EditBox box = search(w);
        w.screen().mouseClicked(box.getX() + 2, box.getY() + 2, button);
        w.tick(1);
    }

    static String drawn(TestWorld w) {
        return String.join(" ", w.client.render(0, 0).texts);
    }

    @AfterEach
    void resetPreferences() throws Exception {
        // Deleting the file and loading the mod again writes a fresh default config before the
        // next test.
        Files.deleteIfExists(TestWorld.GAME_DIR.resolve("config/lanlalia-client.toml"));
        ModLoader.load(TestWorld.GAME_DIR, Dist.CLIENT);
        TestWorld w = new TestWorld();
        w.open();
        // The search text is saved too, so it has to be cleared through a screen.
        search(w).setValue("");
    }

    @Test
    void modRegistersMenuPayloadsScreenAndConfig() throws Exception {
        TestWorld w = new TestWorld();
        assertSame(LanlaLia.MENU.get(), BuiltInRegistries.MENU.get(LanlaLia.id("terminal")));
        assertTrue(PayloadRegistrar.TO_SERVER.keySet().containsAll(List.of(TerminalPackets.Request.TYPE, TerminalManagerPackets.Request.TYPE)));
        assertTrue(PayloadRegistrar.TO_CLIENT.keySet().containsAll(List.of(TerminalPackets.Snapshot.TYPE, TerminalManagerPackets.Snapshot.TYPE)));
        assertTrue(Files.readString(TestWorld.GAME_DIR.resolve("config/lanlalia-client.toml")).contains("craftingPanel"));
    }

    @Test
    void emptyMainHandOpensTerminalOtherClicksPass() {
        TestWorld w = new TestWorld();
        w.storage(AT);
        w.player.setShiftKeyDown(true);
        // Sneaking, the off hand, a storage instead of the controller and a full main hand all let
        // the click pass uncancelled.
        assertFalse(w.player.useItemOn(TestWorld.CONTROLLER, InteractionHand.MAIN_HAND).isCanceled());
        w.player.setShiftKeyDown(false);
        assertFalse(w.player.useItemOn(TestWorld.CONTROLLER, InteractionHand.OFF_HAND).isCanceled());
        assertFalse(w.player.useItemOn(AT, InteractionHand.MAIN_HAND).isCanceled());
        w.player.getInventory().setItem(0, stack(Items.STONE, 1));
        assertFalse(w.player.useItemOn(TestWorld.CONTROLLER, InteractionHand.MAIN_HAND).isCanceled());
        w.player.getInventory().setItem(0, ItemStack.EMPTY);
        w.player.setSpectator(true);
        // A spectator's click is cancelled yet opens no menu and no screen.
        assertTrue(w.player.useItemOn(TestWorld.CONTROLLER, InteractionHand.MAIN_HAND).isCanceled());
        assertNull(w.player.containerMenu);
        assertNull(w.client.screen);
        w.player.setSpectator(false);
        TerminalScreen screen = w.open();
        assertEquals(w.serverMenu().containerId, screen.getMenu().containerId);
    }

    @Test
    void browseMergesStoragesAndDrawsCounts() {
        TestWorld w = new TestWorld();
        // Each storage holds ten full stone stacks, 640 apiece, plus one extra: coal in the first,
        // five stones named Rock in the second.
        w.storage(AT, stones(10, stack(Items.COAL, 10)));
        w.storage(AT.offset(1, 0, 0), stones(10, named("Rock").copyWithCount(5)));
        w.open();
        assertEquals(List.of("Coal", "Rock", "Stone"), names(w));
        // Stone is merged over both storages to 1280 and drawn in its cell as 1.3k, while the
        // named stones stay a separate Rock entry.
        assertEquals(List.of(10L, 5L, 1280L), w.clientMenu().display.entries().stream().map(TerminalPackets.Display::count).toList());
        List<String> texts = w.client.render(0, 0).texts;
        assertTrue(texts.contains("1.3k"));
        for (String part : List.of("Storages: 2", "1.3k items", "3 results", "[Rock]", "[Coal]"))
            assertTrue(String.join(" ", texts).contains(part), part);
    }

    @Test
    void searchSortAndReverse() {
        TestWorld w = new TestWorld();
        w.storage(AT, stack(Items.STONE, 5), stack(Items.COAL, 50), stack(Items.IRON_INGOT, 20), stack(Items.GOLD_INGOT, 10), stack(GEAR, 30));
        w.open();
        clickSearch(w, 0);
        // Plain text matches item names.
        w.type("ingot");
        assertEquals(List.of("Gold Ingot", "Iron Ingot"), names(w));
        // "x" clears the search; the four ticks let the full list return.
        w.press("x");
        w.tick(4);
        assertEquals(5, names(w).size());
        // An @ prefix searches by namespace.
        w.type("@othermod");
        assertEquals(List.of("Gear"), names(w));
        clickSearch(w, 1);
        // A # prefix searches by tag; "#ingots" gives the two ingots.
        w.type("#ingots");
        assertEquals(List.of("Gold Ingot", "Iron Ingot"), names(w));
        clickSearch(w, 1);
        w.tick(4);
        assertEquals(List.of("Coal", "Gear", "Gold Ingot", "Iron Ingot", "Stone"), names(w));
        // The sort button shows the current mode and advances on a press. Pressing Name switches
        // to Count, giving 50, 30, 20, 10 and 5 for Coal, Gear, Iron Ingot, Gold Ingot and Stone.
        w.press("Name");
        assertEquals(List.of("Coal", "Gear", "Iron Ingot", "Gold Ingot", "Stone"), names(w));
        w.press("Count");
        // Count switches to Mod: the minecraft items by name, then the othermod Gear.
        assertEquals(List.of("Coal", "Gold Ingot", "Iron Ingot", "Stone", "Gear"), names(w));
        // "^" reverses the current order; pressing it again restores it, and Mod then switches
        // back to Name with Coal first.
        w.press("^");
        assertEquals(List.of("Gear", "Stone", "Iron Ingot", "Gold Ingot", "Coal"), names(w));
        w.press("^");
        w.press("Mod");
        assertEquals("Coal", names(w).get(0));
    }

    @Test
    void pagingByButtonsWheelKeysAndScrollbar() {
        TestWorld w = new TestWorld();
        namedStorages(w, 160);
        TerminalScreen s = w.open();
        // 160 entries on a 12 by 6 grid of 72 make three pages: 72, 72 and 16.
        assertEquals(3, w.clientMenu().display.pages());
        w.press("Next page");
        assertEquals(1, page(w));
        w.press("Previous page");
        assertEquals(0, page(w));
        // A downward wheel step over the grid turns to the next page.
        s.mouseScrolled(s.getGuiLeft() + 20, s.getGuiTop() + 60, 0, -1);
        assertEquals(1, page(w));
        s.keyPressed(GLFW.GLFW_KEY_PAGE_DOWN, 0, 0);
        assertEquals(2, page(w));
        s.keyPressed(GLFW.GLFW_KEY_PAGE_UP, 0, 0);
        assertEquals(1, page(w));
        // The scrollbar sits 4 pixels right of twelve 18-pixel columns that start 12 from the GUI
        // corner. Clicking its top jumps to page 0, and dragging to the bottom of six rows jumps
        // to the last page.
        int x = s.getGuiLeft() + 12 + 12 * 18 + 4, top = s.getGuiTop() + 54;
        s.mouseClicked(x, top, 0);
        assertEquals(0, page(w));
        s.mouseDragged(x, top + 6 * 18 - 1, 0, 0, 0);
        s.mouseReleased(x, top + 6 * 18 - 1, 0);
        assertEquals(2, page(w));
        // Extracting one item from each of slots 81 to 161 leaves at most 81 entries, two pages,
        // so the shown page is clamped from 2 to 1.
        for (int i = 81; i < 162; i++) w.controller.extractItem(i, 1, false);
        w.tick(10);
        assertEquals(List.of(1, 2), List.of(page(w), w.clientMenu().display.pages()));
    }

    @Test
    void sizeCyclesFittedAndServerPagesByGrid() {
        TestWorld w = new TestWorld();
        namedStorages(w, 200);
        w.open();
        // With 200 entries each size fills its page: default 12 by 6 (72), then expanded 18 by 10
        // (180).
        assertEquals(List.of(12, 6, 72), grid(w));
        w.press(SIZE);
        assertEquals(List.of(18, 10, 180), grid(w));
        // At 400 by 300 the expanded size shrinks to the 13 by 7 that fits, and further presses
        // cycle to 9 by 4 and back to 12 by 6.
        w.client.resize(400, 300);
        assertEquals(List.of(13, 7, 91), grid(w));
        w.press(SIZE);
        assertEquals(List.of(9, 4, 36), grid(w));
        w.press(SIZE);
        assertEquals(List.of(12, 6, 72), grid(w));
    }

    @Test
    void withdrawStackOneAndFillInventory() {
        TestWorld w = new TestWorld();
        w.storage(AT, stack(Items.STONE, 64), stack(Items.STONE, 36));
        w.open();
        // Button 1 takes a single stone, so 100 becomes 99.
        w.clickCell(0, 1);
        assertEquals(1, w.serverMenu().getCarried().getCount());
        assertEquals(99, network(w, Items.STONE));
        // The first left click returns the carried stone, and the second takes a full stack of 64,
        // leaving 36.
        w.clickCell(0, 0);
        w.clickCell(0, 0);
        assertEquals(64, w.serverMenu().getCarried().getCount());
        assertEquals(36, network(w, Items.STONE));
        // Another left click puts the 64 back, so the network holds 100 again.
        w.clickCell(0, 0);
        Inventory inventory = w.player.getInventory();
        for (int i = 2; i < 36; i++) inventory.setItem(i, stack(Items.COBBLESTONE, 64));
        inventory.setItem(1, stack(Items.STONE, 60));
        Screen.setShiftDown(true);
        // With only slot 0 empty and 60 stones in slot 1, a shift-click withdraws one stack: 4 top
        // slot 1 up to 64 and 60 fill slot 0. That leaves 36 in the network and nothing dropped.
        w.clickCell(0, 0);
        Screen.setShiftDown(false);
        assertEquals(List.of(60, 64, 36), List.of(inventory.getItem(0).getCount(), inventory.getItem(1).getCount(), network(w, Items.STONE)));
        assertEquals(List.of(), w.player.dropped);
    }

    @Test
    void depositCursorHeldAllAndShiftClick() {
        TestWorld w = new TestWorld();
        w.storage(AT);
        Inventory inventory = w.player.getInventory();
        // Inventory slots 9 to 12 are menu slots 0 to 3; menu slot 27 is the first hotbar slot,
        // the main hand.
        inventory.setItem(9, stack(Items.COAL, 5));
        inventory.setItem(12, stack(Items.STONE, 10));
        inventory.setItem(10, stack(Items.IRON_INGOT, 7));
        inventory.setItem(11, stack(Items.GOLD_INGOT, 3));
        w.open();
        Screen.setShiftDown(true);
        // A shift-click on a player slot deposits its five coal into the network.
        clickSlot(w, 0, 0);
        Screen.setShiftDown(false);
        assertEquals(5, network(w, Items.COAL));
        clickSlot(w, 1, 0);
        w.press("Deposit cursor");
        assertEquals(7, network(w, Items.IRON_INGOT));
        clickSlot(w, 3, 0);
        clickSlot(w, 27, 0);
        // Deposit held takes the ten stones now in the main hand but leaves the gold in slot 11.
        w.press("Deposit held");
        assertEquals(10, network(w, Items.STONE));
        assertEquals(3, inventory.getItem(11).getCount());
        // Deposit all empties the cursor and all 36 inventory slots.
        w.press("Deposit all");
        assertEquals(3, network(w, Items.GOLD_INGOT));
        assertTrue(w.serverMenu().getCarried().isEmpty());
        assertTrue(IntStream.range(0, 36).allMatch(i -> inventory.getItem(i).isEmpty()));
    }

    @Test
    void preferencesSavedAndReadByNextScreen() throws Exception {
        TestWorld w = new TestWorld();
        w.storage(AT, stack(Items.STONE, 5), stack(Items.COAL, 20), stack(Items.ENDER_PEARL, 1));
        TerminalScreen first = w.open();
        // Each change is saved: SIZE to EXPANDED, Name to COUNT, "^" to reverse, CRAFT to the
        // crafting panel, and the typed "o".
        w.press(SIZE);
        w.press("Name");
        w.press("^");
        w.press(CRAFT);
        clickSearch(w, 0);
        w.type("o");
        first.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(w.client.screen);
        String toml = Files.readString(TestWorld.GAME_DIR.resolve("config/lanlalia-client.toml"));
        for (String line : List.of("size = \"EXPANDED\"", "sort = \"COUNT\"", "reverseSort = true", "craftingPanel = true"))
            assertTrue(toml.contains(line), line);
        // Loading the mod again reads the file, and the new screen starts from those settings.
        ModLoader.load(TestWorld.GAME_DIR, Dist.CLIENT);
        w.open();
        var d = w.clientMenu().display;
        assertEquals(List.of(18, 10, true), List.of(d.columns(), d.rows(), d.crafting()));
        assertEquals("o", search(w).getValue());
        // "o" keeps Stone (5) and Coal (20) but not Ender Pearl, and the reversed count sort puts
        // the smaller first.
        assertEquals(List.of("Stone", "Coal"), names(w));
    }

    @Test
    void helpShowsSixParagraphsAndAnyInputCloses() {
        TestWorld w = new TestWorld();
        w.storage(AT, stack(Items.STONE, 5));
        TerminalScreen s = w.open();
        w.press("Help");
        String text = drawn(w);
        for (int i = 1; i <= 6; i++) assertTrue(text.contains(Component.translatable("gui.lanlalia.help_" + i).getString()), "help " + i);
        // While help is shown, a cell click only closes it and takes nothing.
        w.clickCell(0, 0);
        assertTrue(w.serverMenu().getCarried().isEmpty());
        assertFalse(drawn(w).contains(Component.translatable("gui.lanlalia.help_1").getString()));
        w.press("Help");
        // Escape also closes just the help, leaving the terminal screen open.
        s.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertSame(s, w.client.screen);
        assertFalse(drawn(w).contains(Component.translatable("gui.lanlalia.help_1").getString()));
    }
}
