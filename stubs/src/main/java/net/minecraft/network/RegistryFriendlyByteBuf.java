// Stand-in for Minecraft: the payload byte buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
