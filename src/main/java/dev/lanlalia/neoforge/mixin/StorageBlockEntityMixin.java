/*
 * Hooks the end of each Sophisticated Storage block entity's server tick and calls
 * FurnaceAutomation with the level, position and storage, but only once every 20 game ticks.
 */
package dev.lanlalia.neoforge.mixin;

import dev.lanlalia.neoforge.FurnaceAutomation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StorageBlockEntity.class)
abstract class StorageBlockEntityMixin {
	@Inject(method = "serverTick(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/p3pp3rf1y/sophisticatedstorage/block/StorageBlockEntity;)V",
			at = @At("TAIL"))
	private static void lanlalia$feedRemoteAutoCooking(Level level, BlockPos pos,
																	StorageBlockEntity storage,
																	CallbackInfo callback) {
		// The modulo gates on world game time, so all storages run on the same ticks: time 40
		// runs, times 41 to 59 skip.
		if (level.getGameTime() % 20L == 0L)
			FurnaceAutomation.tick(level, pos, storage);
	}
}
