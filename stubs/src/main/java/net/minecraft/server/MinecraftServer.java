// Stand-in for Minecraft: a server with one level.
package net.minecraft.server;

import java.util.*;
import net.minecraft.server.level.*;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();

    public ServerLevel overworld() { return overworld; }
    public RecipeManager getRecipeManager() { return recipes; }
    public void addPlayer(ServerPlayer player) { players.add(player); }

    /**
     * Only the Post tick event fires here, while NeoForge also posts ServerTickEvent.Pre first.
     */
    public void tickServer() {
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        for (ServerPlayer player : players) {
            if (player.containerMenu != null && !player.containerMenu.stillValid(player)) player.closeContainer();
            if (player.containerMenu != null) player.containerMenu.broadcastChanges();
        }
    }
}
