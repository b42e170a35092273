/*
 * Extends a storage controller's network through link blocks. Every link block within 15 blocks
 * (straight-line distance) of a reached anchor joins the network, and so does every storage block
 * within that sphere. Manually linked blocks become roots. rebuild walks outward from the roots
 * breadth-first, records the anchors on the controller and an owner for each anchor per level, and
 * registers storages and links. Chunk and controller load events only queue work, which
 * processPending drains later for its server and turns into rebuilds; placements and link changes
 * trigger rebuilds directly.
 */
package dev.lanlalia.neoforge;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.p3pp3rf1y.sophisticatedcore.controller.ControllerBlockEntityBase;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageLinkBlockEntity;

/** Keeps link blocks and storage modules within a spherical range of linked anchors in a controller's network. */
public final class RangeLinking {
    private static final int RADIUS = 15;
    /**
     * For each level, maps a link position to the controller position that owns it; rebuild fills
     * it, and the weak keys let levels that are no longer referenced drop out.
     */
    private static final Map<ServerLevel, Map<BlockPos, BlockPos>> LINK_OWNERS = new WeakHashMap<>();
    /**
     * Load events add entries here and processPending drains them; the concurrent queues accept
     * adds from any thread.
     */
    private static final Queue<PendingChunk> PENDING_CHUNKS = new ConcurrentLinkedQueue<>();
    private static final Queue<PendingController> PENDING_CONTROLLERS = new ConcurrentLinkedQueue<>();
    /**
     * Set during rebuild so the link and storage callbacks that rebuild triggers do not start
     * another rebuild on this thread.
     */
    private static final ThreadLocal<Boolean> rebuilding = ThreadLocal.withInitial(() -> false);
    /**
     * Set while onStorageBlockPlaced links a block itself, so onLinkedBlockAdded does not make
     * that block a root.
     */
    private static final ThreadLocal<Boolean> automaticLink = ThreadLocal.withInitial(() -> false);

    private RangeLinking() {}

    private record PendingChunk(ServerLevel level, ChunkPos pos) {}
    private record PendingController(ServerLevel level, BlockPos pos) {}

    /**
     * Compares squared distances: an offset of (9, 12, 0) from an anchor gives 81 + 144 = 225,
     * which equals 15 squared and still counts. A controller without range state is never in
     * range.
     */
    public static boolean isWithinRange(ControllerBlockEntityBase controller, BlockPos pos) {
        if (!(controller instanceof RangeLinkControllerAccess access)) return false;
        for (BlockPos anchor : access.lanlalia$rangeAnchors()) {
            if (anchor.distSqr(pos) <= RADIUS * RADIUS) return true;
        }
        // Roots are checked as well, because rebuild only makes loaded link blocks into anchors.
        for (BlockPos root : access.lanlalia$rangeRoots()) {
            if (root.distSqr(pos) <= RADIUS * RADIUS) return true;
        }
        return false;
    }

    public static void onLinkedBlockAdded(ControllerBlockEntityBase controller, BlockPos pos) {
        // Only a link block added from outside this class becomes a root; additions made during a
        // rebuild, automatic links and non-link blocks are ignored.
        if (!(controller instanceof RangeLinkControllerAccess access) || rebuilding.get()
                || !(controller.getLevel() instanceof ServerLevel level)) return;
        if (!(level.getBlockEntity(pos) instanceof StorageLinkBlockEntity)) return;
        if (automaticLink.get()) return;
        access.lanlalia$rangeRoots().add(pos.immutable());
        rebuild((ControllerBlockEntity) controller, level, false);
    }

    public static void onLinkedBlockRemoved(ControllerBlockEntityBase controller, BlockPos pos) {
        if (!(controller instanceof RangeLinkControllerAccess access) || rebuilding.get()
                || !(controller.getLevel() instanceof ServerLevel level)) return;
        // Removes the position from the roots and rebuilds with pruning, so links reached only
        // through it are unlinked.
        access.lanlalia$rangeRoots().remove(pos);
        rebuild((ControllerBlockEntity) controller, level, true);
    }

    /** Queues the loaded controller for a rebuild in the next processPending pass. */
    public static void onControllerLoad(ControllerBlockEntityBase controller) {
        // Only full controllers in a server level are queued; others are ignored.
        if (controller instanceof ControllerBlockEntity c && c.getLevel() instanceof ServerLevel level) {
            PENDING_CONTROLLERS.add(new PendingController(level, c.getBlockPos().immutable()));
        }
    }

    /** Defers scanning of the loaded chunk until the next processPending pass. */
    public static void onChunkLoaded(ServerLevel level, LevelChunk chunk) {
        PENDING_CHUNKS.add(new PendingChunk(level, chunk.getPos()));
    }

    public static void processPending(MinecraftServer server) {
        // Affected controllers are collected in a set first, so each is rebuilt once per pass no
        // matter how many chunks refer to it.
        Set<ControllerRef> controllers = new HashSet<>();
        drainControllers(server, controllers);

        drainChunks(server, pending -> {
            ServerLevel level = pending.level();
            ChunkPos pos = pending.pos();
            // getChunkNow returns null for a chunk that is no longer loaded, and such entries are
            // dropped.
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
            if (chunk == null) return;
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (blockEntity instanceof StorageLinkBlockEntity link) {
                    // A link brings in both the controller it stores and the controller recorded
                    // as its owner, which can be different.
                    link.getControllerPos().ifPresent(ctrl -> controllers.add(new ControllerRef(level, ctrl)));

                    BlockPos mapped = LINK_OWNERS.getOrDefault(level, Map.of()).get(link.getBlockPos());
                    if (mapped != null) controllers.add(new ControllerRef(level, mapped));
                }
                if (blockEntity instanceof StorageBlockEntity storage) {
                    storage.getControllerPos().ifPresent(controllerPos -> {
                        controllers.add(new ControllerRef(level, controllerPos));
                        ControllerBlockEntity loaded = getLoadedController(level, controllerPos);
                        if (loaded != null) {
                            // Storage blocks are registered again with a loaded controller before
                            // the rebuild runs.
                            loaded.addStorage(storage.getBlockPos());
                        }
                    });
                }
            }
        });

        for (ControllerRef ref : controllers) {
            ControllerBlockEntity controller = getLoadedController(ref.level(), ref.pos());
            if (controller != null) {
                rebuild(controller, ref.level(), false);
            }
        }
    }

    private record ControllerRef(ServerLevel level, BlockPos pos) {}

    private static void drainControllers(MinecraftServer server, Set<ControllerRef> controllers) {
        // Handles only the entries present at the start. Entries for another server are put back
        // for a later pass, and the fixed count stops them being polled twice in this pass.
        int count = PENDING_CONTROLLERS.size();
        for (int i = 0; i < count; i++) {
            PendingController pending = PENDING_CONTROLLERS.poll();
            if (pending == null) return;
            if (pending.level().getServer() == server) {
                controllers.add(new ControllerRef(pending.level(), pending.pos()));
            } else {
                PENDING_CONTROLLERS.add(pending);
            }
        }
    }

    private static void drainChunks(MinecraftServer server, Consumer<PendingChunk> consumer) {
        // Uses the same bounded drain as for controllers.
        int count = PENDING_CHUNKS.size();
        for (int i = 0; i < count; i++) {
            PendingChunk pending = PENDING_CHUNKS.poll();
            if (pending == null) return;
            if (pending.level().getServer() == server) {
                consumer.accept(pending);
            } else {
                PENDING_CHUNKS.add(pending);
            }
        }
    }

    private static ControllerBlockEntity getLoadedController(ServerLevel level, BlockPos pos) {
        // Shifting right by 4 gives chunk coordinates and rounds down for negatives: -17 >> 4 is
        // -2.
        LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk != null && chunk.getBlockEntity(pos) instanceof ControllerBlockEntity controller
            ? controller : null;
    }

    /** Registers placements within range of a link block already owned by a controller. */
    public static void onStorageBlockPlaced(ServerLevel level, BlockPos placed) {
        BlockEntity placedEntity = level.getBlockEntity(placed);
        // Only placed storage and link blocks are handled.
        if (!(placedEntity instanceof StorageBlockEntity) && !(placedEntity instanceof StorageLinkBlockEntity)) return;

        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    // Skips offsets outside the sphere: the 31-cube loop tries 29,791 offsets but
                    // keeps only those within radius 15.
                    if (dx * dx + dy * dy + dz * dz > RADIUS * RADIUS) continue;
                    BlockPos around = placed.offset(dx, dy, dz);
                    if (!level.hasChunkAt(around)) continue;
                    if (!(level.getBlockEntity(around) instanceof StorageLinkBlockEntity)) continue;

                    // Only a link already recorded in LINK_OWNERS counts; the first one found
                    // decides the controller, and the search then ends.
                    BlockPos controllerPos = LINK_OWNERS.getOrDefault(level, Map.of()).get(around);
                    if (controllerPos == null || !level.hasChunkAt(controllerPos)) continue;
                    if (!(level.getBlockEntity(controllerPos) instanceof ControllerBlockEntity controller)) continue;

                    // A storage block is just added. A link placed near an owned link is linked
                    // automatically, then the controller is rebuilt.
                    if (placedEntity instanceof StorageBlockEntity) {
                        controller.addStorage(placed);
                    } else if (!placed.equals(around)) {
                        // The flag is set only around the addLinkedBlock call, and finally clears
                        // it even if that call throws.
                        automaticLink.set(true);
                        try {
                            controller.addLinkedBlock(placed);
                        } finally {
                            automaticLink.set(false);
                        }
                        rebuild(controller, level, false);
                    }
                    return;
                }
            }
        }
    }

    /** Rebuilds the range network by walking link blocks outward from the roots. */
    private static void rebuild(ControllerBlockEntity controller, ServerLevel level, boolean pruneOrphans) {
        // Returns at once when called again during a rebuild on the same thread.
        if (!(controller instanceof RangeLinkControllerAccess access) || rebuilding.get()) return;
        rebuilding.set(true);
        try {
            Set<BlockPos> anchors = access.lanlalia$rangeAnchors();
            // The old anchors are kept to restore unloaded ones and to find orphans after the
            // walk.
            Set<BlockPos> oldAnchors = new HashSet<>(anchors);
            Map<BlockPos, BlockPos> owners = LINK_OWNERS.computeIfAbsent(level, key -> new HashMap<>());
            // Removes every owner entry for this controller before the anchors found now are added
            // back.
            owners.entrySet().removeIf(entry -> entry.getValue().equals(controller.getBlockPos()));
            anchors.clear();

            // Breadth-first from the roots. visited makes sure each position is expanded once, and
            // only loaded link blocks become anchors.
            ArrayDeque<BlockPos> queue = new ArrayDeque<>(access.lanlalia$rangeRoots());
            Set<BlockPos> visited = new HashSet<>();
            while (!queue.isEmpty()) {
                BlockPos anchor = queue.removeFirst();
                if (!visited.add(anchor) || !level.hasChunkAt(anchor)
                        || !(level.getBlockEntity(anchor) instanceof StorageLinkBlockEntity)) continue;
                anchors.add(anchor.immutable());

                for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                    for (int dy = -RADIUS; dy <= RADIUS; dy++) {
                        for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                            if (dx * dx + dy * dy + dz * dz > RADIUS * RADIUS) continue;
                            BlockPos candidate = anchor.offset(dx, dy, dz);
                            if (!level.hasChunkAt(candidate)) continue;

                            BlockEntity blockEntity = level.getBlockEntity(candidate);
                            // Storage blocks are added without checking which controller they
                            // report.
                            if (blockEntity instanceof StorageBlockEntity) controller.addStorage(candidate);

                            if (!(blockEntity instanceof StorageLinkBlockEntity link)
                                    || candidate.equals(anchor)) continue;
                            // Link blocks bound to another controller are neither linked nor
                            // walked; unbound links and this controller's own links are.
                            if (link.getControllerPos().isPresent()
                                    && !link.getControllerPos().get().equals(controller.getBlockPos())) continue;

                            // The contains check avoids adding a link the controller already
                            // lists.
                            if (!controller.getLinkedBlocks().contains(candidate)) controller.addLinkedBlock(candidate);
                            queue.addLast(candidate.immutable());
                        }
                    }
                }
            }

            // Anchors in unloaded chunks cannot be checked, so they are kept rather than dropped.
            for (BlockPos old : oldAnchors) {
                if (!level.hasChunkAt(old)) anchors.add(old);
            }
            // Records each anchor as owned by this controller for later placement and chunk-load
            // lookups.
            for (BlockPos anchor : anchors) owners.put(anchor.immutable(), controller.getBlockPos().immutable());

            if (pruneOrphans) {
                // With pruning, old anchors that are loaded, no longer reached and not roots are
                // unlinked from the controller.
                for (BlockPos old : oldAnchors) {
                    if (anchors.contains(old)
                        || access.lanlalia$rangeRoots().contains(old)
                        || !level.hasChunkAt(old)) continue;
                    if (controller.getLinkedBlocks().contains(old)) controller.removeLinkedBlock(old);
                }
            }
            // Marks the range state initialized and marks the controller changed so it will be
            // saved.
            access.lanlalia$setRangeInitialized(true);
            controller.setChanged();
        } finally {
            // Cleared in finally so an exception cannot block later rebuilds on this thread.
            rebuilding.set(false);
        }
    }
}
