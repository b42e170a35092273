// Stand-in for Minecraft: a server player paired with a client player.
package net.minecraft.server.level;

import java.util.OptionalInt;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public Player client;
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        closeContainer();
        int id = containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menu.setSynchronizer(connection);
        RegistryFriendlyByteBuf extra = new RegistryFriendlyByteBuf();
        extra.writeBlockPos(pos);
        // The client opens the menu by a direct call instead of an open-screen packet.
        if (client != null) Minecraft.getInstance().openMenu(menu.getType(), id, extra, provider.getDisplayName());
        menu.sendAllDataToRemote();
        return OptionalInt.of(id);
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Leaves no menu open; Minecraft falls back to the player's inventory menu.
        containerMenu = null;
        if (client != null) client.containerMenu = null;
    }
}
