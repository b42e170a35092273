/*
 * Feeds autocooking upgrades in a storage block from the rest of its controller's network. tick
 * returns early on the client, when the controller is missing or not loaded, or when the storage
 * is not registered with that controller. Otherwise it takes one snapshot of the network. For each
 * enabled upgrade, pullOne then fills the empty input and fuel slots from that snapshot.
 */
package dev.lanlalia.neoforge;

import dev.lanlalia.common.TerminalView;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.AutoCookingUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.cooking.CookingLogic;
import net.p3pp3rf1y.sophisticatedstorage.block.ControllerBlockEntity;
import net.p3pp3rf1y.sophisticatedstorage.block.StorageBlockEntity;

/**
 * Autocooking support for storage modules attached to controllers.
 */
public final class FurnaceAutomation {
    private FurnaceAutomation() {}

    public static void tick(Level level, BlockPos pos, StorageBlockEntity storage) {
        if (level.isClientSide) return;
        Optional<BlockPos> controllerPos = storage.getControllerPos();
        // The loaded-chunk check comes before the block entity lookup, so the controller is only
        // read at a loaded position.
        if (controllerPos.isEmpty()
                || !level.hasChunkAt(controllerPos.get())
                || !(level.getBlockEntity(controllerPos.get()) instanceof ControllerBlockEntity controller)
                || !controller.getStoragePositions().contains(pos)) {
            return;
        }

        List<AutoCookingUpgradeWrapper> autoUpgrades = storage.getStorageWrapper().getUpgradeHandler()
            .getWrappersThatImplement(AutoCookingUpgradeWrapper.class);
        if (autoUpgrades.isEmpty()) return;

        ControllerNetwork network = new ControllerNetwork(controller);
        // All upgrades share one snapshot per tick and its counts are not reduced after
        // extraction, so a later pull may get less than the entry lists.
        List<TerminalView.Entry<ItemStack>> available = network.snapshot();
        for (AutoCookingUpgradeWrapper<?, ?, ?> upgrade : autoUpgrades) {
            if (!upgrade.isEnabled()) continue;
            CookingLogic.CookingComponentItemHandler cooking = upgrade.getCookingLogic().getCookingInventory();
            // Slot 0 is filled through the input filter and slot 1 through the fuel filter.
            pullOne(network, available, cooking, 0, upgrade.getInputFilterLogic());
            pullOne(network, available, cooking, 1, upgrade.getFuelFilterLogic());
        }
    }

    private static void pullOne(ControllerNetwork network,
                                List<TerminalView.Entry<ItemStack>> available,
                                IItemHandler cooking,
                                int slot,
                                FilterLogic filter) {
        // Only an empty slot is refilled; a slot index beyond the handler's size is ignored.
        if (slot >= cooking.getSlots() || !cooking.getStackInSlot(slot).isEmpty()) return;
        FilterLogic.ObservableFilterItemStackHandler handler = filter.getFilterHandler();
        // A filter counts as configured if it has tag keys or any non-empty filter slot; an
        // unconfigured filter pulls nothing.
        boolean configured = !filter.getTagKeys().isEmpty();
        for (int i = 0; i < handler.getSlots() && !configured; i++) {
            configured = !handler.getStackInSlot(i).isEmpty();
        }
        if (!configured) return;

        // Only the first entry that passes both the filter and the slot's validity check is used,
        // and the method returns after it whatever the outcome.
        for (TerminalView.Entry<ItemStack> entry : available) {
            ItemStack candidate = entry.value();
            if (!filter.matchesFilter(candidate) || !cooking.isItemValid(slot, candidate)) continue;
            // Caps the amount by the stored count, the item's stack size and the slot limit: 300
            // coal with a stack size of 64 and a slot limit of 64 moves 64.
            int amount = (int) Math.min(entry.count(), Integer.MAX_VALUE);
            amount = Math.min(amount, Math.min(candidate.getMaxStackSize(), cooking.getSlotLimit(slot)));
            if (amount <= 0) return;
            ItemStack extracted = network.extract(candidate, amount);
            if (extracted.isEmpty()) return;
            ItemStack remainder = cooking.insertItem(slot, extracted, false);
            // Anything the cooking slot rejects goes back into the network.
            if (!remainder.isEmpty()) network.insert(remainder);
            return;
        }
    }
}
