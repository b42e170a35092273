// Stand-in for the storage mod: a storage's inventory and upgrades.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeHandler;

public class StorageWrapper {
    private final InventoryHandler inventoryHandler;
    private final UpgradeHandler upgradeHandler = new UpgradeHandler();

    public StorageWrapper(int slots) {
        inventoryHandler = new InventoryHandler(slots);
    }

    public IItemHandlerModifiable getInventoryHandler() {
        return inventoryHandler;
    }

    public UpgradeHandler getUpgradeHandler() {
        return upgradeHandler;
    }
}
