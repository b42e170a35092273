// Stand-in for Minecraft: the set-slot packet.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int getContainerId, int getStateId, int getSlot, ItemStack getItem) {
    public ClientboundContainerSetSlotPacket { getItem = getItem.copy(); }
}
