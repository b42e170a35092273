/*
 * Unit tests for the pure view and layout logic: aggregating stacks, search, sorting, compact
 * counts, fitting the grid and mapping pixels to cells. No game world is involved.
 */
package dev.lanlalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import dev.lanlalia.common.TerminalLayout;
import dev.lanlalia.common.TerminalLayout.Size;
import dev.lanlalia.common.TerminalView;
import dev.lanlalia.common.TerminalView.Entry;
import dev.lanlalia.common.TerminalView.Sort;
import org.junit.jupiter.api.Test;

class ViewLayoutTest {
    /**
     * id fills both the first and fourth fields, and name fills the third.
     */
    private static Entry<String> entry(String name, String id, long count, String... tags) {
        return new Entry<>(id, count, name, id, List.of(tags));
    }

    private static List<String> ids(List<Entry<String>> entries) {
        return entries.stream().map(Entry::id).toList();
    }

    private static List<Entry<String>> aggregate(String... inputs) {
        // Inputs look like "id count". The factory gives each entry count 0, so any count in the
        // results comes from aggregate summing.
        return TerminalView.aggregate(List.of(inputs), s -> s.split(" ")[0], s -> Long.parseLong(s.split(" ")[1]),
            s -> new Entry<>(s, 0, s, s.split(" ")[0], List.of()));
    }

    @Test
    void aggregateSkipsEmptyCountsAndThrowsOnOverflow() {
        // "b 0" and "c -1" are skipped. The two "a" inputs merge into the entry built from the
        // first, "a 2", with count 2 + 3 = 5.
        assertEquals(List.of(new Entry<>("a 2", 5, "a 2", "a", List.of())), aggregate("b 0", "a 2", "c -1", "a 3"));
        // Long.MAX_VALUE + 1 overflows, and the sum throws instead of wrapping.
        assertThrows(ArithmeticException.class, () -> aggregate("a " + Long.MAX_VALUE, "a 1"));
    }

    @Test
    void queryMatchesModTagAndEveryTerm() {
        List<Entry<String>> all = List.of(entry("Iron Ingot", "minecraft:iron_ingot", 1, "c:ingots"),
            entry("Gold Ingot", "minecraft:gold_ingot", 1, "c:ingots"), entry("Iron Gear", "othermod:iron_gear", 1),
            entry("Stone", "minecraft:stone", 1));
        // Stray and doubled spaces are ignored. Iron Gear lacks "ingot" and Gold Ingot lacks
        // "iron", so only Iron Ingot remains.
        assertEquals(List.of("minecraft:iron_ingot"), ids(TerminalView.query(all, " Iron  ingot ", Sort.NAME, false)));
    }

    @Test
    void sortBreaksTiesByIdAndReverseInvertsAll() {
        List<Entry<String>> all = List.of(entry("Gear", "b:gear", 1), entry("Gear", "a:gear", 1), entry("Axe", "c:axe", 2));
        // By name, Axe comes first, and the two "Gear" entries tie and fall back to id order, a
        // before b.
        assertEquals(List.of("c:axe", "a:gear", "b:gear"), ids(TerminalView.query(all, "", Sort.NAME, false)));
        // COUNT puts the larger count first (c:axe, a:gear, b:gear), and reverse flips the whole
        // list, tie-break included.
        assertEquals(List.of("b:gear", "a:gear", "c:axe"), ids(TerminalView.query(all, "", Sort.COUNT, true)));
    }

    @Test
    void compactCoversEachRange() {
        // Values below a thousand stay plain, and larger ones get one decimal and a unit suffix.
        assertEquals(List.of("999", "2.5M", "3.0G"),
            List.of(TerminalView.compact(999), TerminalView.compact(2_500_000), TerminalView.compact(3_000_000_000L)));
    }

    @Test
    void layoutFitsViewportWithinMinimum() {
        // A 100 by 100 viewport has no room to grow, so fit returns 9 columns by 4 rows.
        TerminalLayout tiny = TerminalLayout.fit(100, 100, Size.BALANCED, true);
        assertEquals(List.of(9, 4), List.of(tiny.columns(), tiny.rows()));
    }

    @Test
    void cellOutsideGridIsMinusOne() {
        TerminalLayout layout = new TerminalLayout(9, 4, false);
        // (52 - 12) / 18 = 2 and (74 - 54) / 18 = 1, so the cell is 1 * 9 + 2 = 11.
        assertEquals(11, layout.cell(12 + 40, 54 + 20));
        // Probes just left of x 12, at x 174 (one past 9 * 18), at y 53 above the grid, and at y
        // 126 (one past 4 * 18), so the right and bottom edges are exclusive.
        assertEquals(List.of(-1, -1, -1, -1), List.of(layout.cell(11, 60), layout.cell(12 + 162, 60),
            layout.cell(20, 53), layout.cell(20, 54 + 72)));
    }
}
