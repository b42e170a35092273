// Stand-in for Minecraft: AbstractWidget, a positioned GUI element that takes mouse and keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x, y;
    protected int width, height;
    public boolean active = true, visible = true;
    protected boolean isHovered;
    private boolean focused;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isHoveredOrFocused() { return isHovered || focused; }

    /**
     * Only visible is checked, so an inactive widget still counts as under the mouse; Minecraft
     * also requires active.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        renderWidget(g, mouseX, mouseY, partial);
        if (isHovered && tooltip != null) g.renderTooltip(Minecraft.getInstance().font, tooltip.message, mouseX, mouseY);
    }

    protected abstract void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partial);

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // No click sound plays here; Minecraft's widget plays one before onClick.
        if (!active || !visible || button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {}
    public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) { return false; }
    public boolean keyPressed(int key, int scan, int modifiers) { return false; }
    public boolean charTyped(char ch, int modifiers) { return false; }
}
