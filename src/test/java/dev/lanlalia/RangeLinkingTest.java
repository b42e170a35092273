/*
 * Checks how a controller gathers link blocks and storages. A link added to it brings in further
 * links and the storages near them, and a player's placement registers at once. Blocks set while a
 * chunk was unloaded appear on the next tick, saved links survive a reload, and removing a link
 * drops what was reached only through it. Links pointing at another controller, and storages past
 * them, stay out.
 */
package dev.lanlalia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageLinkBlockEntity;
import org.junit.jupiter.api.Test;

class RangeLinkingTest {
    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    /**
     * Sets block entities straight into the level, so the controller learns of them only through
     * its own scans, unlike placeBlockEntity.
     */
    private static void place(TestWorld w, boolean link, BlockPos... positions) {
        for (BlockPos pos : positions) w.level.setBlockEntity(link ? new StorageLinkBlockEntity(pos) : new StorageBlockEntity(pos, 27));
    }

    /**
     * Both steps matter: the block leaves the level and the controller drops the position.
     */
    private static void removeLink(TestWorld w, ControllerBlockEntity controller, BlockPos pos) {
        w.level.removeBlockEntity(pos);
        controller.removeLinkedBlock(pos);
    }

    @Test
    void linksCarryTheControllerRange() {
        TestWorld w = new TestWorld();
        // All at y 64: root at x 10, far at 22 reached through root, storage beside far, and
        // placed, loaded and late each farther out.
        BlockPos root = at(10, 0), far = at(22, 0), storage = at(22, 1), placed = at(24, 2), loaded = at(27, 3), late = at(30, 4);
        place(w, true, far);
        place(w, false, storage);
        place(w, true, root);
        w.controller.addLinkedBlock(root);
        // Adding root alone pulls in far as well.
        assertEquals(Set.of(root, far), w.controller.getLinkedBlocks());
        assertTrue(w.controller.getStoragePositions().contains(storage));
        w.player.placeBlockEntity(new StorageBlockEntity(placed, 27));
        assertTrue(w.controller.getStoragePositions().contains(placed));
        w.tick(1);
        // loaded is set while far's chunk is unloaded and appears only after the next tick.
        w.level.unloadChunk(new ChunkPos(far));
        place(w, false, loaded);
        w.level.loadChunk(new ChunkPos(far));
        assertFalse(w.controller.getStoragePositions().contains(loaded));
        w.tick(1);
        assertTrue(w.controller.getStoragePositions().contains(loaded));
        CompoundTag tag = w.controller.saveWithoutMetadata(w.level.registryAccess());
        // A fresh controller at the same position loads the saved tag; late is set before it joins
        // the level and is found on its first tick.
        ControllerBlockEntity reloaded = new ControllerBlockEntity(TestWorld.CONTROLLER);
        reloaded.loadWithComponents(tag, w.level.registryAccess());
        place(w, false, late);
        w.level.setBlockEntity(reloaded);
        w.tick(1);
        assertEquals(Set.of(root, far), reloaded.getLinkedBlocks());
        assertTrue(reloaded.getStoragePositions().containsAll(List.of(storage, placed, loaded, late)));
        // Removing root empties the set, so far, reached only through root, goes with it.
        removeLink(w, reloaded, root);
        assertTrue(reloaded.getLinkedBlocks().isEmpty());
    }

    @Test
    void pruningForeignLinksAndPlacement() {
        TestWorld w = new TestWorld();
        BlockPos east = at(10, 0), west = at(-10, 0), shared = at(0, 8), unloaded = at(22, 0), foreign = at(-22, 0),
            beyondForeign = at(-34, 0), unowned = at(0, -14), placed = at(0, -12);
        // east and west are added directly, and unloaded is reached through east. foreign points
        // to a controller at x -60, so neither it nor the storage beyond it joins, and unowned at
        // z -14 never joins either.
        place(w, true, east, west, unloaded, foreign, unowned);
        place(w, false, beyondForeign);
        ((StorageLinkBlockEntity) w.level.getBlockEntity(foreign)).setControllerPos(at(-60, 0));
        w.controller.addLinkedBlock(east);
        w.controller.addLinkedBlock(west);
        w.player.placeBlockEntity(new StorageLinkBlockEntity(shared));
        assertEquals(Set.of(east, west, shared, unloaded), w.controller.getLinkedBlocks());
        assertFalse(w.controller.getStoragePositions().contains(beyondForeign));
        // With unloaded's chunk unloaded, removing east still keeps unloaded in the set.
        w.level.unloadChunk(new ChunkPos(unloaded));
        removeLink(w, w.controller, east);
        assertEquals(Set.of(west, shared, unloaded), w.controller.getLinkedBlocks());
        // placed sits next to unowned, which never joined, and is not added.
        w.player.placeBlockEntity(new StorageBlockEntity(placed, 27));
        assertFalse(w.controller.getStoragePositions().contains(placed));
    }
}
