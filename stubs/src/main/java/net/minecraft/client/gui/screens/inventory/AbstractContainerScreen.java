// Stand-in for Minecraft: AbstractContainerScreen, a screen over a menu whose slot clicks go to the server menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle = Component.literal("Inventory");
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;
    protected int inventoryLabelX = 8, inventoryLabelY = imageHeight - 94;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected abstract void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xff404040, false);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.renderBackground(g, mouseX, mouseY, partial);
        renderBg(g, partial, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        hoveredSlot = findSlot(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            int x = leftPos + slot.x, y = topPos + slot.y;
            g.renderItem(slot.getItem(), x, y);
            g.renderItemDecorations(font, slot.getItem(), x, y);
            if (slot == hoveredSlot) g.fill(x, y, x + 16, y + 16, 0x80ffffff);
        }
        g.pose().pushPose();
        g.pose().translate(leftPos, topPos, 0);
        renderLabels(g, mouseX, mouseY);
        g.pose().popPose();
        ItemStack carried = menu.getCarried();
        g.renderItem(carried, mouseX - 8, mouseY - 8);
        g.renderItemDecorations(font, carried, mouseX - 8, mouseY - 8);
    }

    protected void renderTooltip(GuiGraphics g, int mouseX, int mouseY) {
        if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem())
            g.renderComponentTooltip(font, getTooltipFromItem(minecraft, hoveredSlot.getItem()), mouseX, mouseY);
    }

    protected Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x, y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && y >= -1 && x < 17 && y < 17) return slot;
        }
        return null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight;
        // Buttons above 1 are refused, with no drag-spreading, throwing or middle-click clone.
        if (slot == null && !outside || button > 1) return false;
        // Clicks go straight to the paired server player's menu and are broadcast at once;
        // Minecraft sends them through the game mode as a packet.
        ServerPlayer server = minecraft.player.server;
        AbstractContainerMenu target = server.containerMenu;
        if (target != null && target.containerId == menu.containerId) {
            target.clicked(slot == null ? -999 : slot.index, button, hasShiftDown() && slot != null ? ClickType.QUICK_MOVE : ClickType.PICKUP, server);
            target.broadcastChanges();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (super.keyPressed(key, scan, modifiers)) return true;
        // Only E closes; Minecraft uses the configurable inventory key and also handles hotbar
        // number keys.
        if (key != GLFW.GLFW_KEY_E) return false;
        onClose();
        return true;
    }

    @Override public void tick() { containerTick(); }

    protected void containerTick() {}

    @Override
    public void removed() {
        ServerPlayer server = minecraft.player.server;
        // The server menu is closed by a direct call; Minecraft's client sends a close packet.
        if (server.containerMenu != null && server.containerMenu.containerId == menu.containerId) server.closeContainer();
    }
}
