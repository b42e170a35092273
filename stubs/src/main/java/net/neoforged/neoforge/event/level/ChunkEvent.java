// Stand-in for NeoForge: chunk events.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    /**
     * Unlike NeoForge's Load event, this stub has no isNewChunk flag.
     */
    public static class Load extends ChunkEvent {
        private final Level level;
        private final ChunkAccess chunk;

        public Load(Level level, ChunkAccess chunk) { this.level = level; this.chunk = chunk; }
        public Level getLevel() { return level; }
        public ChunkAccess getChunk() { return chunk; }
    }
}
