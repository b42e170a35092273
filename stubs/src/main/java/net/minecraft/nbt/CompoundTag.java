// Stand-in for Minecraft: saved named values.
package net.minecraft.nbt;

import java.util.*;

/**
 * Stores only long arrays and booleans, unlike Minecraft's CompoundTag.
 */
public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    private Object get(String key, Object missing) { Object v = values.get(key); return v != null && v.getClass() == missing.getClass() ? v : missing; }
    public void putLongArray(String key, long[] value) { values.put(key, value.clone()); }
    public long[] getLongArray(String key) { return ((long[]) get(key, new long[0])).clone(); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public boolean getBoolean(String key) { return (Boolean) get(key, false); }
}
