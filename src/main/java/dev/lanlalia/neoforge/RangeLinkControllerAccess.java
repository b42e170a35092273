/*
 * The per-controller root and anchor position sets and the initialized flag that range linking
 * reads and writes.
 */
package dev.lanlalia.neoforge;

import java.util.Set;

import net.minecraft.core.BlockPos;

/** Controller state used by range linking. */
public interface RangeLinkControllerAccess {
    Set<BlockPos> lanlalia$rangeRoots();
    Set<BlockPos> lanlalia$rangeAnchors();
    boolean lanlalia$rangeInitialized();
    void lanlalia$setRangeInitialized(boolean initialized);
}
