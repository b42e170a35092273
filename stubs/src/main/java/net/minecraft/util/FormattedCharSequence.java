// Stand-in for Minecraft: a line of text to draw.
package net.minecraft.util;

public interface FormattedCharSequence {
    String getString();

    static FormattedCharSequence forward(String text) { return () -> text; }
}
