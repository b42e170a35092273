// Stand-in for Minecraft: a server world with loadable chunks.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ServerLevel(MinecraftServer server) { super(false); this.server = server; }
    @Override public MinecraftServer getServer() { return server; }
    public ServerChunkCache getChunkSource() { return new ServerChunkCache(this); }
    @Override public boolean hasChunkAt(BlockPos pos) { return loaded(new ChunkPos(pos)) != null; }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { LevelChunk c = loaded(new ChunkPos(pos)); return c == null ? null : c.getBlockEntity(pos); }
    /**
     * Only clears the flag: no ChunkEvent.Unload is posted and no block entity gets
     * onChunkUnloaded, unlike NeoForge.
     */
    public void unloadChunk(ChunkPos pos) { if (chunks.containsKey(pos)) chunks.get(pos).loaded = false; }
    LevelChunk loaded(ChunkPos pos) { LevelChunk c = chunks.get(pos); return c != null && c.loaded ? c : null; }

    // A chunk that never existed is created loaded, without a load event.
    public void setBlockEntity(BlockEntity entity) {
        LevelChunk chunk = chunks.computeIfAbsent(new ChunkPos(entity.getBlockPos()), p -> new LevelChunk(p, true));
        BlockEntity old = chunk.getBlockEntities().put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
        entity.setLevel(this);
        if (chunk.loaded) entity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunks.get(new ChunkPos(pos));
        BlockEntity old = chunk == null ? null : chunk.getBlockEntities().remove(pos);
        if (old != null) old.setRemoved();
    }

    public void loadChunk(ChunkPos pos) {
        LevelChunk chunk = chunks.computeIfAbsent(pos, p -> new LevelChunk(p, false));
        if (chunk.loaded) return;
        chunk.loaded = true;
        new ArrayList<>(chunk.getBlockEntities().values()).forEach(BlockEntity::onLoad);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(this, chunk));
    }

    public void tick() {
        gameTime++;
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            for (BlockEntity e : chunk.loaded ? new ArrayList<>(chunk.getBlockEntities().values()) : List.<BlockEntity>of()) {
                // Only storage block entities tick here; Minecraft ticks every block entity that
                // has a ticker.
                if (e instanceof StorageBlockEntity storage && !e.isRemoved()) StorageBlockEntity.serverTick(this, e.getBlockPos(), storage);
            }
        }
    }
}
