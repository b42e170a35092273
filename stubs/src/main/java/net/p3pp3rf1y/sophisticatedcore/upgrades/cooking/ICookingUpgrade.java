// Stand-in for the storage mod: an upgrade that cooks.
package net.p3pp3rf1y.sophisticatedcore.upgrades.cooking;

public interface ICookingUpgrade<T> {
    CookingLogic<T> getCookingLogic();
}
