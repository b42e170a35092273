// Stand-in for Minecraft: the loaded chunks of a level.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public record ServerChunkCache(ServerLevel level) {
    public LevelChunk getChunkNow(int x, int z) { return level.loaded(new ChunkPos(x, z)); }
}
