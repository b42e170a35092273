// Stand-in for Minecraft: EditBox, a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32, cursor, textColor = 0xffe0e0e0;
    private boolean bordered = true, shadow = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { textColor = color; }
    public void setTextShadow(boolean shadow) { this.shadow = shadow; }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public String getValue() { return value; }
    /**
     * The select flag is ignored because this box keeps no selection.
     */
    public void moveCursorToEnd(boolean select) { cursor = value.length(); }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    private void edit(String text, int newCursor) {
        value = text;
        cursor = newCursor;
        changed();
    }

    private void changed() { if (responder != null) responder.accept(value); }

    private int textX() { return bordered ? getX() + 4 : getX(); }

    @Override
    public void onClick(double mouseX, double mouseY) { cursor = Math.clamp((long) (mouseX - textX() + 3) / 6, 0, value.length()); }

    @Override
    public boolean charTyped(char ch, int modifiers) {
        if (!isFocused() || ch < ' ' || ch == 127) return false;
        if (value.length() < maxLength) edit(value.substring(0, cursor) + ch + value.substring(cursor), cursor + 1);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!isFocused()) return false;
        // Only these six keys are handled; Minecraft also selects with Shift, jumps words with
        // Control, and does copy, cut, paste and select-all.
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial) {
        int x = textX(), y = bordered ? getY() + (height - 8) / 2 : getY(), room = bordered ? width - 8 : width;
        if (bordered) {
            g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xffffffff : 0xffa0a0a0);
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xff000000);
        }
        int start = Math.max(0, cursor - room / 6 + 1);
        if (value.isEmpty() && hint != null && !isFocused()) g.drawString(font, hint, x, y, 0xff707070, shadow);
        else g.drawString(font, font.plainSubstrByWidth(value.substring(start), room), x, y, textColor, shadow);
        int caret = x + font.width(value.substring(start, cursor));
        // The caret is drawn steadily while focused; Minecraft makes it blink.
        if (isFocused()) g.fill(caret, y - 1, caret + 1, y + 9, textColor | 0xff000000);
    }
}
