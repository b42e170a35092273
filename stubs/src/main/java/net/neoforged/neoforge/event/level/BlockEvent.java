// Stand-in for NeoForge: block events.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class BlockEvent extends Event {
    /**
     * Unlike NeoForge's event, this one has no entity or block states.
     */
    public static class EntityPlaceEvent extends BlockEvent {
        private final Level level;
        private final BlockPos pos;

        public EntityPlaceEvent(Level level, BlockPos pos) { this.level = level; this.pos = pos; }
        public Level getLevel() { return level; }
        public BlockPos getPos() { return pos; }
    }
}
