// Stand-in for the storage mod: the upgrades of a storage by upgrade slot.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UpgradeHandler {
    private final Map<Integer, IUpgradeWrapper> wrappers = new TreeMap<>();

    public Map<Integer, IUpgradeWrapper> getSlotWrappers() {
        return wrappers;
    }

    public <T> List<T> getWrappersThatImplement(Class<T> type) {
        return wrappers.values().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * Set directly here, not derived from upgrade items in slots.
     */
    public void setUpgrade(int slot, IUpgradeWrapper wrapper) {
        if (wrapper == null) wrappers.remove(slot);
        else wrappers.put(slot, wrapper);
    }
}
