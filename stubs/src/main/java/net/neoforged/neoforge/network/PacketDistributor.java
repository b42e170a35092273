// Stand-in for NeoForge: sends payloads through their codecs to the other side of the same game.
package net.neoforged.neoforge.network;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        var player = Minecraft.getInstance().player;
        deliver(PayloadRegistrar.TO_SERVER, payload, player == null ? null : player.server);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_CLIENT, payload, player.client);
    }

    /**
     * Unlike NeoForge, no network is used: the payload is encoded, decoded in the same process and
     * handled at once for the receiver; with no client player, it is only encoded.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Entry<?>> handlers,
            CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Entry<T> entry = (PayloadRegistrar.Entry<T>) handlers.get(payload.type());
        if (entry == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        entry.codec().encode(buffer, (T) payload);
        if (receiver == null) return;
        T decoded = entry.codec().decode(buffer);
        if (buffer.readableBytes() > 0) throw new IllegalStateException("Payload " + payload.type().id() + " not read to the end");
        entry.handler().handle(decoded, () -> receiver);
    }
}
