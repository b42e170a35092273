// Stand-in for Minecraft: a registry of values by id.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /**
     * A reused id replaces its value here; Minecraft rejects duplicate keys.
     */
    public <V extends T> V register(ResourceLocation id, V value) { byValue.remove(byId.put(id, value)); byValue.put(value, id); return value; }
    public T get(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(T value) { return byValue.get(value); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
