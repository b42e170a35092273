// Stand-in for the storage mod: an item and tag filter, allow or deny list.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

public class FilterLogic {
    private final ObservableFilterItemStackHandler filterHandler = new ObservableFilterItemStackHandler();
    private final Set<TagKey<Item>> tags = new LinkedHashSet<>();
    private boolean allowList;

    public ObservableFilterItemStackHandler getFilterHandler() {
        return filterHandler;
    }

    public Set<TagKey<Item>> getTagKeys() {
        return tags;
    }

    public void addTag(TagKey<Item> tag) {
        tags.add(tag);
    }

    public void removeTagName(TagKey<Item> tag) {
        tags.remove(tag);
    }

    public boolean isAllowList() {
        return allowList;
    }

    public void setAllowList(boolean allowList) {
        this.allowList = allowList;
    }

    /**
     * Matches by item type or tag only, while the storage mod's filter also offers other modes,
     * such as matching by mod or by components.
     */
    public boolean matchesFilter(ItemStack stack) {
        boolean listed = stack.getTags().anyMatch(tags::contains);
        for (int i = 0; i < filterHandler.getSlots() && !listed; i++) {
            ItemStack filter = filterHandler.getStackInSlot(i);
            listed = !filter.isEmpty() && stack.is(filter.getItem());
        }
        return listed == allowList;
    }

    public static class ObservableFilterItemStackHandler extends InventoryHandler {
        public ObservableFilterItemStackHandler() {
            super(16);
        }
    }
}
