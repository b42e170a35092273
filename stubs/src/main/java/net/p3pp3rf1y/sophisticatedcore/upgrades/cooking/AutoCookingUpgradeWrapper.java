// Stand-in for the storage mod: an auto-cooking upgrade with input and fuel filters.
package net.p3pp3rf1y.sophisticatedcore.upgrades.cooking;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

/**
 * Built from the upgrade stack alone, while the storage mod's wrapper also gets the storage and a
 * save callback.
 */
public class AutoCookingUpgradeWrapper<W, U, R> implements IUpgradeWrapper, ICookingUpgrade<R> {
    private final ItemStack upgradeStack;
    private final FilterLogic inputFilterLogic = new FilterLogic();
    private final FilterLogic fuelFilterLogic = new FilterLogic();
    private final CookingLogic<R> cookingLogic = new CookingLogic<>();
    private boolean enabled = true;

    public AutoCookingUpgradeWrapper(ItemStack upgradeStack) {
        this.upgradeStack = upgradeStack;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public ItemStack getUpgradeStack() {
        return upgradeStack;
    }

    @Override
    public CookingLogic<R> getCookingLogic() {
        return cookingLogic;
    }

    public FilterLogic getInputFilterLogic() {
        return inputFilterLogic;
    }

    public FilterLogic getFuelFilterLogic() {
        return fuelFilterLogic;
    }
}
