// Stand-in for Minecraft: a menu type built from a factory.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public record MenuType<T extends AbstractContainerMenu>(IContainerFactory<T> factory) {
    public T create(int id, Inventory inventory, RegistryFriendlyByteBuf extra) { return factory.create(id, inventory, extra); }
}
