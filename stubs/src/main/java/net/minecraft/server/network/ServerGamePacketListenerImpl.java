// Stand-in for Minecraft: a server player's connection.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public record ServerGamePacketListenerImpl(ServerPlayer player) {
    /**
     * Applies the packet straight to the paired client menu, with no network.
     */
    public void send(ClientboundContainerSetSlotPacket p) {
        AbstractContainerMenu menu = player.client == null ? null : player.client.containerMenu;
        if (menu != null && p.getSlot() == -1 && p.getContainerId() == -1) menu.setCarried(p.getItem().copy());
        else if (menu != null && p.getContainerId() == menu.containerId) menu.setItem(p.getSlot(), p.getStateId(), p.getItem().copy());
    }
}
