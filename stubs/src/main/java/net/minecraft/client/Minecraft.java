// Stand-in for Minecraft: the client, one player in one level with a screen, paired with its server player.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private int width, height;

    public static Minecraft getInstance() { return instance; }

    public static Minecraft start(ServerPlayer server, int width, int height) {
        Minecraft minecraft = new Minecraft();
        minecraft.width = width;
        minecraft.height = height;
        minecraft.level = new ClientLevel(server.serverLevel());
        minecraft.player = new LocalPlayer(minecraft.level, server);
        server.client = minecraft.player;
        return instance = minecraft;
    }

    public void openMenu(MenuType<?> type, int containerId, RegistryFriendlyByteBuf extra, Component title) {
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), extra);
        player.containerMenu = menu;
        setScreen(MenuScreens.create(type, menu, player.getInventory(), title));
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        // Init gets the unscaled size passed to start or resize, where Minecraft passes the
        // GUI-scaled window size.
        if (next != null) next.init(this, width, height);
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (screen != null) screen.init(this, width, height);
    }

    public void tick() {
        // Unlike Minecraft, whose tick does not close screens itself, this stub drops a container
        // screen once the player's menu is no longer that screen's menu.
        if (screen instanceof AbstractContainerScreen<?> open && player.containerMenu != open.getMenu()) setScreen(null);
        if (screen != null) screen.tick();
    }

    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(width, height);
        if (screen != null) screen.render(g, mouseX, mouseY, 0);
        g.flush();
        return g;
    }

    public GuiGraphics screenshot(Path png, int mouseX, int mouseY) {
        GuiGraphics g = render(mouseX, mouseY);
        try {
            if (png.toAbsolutePath().getParent() != null) Files.createDirectories(png.toAbsolutePath().getParent());
            ImageIO.write(g.image, "png", png.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return g;
    }
}
