/*
 * Tests how the terminal's server handles requests and when it closes, in a world whose storage
 * holds two coal stacks of 64 and 10 plus 10 stone. Each request is built from the client menu's
 * current snapshot and sent with PacketDistributor. The assertions read server and client state
 * straight after sending, with no tick between, so the requests take effect as soon as they are
 * sent. Shared fixtures (AT, stack, network, page) come from TerminalJobsTest.
 */
package dev.lanlalia;

import static dev.lanlalia.TerminalJobsTest.AT;
import static dev.lanlalia.TerminalJobsTest.network;
import static dev.lanlalia.TerminalJobsTest.page;
import static dev.lanlalia.TerminalJobsTest.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import dev.lanlalia.neoforge.TerminalPackets;
import dev.lanlalia.neoforge.client.TerminalScreen;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class TerminalRulesTest {
    /**
     * Both coal stacks fold into one entry, so an unfiltered view has 2 matches (coal and stone)
     * and a "coal" filter has 1.
     */
    private static TestWorld world() {
        TestWorld w = new TestWorld();
        w.storage(AT, stack(Items.COAL, 64), stack(Items.COAL, 10), stack(Items.STONE, 10));
        w.open();
        return w;
    }

    /**
     * Menu id, grid size and crafting flag are copied from the client's latest snapshot, so only
     * action, revision, index, search and sequence differ from what the client itself would send.
     */
    private static void send(TestWorld w, int action, int revision, int index, String search, int sequence) {
        TerminalPackets.Snapshot d = w.clientMenu().display;
        PacketDistributor.sendToServer(new TerminalPackets.Request(d.menu(), action, revision, index, search, 0, false, 0,
            d.columns(), d.rows(), d.crafting(), sequence));
    }

    /**
     * Reuses the client's own revision and sequence so the request passes those checks and only
     * the action is under test.
     */
    private static void send(TestWorld w, int action, int index) {
        TerminalPackets.Snapshot d = w.clientMenu().display;
        send(w, action, d.revision(), index, "", d.sequence());
    }

    private static int matches(TestWorld w) {
        return w.serverMenu().display.matches();
    }

    @Test
    void requestsBeyond32InOneTickAreDropped() {
        TestWorld w = world();
        int sequence = w.serverMenu().display.sequence();
        // Sequences sequence+1 through +33 arrive within one tick, and only the 33rd carries the
        // coal filter. The server stops at sequence+32 with the unfiltered 2 matches, so the 33rd
        // was dropped.
        for (int i = 1; i <= 33; i++) send(w, 0, 0, -1, i == 33 ? "coal" : "", sequence + i);
        assertEquals(List.of(sequence + 32, 2), List.of(w.serverMenu().display.sequence(), matches(w)));
        // After one tick the same sequence+33 request is accepted and filters down to the single
        // coal entry.
        w.tick(1);
        send(w, 0, 0, -1, "coal", sequence + 33);
        assertEquals(1, matches(w));
    }

    @Test
    void olderViewSequenceIsIgnored() {
        TestWorld w = world();
        int sequence = w.serverMenu().display.sequence();
        send(w, 0, 0, -1, "coal", sequence + 5);
        // A lower sequence than one already handled is ignored, so the coal filter from sequence+5
        // stays in place.
        send(w, 0, 0, -1, "", sequence + 4);
        assertEquals(List.of(sequence + 5, 1), List.of(w.serverMenu().display.sequence(), matches(w)));
    }

    @Test
    void staleRevisionOnlyRefreshes() {
        TestWorld w = world();
        // Inserting straight into the controller changes the network without a tick, so the client
        // snapshot still shows 10 stone at entry 1 while the network holds 15.
        w.controller.insertItem(stack(Items.STONE, 5), false);
        assertEquals(10, w.clientMenu().display.entries().get(1).count());
        TerminalPackets.Snapshot d = w.clientMenu().display;
        // Action 1 on entry 1 carries a revision one ahead of the client's: nothing reaches the
        // cursor, but the reply updates the client to 15.
        send(w, 1, d.revision() + 1, 1, "", d.sequence());
        assertTrue(w.serverMenu().getCarried().isEmpty());
        assertEquals(List.of(15L, 15), List.of(w.clientMenu().display.entries().get(1).count(), network(w, Items.STONE)));
    }

    @Test
    void withdrawOntoOtherCursorItemDoesNothing() {
        TestWorld w = world();
        // Button 1 on cell 0 leaves one coal on the cursor, as the final count of 1 shows. Actions
        // 1 and 5 on the stone entry then leave the cursor and the network stone unchanged.
        w.clickCell(0, 1);
        send(w, 1, 1);
        send(w, 5, 1);
        assertTrue(w.serverMenu().getCarried().is(Items.COAL));
        assertEquals(List.of(1, 10), List.of(w.serverMenu().getCarried().getCount(), network(w, Items.STONE)));
    }

    @Test
    void craftingActionsRefusedWhilePanelOff() {
        TestWorld w = world();
        // Five stone go in inventory slot 9. With the panel on, the two slot clicks leave five
        // items in menu slot 36. The panel is switched off again before actions 7 and 8, which
        // must leave slot 36 and the network alone.
        w.player.getInventory().setItem(9, stack(Items.STONE, 5));
        w.press(TerminalJobsTest.CRAFT);
        TerminalJobsTest.clickSlot(w, 0, 0);
        TerminalJobsTest.clickSlot(w, 36, 0);
        w.press(TerminalJobsTest.CRAFT);
        send(w, 7, -1);
        send(w, 8, -1);
        assertEquals(List.of(5, 10), List.of(w.serverMenu().getSlot(36).getItem().getCount(), network(w, Items.STONE)));
    }

    @Test
    void screenFollowsThePageTheServerPullsBack() {
        TestWorld w = new TestWorld();
        TerminalJobsTest.namedStorages(w, 160);
        TerminalScreen s = w.open();
        w.press("Next page");
        w.press("Next page");
        // Takes one item from each of controller slots 54 to 161 (108 slots), which leaves a
        // single page, so the server pulls the view from page 2 back to page 0.
        List<ItemStack> taken = IntStream.range(54, 162).mapToObj(i -> w.controller.extractItem(i, 1, false)).toList();
        w.tick(10);
        assertEquals(List.of(0, 1), List.of(page(w), w.clientMenu().display.pages()));
        // Putting the items back restores three pages, but the page stays 0 until the click below.
        taken.forEach(stack -> w.controller.insertItem(stack, false));
        w.tick(10);
        w.client.resize(640, 360);
        assertEquals(List.of(0, 3), List.of(page(w), w.clientMenu().display.pages()));
        // x is 4 px right of a 12-column grid (12 + 12*18 = 228, so 232), and y is the last pixel
        // row of six rows (54 + 108 - 1 = 161). Pressing and releasing there selects page 2, the
        // last of three.
        int x = s.getGuiLeft() + 12 + 12 * 18 + 4, bottom = s.getGuiTop() + 54 + 6 * 18 - 1;
        s.mouseClicked(x, bottom, 0);
        s.mouseReleased(x, bottom, 0);
        assertEquals(2, page(w));
    }

    @Test
    void terminalClosesOutOfRangeOrWithoutController() {
        TestWorld w = world();
        // About 20 blocks from the controller, one tick is enough to clear the server menu and the
        // client screen.
        w.player.setPos(20.5, 65, 2.5);
        w.tick(1);
        assertEquals(List.of(true, true), List.of(w.player.containerMenu == null, w.client.screen == null));
        w.player.setPos(0.5, 65, 2.5);
        w.open();
        // With the player back in range, removing the controller's block entity closes both sides
        // within one tick as well.
        w.level.removeBlockEntity(TestWorld.CONTROLLER);
        w.tick(1);
        assertEquals(List.of(true, true), List.of(w.player.containerMenu == null, w.client.screen == null));
    }
}
