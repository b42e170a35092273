// Stand-in for Minecraft: the built-in registries.
package net.minecraft.core.registries;

import java.util.*;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.*;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();
    public static final Registry<Item> ITEM = registry(Registries.ITEM);
    public static final Registry<MenuType<?>> MENU = registry(Registries.MENU);

    static {
        Items.bootstrap();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        // Unlike Minecraft, any key here gets an empty registry made on first use.
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>());
    }
}
