// Stand-in for Minecraft: ClientLevel, the client's view of the server level.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(true);
        this.server = server;
    }

    @Override public long getGameTime() { return server.getGameTime(); }
}
