// Stand-in for Minecraft: Screen, a GUI screen with widgets, focus and input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    private static boolean shiftDown, controlDown;
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    /**
     * These read static flags rather than Minecraft's live keyboard state; only Shift has a
     * setter, so hasControlDown is never true.
     */
    public static boolean hasShiftDown() { return shiftDown; }
    public static boolean hasControlDown() { return controlDown; }
    public static void setShiftDown(boolean down) { shiftDown = down; }

    /**
     * Only the hover name is given, not Minecraft's further tooltip lines such as lore or
     * enchantments.
     */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) { return List.of(stack.getHoverName()); }

    public Component getTitle() { return title; }
    public List<AbstractWidget> children() { return Collections.unmodifiableList(widgets); }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null && focused != widget) focused.setFocused(false);
        if (widget != null) widget.setFocused(true);
        focused = widget;
    }

    public void tick() {}
    public void removed() {}
    public void onClose() { minecraft.setScreen(null); }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        for (AbstractWidget widget : List.copyOf(widgets)) widget.render(g, mouseX, mouseY, partial);
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) { g.fill(0, 0, width, height, 0xff20202a); }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (!widget.mouseClicked(mouseX, mouseY, button)) continue;
            if (widgets.contains(widget)) setFocused(widget);
            dragging = button == 0;
            return true;
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        dragging = false;
        for (AbstractWidget widget : List.copyOf(widgets)) if (widget.isMouseOver(mouseX, mouseY) && widget.mouseReleased(mouseX, mouseY, button)) return true;
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging && focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        for (AbstractWidget widget : List.copyOf(widgets)) if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) return true;
        return false;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape always closes and Tab moves no focus; Minecraft checks shouldCloseOnEsc and
        // navigates with Tab.
        if (key != GLFW.GLFW_KEY_ESCAPE) return focused != null && focused.keyPressed(key, scan, modifiers);
        onClose();
        return true;
    }

    public boolean charTyped(char ch, int modifiers) { return focused != null && focused.charTyped(ch, modifiers); }
}
