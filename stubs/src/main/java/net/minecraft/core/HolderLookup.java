// Stand-in for Minecraft: registry lookups for item tags.
package net.minecraft.core;

import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public interface HolderLookup {
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // Never throws, unlike Minecraft; each tag is resolved by scanning every item.
            return tag -> {
                List<T> tagged = new ArrayList<>();
                for (Item item : BuiltInRegistries.ITEM) if (key.equals(tag.registry()) && item.tags().contains(tag)) tagged.add((T) item);
                return tagged.isEmpty() ? Optional.empty() : Optional.of(tagged);
            };
        }
    }

    interface RegistryLookup<T> {
        Optional<List<T>> get(TagKey<T> tag);
    }
}
