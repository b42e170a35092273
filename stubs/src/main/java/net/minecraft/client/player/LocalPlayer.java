// Stand-in for Minecraft: LocalPlayer, the client player paired with its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getName().getString());
        this.server = server;
        setPos(server.getX(), server.getY(), server.getZ());
    }
}
