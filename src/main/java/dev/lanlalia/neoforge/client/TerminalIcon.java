/*
 * Draws the terminal's button icons. Each constant carries either a rectangle string or a text
 * glyph, plus an ARGB colour. draw scales the 16-unit grid to the requested pixel size, fills
 * every rectangle and then centres the glyph, both in the same tint.
 */
package dev.lanlalia.neoforge.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Flat-fill icons on a 16x16 grid. Each shape is a list of rectangles, four hex digits each: x, y,
 * width - 1 and height - 1; a glyph is drawn as text instead.
 */
public enum TerminalIcon {
	SORT_NAME("", "AZ", 0xff3b3b3b),
	SORT_COUNT("2a23 6627 a22b", "", 0xff3b3b3b),
	SORT_MOD("", "@", 0xff3b3b3b),
	ORDER_ASC("7310 6430 5550 4670 3790 6835", "", 0xff3b3b3b),
	ORDER_DESC("6235 3890 4970 5a50 6b30 7c10", "", 0xff3b3b3b),
	RESIZE("2241 2214 9241 c214 2c41 2914 9c41 c914", "", 0xff3b3b3b),
	CRAFT("1133 6133 b133 1633 6633 b633 1b33 6b33 bb33", "", 0xff6b4a2b),
	HELP("", "?", 0xff2b4a8b),
	CLOSE("3311 5511 7711 9911 bb11 b311 9511 5911 3b11", "", 0xff8b2b2b),
	PREVIOUS("4701 5603 6505 7407 8309 920b", "", 0xff3b3b3b),
	NEXT("b701 a603 9505 8407 7309 620b", "", 0xff3b3b3b),
	CLEAR("3391 6131 4607 b607 4d70 6704 9704", "", 0xff8b2b2b),
	REFILL("7115 4770 5850 6930 7a10 2cb1 2a02 da02", "", 0xff2b6b2b),
	DEPOSIT_ALL("24b0 2db0 2409 d409 28b0 7712", "", 0xff6b4a2b),
	DEPOSIT_CURSOR("3200 3310 3420 3530 3640 3750 3860 3930 6a13", "", 0xff3b3b3b),
	DEPOSIT_HELD("1733 b733 5556", "", 0xff2b4a8b);

	private final String shape;
	private final String glyph;
	private final int color;

	TerminalIcon(String shape, String glyph, int color) {
		this.shape = shape;
		this.glyph = glyph;
		this.color = color;
	}

	/** Inactive icons are drawn in a pale grey. */
	public void draw(GuiGraphics g, int x, int y, int size, boolean active) {
		int tint = active ? color : 0xff9a9a9a;
		// An empty shape splits into a single empty string, which the next line skips, so
		// glyph-only icons draw no rectangles.
		for (String rect : shape.split(" ")) {
			if (rect.isEmpty()) continue;
			int rx = Character.digit(rect.charAt(0), 16), ry = Character.digit(rect.charAt(1), 16);
			int rw = Character.digit(rect.charAt(2), 16) + 1, rh = Character.digit(rect.charAt(3), 16) + 1;
			// Each edge is multiplied before dividing by 16, so it is floored once; for "2a23" at
			// size 8 the fill runs from (x+1, y+5) to (x+2, y+7), and rectangles that touch on the
			// grid still touch on screen.
			g.fill(x + rx * size / 16, y + ry * size / 16, x + (rx + rw) * size / 16, y + (ry + rh) * size / 16, tint);
		}
		if (!glyph.isEmpty()) {
			int width = Minecraft.getInstance().font.width(glyph);
			// Horizontal centring uses the glyph's measured width; vertically it assumes text 8
			// pixels tall, and false turns the drop shadow off.
			g.drawString(Minecraft.getInstance().font, glyph, x + (size - width) / 2, y + (size - 8) / 2, tint, false);
		}
	}
}
