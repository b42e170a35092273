// Stand-in for Minecraft: chat colours.
package net.minecraft;

public enum ChatFormatting {
    BLACK(0), DARK_GRAY(0x555555), GRAY(0xAAAAAA), WHITE(0xFFFFFF), GOLD(0xFFAA00), YELLOW(0xFFFF55), RED(0xFF5555),
    GREEN(0x55FF55), AQUA(0x55FFFF), BLUE(0x5555FF), BOLD(null), RESET(null);

    private final Integer color;

    ChatFormatting(Integer color) { this.color = color; }
    public Integer getColor() { return color; }
}
