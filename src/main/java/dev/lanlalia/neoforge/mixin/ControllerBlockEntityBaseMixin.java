/*
 * Adds range-link state to Sophisticated Core storage controllers: a set of root positions, a set
 * of anchor positions and an initialized flag. The state is saved to and loaded from the block
 * entity's NBT. Controller lifecycle events (load, a link added, a link removed, a range check)
 * are forwarded to RangeLinking, which reads and changes this state through the
 * RangeLinkControllerAccess accessors.
 */
package dev.lanlalia.neoforge.mixin;

import dev.lanlalia.neoforge.RangeLinkControllerAccess;
import dev.lanlalia.neoforge.RangeLinking;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.p3pp3rf1y.sophisticatedcore.controller.ControllerBlockEntityBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ControllerBlockEntityBase.class)
abstract class ControllerBlockEntityBaseMixin implements RangeLinkControllerAccess {
	@Unique
	private final Set<BlockPos> lanlalia$rangeRoots = new HashSet<>();
	@Unique
	private final Set<BlockPos> lanlalia$rangeAnchors = new HashSet<>();
	@Unique
	private boolean lanlalia$rangeInitialized;

	/**
	 * The live sets are returned, not copies, so RangeLinking's edits change what is saved next.
	 */
	@Override
	public Set<BlockPos> lanlalia$rangeRoots() {
		return this.lanlalia$rangeRoots;
	}

	@Override
	public Set<BlockPos> lanlalia$rangeAnchors() {
		return this.lanlalia$rangeAnchors;
	}

	@Override
	public boolean lanlalia$rangeInitialized() {
		return this.lanlalia$rangeInitialized;
	}

	@Override
	public void lanlalia$setRangeInitialized(boolean initialized) {
		this.lanlalia$rangeInitialized = initialized;
	}

	@Inject(method = "saveAdditional(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V",
			at = @At("TAIL"))
	private void lanlalia$saveRangeLinks(CompoundTag tag, HolderLookup.Provider registries,
													  CallbackInfo callback) {
		// Positions are stored packed with BlockPos.asLong, one long per position, and unpacked
		// with BlockPos.of on load.
		tag.putLongArray("LanlaLiaRangeRoots", asLongArray(this.lanlalia$rangeRoots));
		tag.putLongArray("LanlaLiaRangeAnchors", asLongArray(this.lanlalia$rangeAnchors));
		tag.putBoolean("LanlaLiaRangeInitialized", this.lanlalia$rangeInitialized);
	}

	@Inject(method = "loadAdditional(Lnet/minecraft/nbt/CompoundTag;Lnet/minecraft/core/HolderLookup$Provider;)V",
			at = @At("TAIL"))
	private void lanlalia$loadRangeLinks(CompoundTag tag, HolderLookup.Provider registries,
													  CallbackInfo callback) {
		// Clearing first makes a load replace the current sets rather than merge into them. A tag
		// without these keys yields empty arrays and a false flag.
		this.lanlalia$rangeRoots.clear();
		this.lanlalia$rangeAnchors.clear();
		readPositions(tag, "LanlaLiaRangeRoots", this.lanlalia$rangeRoots);
		readPositions(tag, "LanlaLiaRangeAnchors", this.lanlalia$rangeAnchors);
		this.lanlalia$rangeInitialized = tag.getBoolean("LanlaLiaRangeInitialized");
	}

	/**
	 * This runs after the controller's own onLoad, so RangeLinking sees the controller fully
	 * loaded.
	 */
	@Inject(method = "onLoad()V", at = @At("TAIL"))
	private void lanlalia$initializeRangeLinks(CallbackInfo callback) {
		RangeLinking.onControllerLoad((ControllerBlockEntityBase) (Object) this);
	}

	@Inject(method = "addLinkedBlock(Lnet/minecraft/core/BlockPos;)Z", at = @At("RETURN"), cancellable = true)
	private void lanlalia$trackAddedLink(BlockPos pos, CallbackInfoReturnable<Boolean> callback) {
		// A link is reported only when the original addLinkedBlock returned true. Rejected or
		// duplicate additions never reach RangeLinking.
		if (callback.getReturnValue())
			RangeLinking.onLinkedBlockAdded((ControllerBlockEntityBase) (Object) this, pos);
	}

	@Inject(method = "removeLinkedBlock(Lnet/minecraft/core/BlockPos;)V", at = @At("TAIL"))
	private void lanlalia$trackRemovedLink(BlockPos pos, CallbackInfo callback) {
		RangeLinking.onLinkedBlockRemoved((ControllerBlockEntityBase) (Object) this, pos);
	}

	@Inject(method = "isWithinRange(Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true)
	private void lanlalia$allowRelayRange(BlockPos pos, CallbackInfoReturnable<Boolean> callback) {
		// A yes from RangeLinking ends the check at true before the original code runs. Otherwise
		// the controller's own range test decides as usual.
		if (RangeLinking.isWithinRange((ControllerBlockEntityBase) (Object) this, pos))
			callback.setReturnValue(true);
	}

	@Unique
	private static long[] asLongArray(Set<BlockPos> positions) {
		return positions.stream().mapToLong(BlockPos::asLong).toArray();
	}

	@Unique
	private static void readPositions(CompoundTag tag, String key, Set<BlockPos> into) {
		for (long packed : tag.getLongArray(key))
			into.add(BlockPos.of(packed));
	}
}
