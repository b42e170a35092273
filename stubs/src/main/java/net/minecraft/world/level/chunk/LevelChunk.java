// Stand-in for Minecraft: a level chunk, loaded or not.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    public boolean loaded;

    public LevelChunk(ChunkPos pos, boolean loaded) { super(pos); this.loaded = loaded; }
}
