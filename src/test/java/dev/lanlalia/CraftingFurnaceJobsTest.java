/*
 * Checks the terminal's crafting grid, the recipe viewer's transfer slot ranges, the furnace
 * manager panel and its raw requests, and auto-cooking upgrades pulling inputs and fuel from the
 * network. Each test builds a TestWorld and places storages and upgrades. It then drives the real
 * screen by coordinates relative to the GUI corner, with a tick after every click so both menus
 * agree before assertions. restore resets the crafting setting and the shift flag, both static,
 * after every test so a failed test cannot leave them set for the next.
 */
package dev.lanlalia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import dev.lanlalia.neoforge.LanlaLia;
import dev.lanlalia.neoforge.TerminalConfig;
import dev.lanlalia.neoforge.TerminalManagerPackets;
import dev.lanlalia.neoforge.TerminalMenu;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.library.load.PluginLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.network.PacketDistributor;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.AutoCookingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.init.ModItems;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class CraftingFurnaceJobsTest {
    private static final BlockPos A = new BlockPos(2, 64, 0), B = new BlockPos(3, 64, 0);

    /**
     * Replaces whatever sits in upgrade slot 0 and returns the wrapper so a test can check its
     * cooking slots and filters later.
     */
    private static AutoCookingUpgradeWrapper<?, ?, ?> upgrade(StorageBlockEntity storage, Item item) {
        var upgrade = new AutoCookingUpgradeWrapper<Object, Object, Object>(new ItemStack(item));
        storage.getStorageWrapper().getUpgradeHandler().setUpgrade(0, upgrade);
        return upgrade;
    }

    private static IItemHandlerModifiable slots(StorageBlockEntity storage) {
        return storage.getStorageWrapper().getInventoryHandler();
    }

    /**
     * An allow-list holding raw iron in filter slot 0, so raw iron is the only input the upgrade
     * may take.
     */
    private static AutoCookingUpgradeWrapper<?, ?, ?> filtered(StorageBlockEntity storage) {
        var upgrade = upgrade(storage, ModItems.AUTO_SMELTING_UPGRADE);
        upgrade.getInputFilterLogic().setAllowList(true);
        upgrade.getInputFilterLogic().getFilterHandler().setStackInSlot(0, new ItemStack(Items.RAW_IRON));
        return upgrade;
    }

    /**
     * Slot 0 is the input and slot 1 the fuel, as autoCookingPullsByFilter shows with raw iron and
     * oak logs.
     */
    private static ItemStack cooking(AutoCookingUpgradeWrapper<?, ?, ?> upgrade, int slot) {
        return upgrade.getCookingLogic().getCookingInventory().getStackInSlot(slot);
    }

    /**
     * index is a menu slot index; adding 8 aims at the middle of the 16-pixel slot.
     */
    private static void clickSlot(TestWorld w, int index, int button) {
        Slot slot = w.clientMenu().getSlot(index);
        w.screen().mouseClicked(w.screen().getGuiLeft() + slot.x + 8, w.screen().getGuiTop() + slot.y + 8, button);
        w.tick(1);
    }

    private static void click(TestWorld w, double x, double y) {
        w.screen().mouseClicked(w.screen().getGuiLeft() + x, w.screen().getGuiTop() + y, 0);
        w.tick(1);
    }

    /**
     * Counts player inventory slots 0 to 35 only, so armour, offhand and the cursor are left out.
     */
    private static int count(TestWorld w, Item item) {
        int total = 0;
        for (int i = 0; i < 36; i++) if (w.player.getInventory().getItem(i).is(item)) total += w.player.getInventory().getItem(i).getCount();
        return total;
    }

    private static List<String> texts(TestWorld w) {
        return w.client.render(0, 0).texts;
    }

    @AfterEach
    void restore() {
        TerminalConfig.CRAFTING.set(false);
        Screen.setShiftDown(false);
    }

    @Test
    void craftingPanel() {
        TestWorld w = new TestWorld();
        // Starts off so the button press below turns the grid on.
        TerminalConfig.CRAFTING.set(false);
        w.server.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.parse("test:planks"),
            new ShapelessRecipe(new ItemStack(Items.OAK_PLANKS, 4), List.of(Items.OAK_LOG))));
        StorageBlockEntity storage = w.storage(A, new ItemStack(Items.OAK_LOG, 5));
        w.player.getInventory().setItem(9, new ItemStack(Items.OAK_LOG, 3));
        w.open();
        w.press("Show or hide the crafting grid");
        assertTrue(w.serverMenu().craftingEnabled());
        // Menu slot 0 holds the player's three oak logs from inventory slot 9; the right click
        // into slot 36, the first grid cell, leaves one log there and gives a 4-plank result.
        clickSlot(w, 0, 0);
        clickSlot(w, 36, 1);
        assertEquals("4 minecraft:oak_planks", w.clientMenu().getSlot(TerminalMenu.RESULT_SLOT).getItem().toString());
        // The two leftover logs go back to slot 0 first, so the cursor is free to take the result.
        clickSlot(w, 0, 0);
        clickSlot(w, TerminalMenu.RESULT_SLOT, 0);
        assertEquals("4 minecraft:oak_planks", w.clientMenu().getCarried().toString());
        // Taking the result used up the only log in the grid.
        assertTrue(w.serverMenu().getSlot(36).getItem().isEmpty());
        // The planks go to slot 1, then both remaining logs go into the grid.
        clickSlot(w, 1, 0);
        clickSlot(w, 0, 0);
        clickSlot(w, 36, 0);
        Screen.setShiftDown(true);
        // A shift-click crafts everything the grid holds: two logs make 8 planks, which with the 4
        // in slot 1 gives 12.
        clickSlot(w, TerminalMenu.RESULT_SLOT, 0);
        Screen.setShiftDown(false);
        assertEquals(12, count(w, Items.OAK_PLANKS));
        assertTrue(w.serverMenu().getSlot(36).getItem().isEmpty());
        // Refill repeats the last recipe from the network: one log into the grid, leaving 4 of the
        // storage's 5.
        w.press("Refill the grid with the last recipe");
        assertEquals("1 minecraft:oak_log", w.serverMenu().getSlot(36).getItem().toString());
        assertEquals(4, slots(storage).getStackInSlot(0).getCount());
        // Returning the grid brings the storage back to 5.
        w.press("Put the crafting grid back into the network");
        assertTrue(w.serverMenu().getSlot(36).getItem().isEmpty());
        assertEquals(5, slots(storage).getStackInSlot(0).getCount());
        // After one more refill the grid holds one log when Escape closes the screen; the player
        // ends with exactly that log, since all three of their own were crafted.
        w.press("Refill the grid with the last recipe");
        w.screen().keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(w.client.screen);
        assertEquals(1, count(w, Items.OAK_LOG));
    }

    /**
     * The JEI crafting transfer handler for this menu must point its recipe range at exactly the
     * slots backed by a CraftingContainer, and its inventory range at exactly the player inventory
     * slots. Reordering the menu's slots breaks recipe transfer unless these ranges move with
     * them.
     */
    @Test
    void recipeViewerTransfer() {
        TestWorld w = new TestWorld();
        w.open();
        var handler = PluginLoader.TRANSFER_HANDLERS.stream().filter(h -> h.menuClass() == TerminalMenu.class
            && h.menuType() == LanlaLia.MENU.get() && h.recipeType() == RecipeTypes.CRAFTING).findFirst().orElseThrow();
        List<Slot> slots = w.serverMenu().slots;
        assertEquals(slots.stream().filter(s -> s.container instanceof CraftingContainer).toList(),
            slots.subList(handler.recipeSlotStart(), handler.recipeSlotStart() + handler.recipeSlotCount()));
        assertEquals(slots.stream().filter(s -> s.container == w.player.getInventory()).toList(),
            slots.subList(handler.inventorySlotStart(), handler.inventorySlotStart() + handler.inventorySlotCount()));
    }

    @Test
    void furnaceManager() {
        TestWorld w = new TestWorld();
        var smelting = upgrade(w.storage(A), ModItems.AUTO_SMELTING_UPGRADE);
        upgrade(w.storage(B), ModItems.AUTO_BLASTING_UPGRADE);
        FilterLogic input = smelting.getInputFilterLogic();
        w.player.getInventory().setItem(9, new ItemStack(Items.RAW_IRON, 8));
        w.open();
        // width is the screen width less twice the GUI left and 20; since click adds the GUI
        // corner back, tagField lands at screen height minus guiTop minus 40. Row one of the panel
        // is at y 29 + 31.
        int width = w.screen().width - 2 * w.screen().getGuiLeft() - 20, tagField = w.screen().height - 2 * w.screen().getGuiTop() - 40;
        // Picks up the eight raw iron before the panel opens, so the later slot clicks carry them.
        clickSlot(w, 0, 0);
        w.press("Furnace upgrades");
        assertTrue(texts(w).containsAll(List.of("Furnace upgrades", "Auto Smelting Upgrade", "Auto Blasting Upgrade", "On")));
        // width - 93 on the first row toggles the smelting upgrade, which the panel then shows as
        // Off.
        click(w, 10 + width - 93, 29 + 31);
        assertFalse(smelting.isEnabled());
        assertTrue(texts(w).contains("Off"));
        // width - 67 is the input slot: one click places the carried eight raw iron, the next
        // takes them back onto the cursor.
        click(w, 10 + width - 67, 29 + 31);
        assertEquals("8 minecraft:raw_iron", cooking(smelting, 0).toString());
        assertTrue(w.clientMenu().getCarried().isEmpty());
        click(w, 10 + width - 67, 29 + 31);
        assertTrue(cooking(smelting, 0).isEmpty());
        assertEquals("8 minecraft:raw_iron", w.clientMenu().getCarried().toString());
        // The click at x 40 on the first row comes before every filter edit, here and in the tag
        // field test.
        click(w, 40, 29 + 31);
        // Clicking the first filter slot with eight raw iron carried stores a single raw iron, and
        // the filter is an allow-list afterwards.
        click(w, 10 + 20, 29 + 83);
        assertEquals("1 minecraft:raw_iron", input.getFilterHandler().getStackInSlot(0).toString());
        assertTrue(input.isAllowList());
        click(w, 30, tagField);
        // Enter submits the typed tag, and the tick lets the request reach the server.
        w.type("#c:ingots");
        w.screen().keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0);
        w.tick(1);
        assertEquals(List.of("c:ingots"), input.getTagKeys().stream().map(t -> t.location().toString()).toList());
        // The click at (30, 29 + 117) removes the tag again.
        click(w, 30, 29 + 117);
        assertTrue(input.getTagKeys().isEmpty());
        // Pressing the button a second time hides the panel.
        w.press("Furnace upgrades");
        assertFalse(texts(w).contains("Furnace upgrades"));
    }

    /**
     * Storage B offers iron ingots, raw iron, sticks and oak logs. Raw iron is the only allowed
     * input and minecraft:logs the only allowed fuel tag, so 20 ticks move all 10 raw iron and 4
     * logs and leave the rest.
     */
    @Test
    void autoCookingPullsByFilter() {
        TestWorld w = new TestWorld();
        w.storage(B, new ItemStack(Items.IRON_INGOT, 5), new ItemStack(Items.RAW_IRON, 10), new ItemStack(Items.STICK, 3),
            new ItemStack(Items.OAK_LOG, 4));
        var upgrade = filtered(w.storage(A));
        upgrade.getFuelFilterLogic().setAllowList(true);
        upgrade.getFuelFilterLogic().addTag(TagKey.create(Registries.ITEM, ResourceLocation.parse("minecraft:logs")));
        w.tick(20);
        assertEquals("10 minecraft:raw_iron", cooking(upgrade, 0).toString());
        assertEquals("4 minecraft:oak_log", cooking(upgrade, 1).toString());
    }

    /**
     * Several upgrades compete for 128 raw iron. After 19 ticks nothing has been pulled; on the
     * 20th the filtered upgrade in the network takes 64. An unfiltered upgrade, an occupied input
     * slot, a disabled upgrade and a storage dropped from the controller's list all stay as they
     * were.
     */
    @Test
    void autoCookingRefusals() {
        TestWorld w = new TestWorld();
        w.storage(new BlockPos(1, 64, 0), new ItemStack(Items.RAW_IRON, 64), new ItemStack(Items.RAW_IRON, 64), new ItemStack(Items.COAL, 64));
        var pulling = filtered(w.storage(A));
        var empty = upgrade(w.storage(B), ModItems.AUTO_SMELTING_UPGRADE);
        var occupied = filtered(w.storage(new BlockPos(4, 64, 0)));
        occupied.getCookingLogic().getCookingInventory().setStackInSlot(0, new ItemStack(Items.RAW_IRON));
        var disabled = filtered(w.storage(new BlockPos(5, 64, 0)));
        disabled.setEnabled(false);
        var unlisted = filtered(w.storage(new BlockPos(6, 64, 0)));
        // The block stays in the level; only the controller's list loses the position.
        w.controller.getStoragePositions().remove(new BlockPos(6, 64, 0));
        w.tick(19);
        assertTrue(cooking(pulling, 0).isEmpty());
        w.tick(1);
        assertEquals(64, cooking(pulling, 0).getCount());
        assertTrue(cooking(empty, 0).isEmpty() && cooking(empty, 1).isEmpty());
        assertEquals(1, cooking(occupied, 0).getCount());
        assertTrue(cooking(disabled, 0).isEmpty());
        assertTrue(cooking(unlisted, 0).isEmpty());
    }

    /**
     * Sends raw manager requests for the server menu. Each one aimed at a storage outside the
     * network or at an out-of-range index must change nothing. Action 2 is checked against
     * isEnabled, 3 against the cooking slots, 5 against the filter slot and 6 against the tag
     * lists.
     */
    @Test
    void managerRequestRefusals() {
        TestWorld w = new TestWorld();
        var listed = filtered(w.storage(A));
        // Placed in the level without addStorage, so the controller never lists it.
        StorageBlockEntity stray = new StorageBlockEntity(B, 27);
        w.level.setBlockEntity(stray);
        var strayUpgrade = upgrade(stray, ModItems.AUTO_SMELTING_UPGRADE);
        w.player.getInventory().setItem(9, new ItemStack(Items.COAL, 8));
        w.open();
        clickSlot(w, 0, 0);
        int menu = w.serverMenu().containerId;
        send(menu, 2, B, 0, "");
        assertTrue(strayUpgrade.isEnabled());
        send(menu, 2, A, 1, "");
        send(menu, 2, A, -1, "");
        assertTrue(listed.isEnabled());
        send(menu, 3, A, 3, "");
        send(menu, 3, A, -1, "");
        assertTrue(cooking(listed, 0).isEmpty() && cooking(listed, 1).isEmpty());
        send(menu, 5, A, 32, "");
        assertEquals("1 minecraft:raw_iron", listed.getInputFilterLogic().getFilterHandler().getStackInSlot(0).toString());
        send(menu, 6, A, 0, "minecraft:no_such_tag");
        assertTrue(listed.getInputFilterLogic().getTagKeys().isEmpty());
        // With index -1 the fuel filter still gets no tag.
        send(menu, 6, A, -1, "c:ingots");
        assertTrue(listed.getFuelFilterLogic().getTagKeys().isEmpty());
        // A filter request with index -1 must be refused without an exception.
        assertDoesNotThrow(() -> send(menu, 5, A, -1, ""));
    }

    @Test
    void tagFieldHoldsNoMoreThanTheRequestCarries() {
        TestWorld w = new TestWorld();
        upgrade(w.storage(A), ModItems.AUTO_SMELTING_UPGRADE);
        w.open();
        w.press("Furnace upgrades");
        click(w, 40, 29 + 31);
        click(w, 30, w.screen().height - 2 * w.screen().getGuiTop() - 40);
        w.type("c:" + "a".repeat(70));
        assertDoesNotThrow(() -> w.screen().keyPressed(GLFW.GLFW_KEY_ENTER, 0, 0));
    }

    /**
     * Builds the five-argument manager Request, packing the position with asLong, and sends it as
     * the client would.
     */
    private static void send(int menu, int action, BlockPos pos, int index, String name) {
        PacketDistributor.sendToServer(new TerminalManagerPackets.Request(menu, action, pos.asLong(), index, name));
    }
}
