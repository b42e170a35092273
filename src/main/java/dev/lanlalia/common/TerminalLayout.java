/*
 * Computes pixel positions for a terminal window. The window has a grid of 18-pixel cells inside a
 * fixed 144-by-156 frame, a sidebar holding the crafting area, and a nine-wide player inventory
 * centred below the grid. The compact constructor clamps columns to 9..18 and rows to 4..10. fit
 * picks a preset size and shrinks it to the viewport.
 */
package dev.lanlalia.common;

/** Grid geometry for a terminal window, independent of Minecraft. */
public record TerminalLayout(int columns, int rows, boolean crafting) {
    public static final int MIN_COLUMNS = 9;
    public static final int MAX_COLUMNS = 18;
    public static final int MIN_ROWS = 4;
    public static final int MAX_ROWS = 10;

    public enum Size {
        COMPACT(9, 4),
        BALANCED(12, 6),
        EXPANDED(18, 10);

        final int columns;
        final int rows;
        Size(int columns, int rows) { this.columns = columns; this.rows = rows; }

        /**
         * Steps through the presets in declaration order and wraps from EXPANDED back to COMPACT.
         */
        public Size next() { return values()[(ordinal() + 1) % values().length]; }
    }

    public TerminalLayout {
        columns = Math.clamp(columns, MIN_COLUMNS, MAX_COLUMNS);
        rows = Math.clamp(rows, MIN_ROWS, MAX_ROWS);
    }

    public static TerminalLayout fit(int viewportWidth, int viewportHeight, Size size, boolean crafting) {
        // Subtracts the 12-pixel margin and the 144-pixel frame, then counts whole cells: a
        // 400-wide viewport gives (400-156)/18 = 13 columns, so BALANCED keeps its 12; a result
        // under the minimum is raised again by the constructor.
        int maxColumns = (viewportWidth - 12 - 144) / 18;
        int maxRows = (viewportHeight - 12 - 156) / 18;
        return new TerminalLayout(
            Math.min(size.columns, maxColumns),
            Math.min(size.rows, maxRows),
            crafting
        );
    }

    public int gridX() { return 12; }
    public int gridY() { return 54; }
    public int gridWidth() { return columns * 18; }
    public int gridHeight() { return rows * 18; }
    public int pageSize() { return columns * rows; }
    public int width() { return gridWidth() + 144; }
    public int height() { return gridHeight() + 156; }
    public int sidebarX() { return gridWidth() + 22; }

    public int inventoryPanelY() { return gridHeight() + 58; }
    /**
     * Centres the 162-pixel inventory under the grid; with nine columns the offset is zero.
     */
    public int inventoryX() { return gridX() + (gridWidth() - 9 * 18) / 2; }
    public int inventoryY() { return inventoryPanelY() + 14; }
    public int hotbarY() { return inventoryY() + 58; }

    public int craftX() { return sidebarX() + 9; }
    public int craftY() { return 132; }
    public int resultX() { return sidebarX() + 85; }
    public int resultY() { return 150; }

    /** Converts terminal coordinates to a cell, or -1 outside the grid. */
    public int cell(double x, double y) {
        double gx = x - gridX();
        double gy = y - gridY();
        if (gx < 0 || gy < 0 || gx >= gridWidth() || gy >= gridHeight()) return -1;
        // Cells are numbered row by row: in a 12-column grid, a point 40 pixels right of and 20
        // pixels below the grid origin is cell 2 + 1*12 = 14.
        return (int) (gx / 18) + (int) (gy / 18) * columns;
    }
}
