// Stand-in for Minecraft: a chunk column of block entities.
package net.minecraft.world.level.chunk;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class ChunkAccess {
    private final ChunkPos pos;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos pos) { this.pos = pos; }
    public ChunkPos getPos() { return pos; }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
}
