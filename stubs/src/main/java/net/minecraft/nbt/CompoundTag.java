// Stand-in for Minecraft: saved named values.
package net.minecraft.nbt;

import java.util.*;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    private Object get(String key, Object missing) { Object v = values.get(key); return v != null && v.getClass() == missing.getClass() ? v : missing; }
    public boolean contains(String key) { return values.containsKey(key); }
    public void putLongArray(String key, long[] value) { values.put(key, value.clone()); }
    public long[] getLongArray(String key) { return ((long[]) get(key, new long[0])).clone(); }
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public boolean getBoolean(String key) { return (Boolean) get(key, false); }
    public void putLong(String key, long value) { values.put(key, value); }
    public long getLong(String key) { return (Long) get(key, 0L); }
    public void putInt(String key, int value) { values.put(key, value); }
    public int getInt(String key) { return (Integer) get(key, 0); }
    public void putString(String key, String value) { values.put(key, value); }
    public String getString(String key) { return (String) get(key, ""); }
}
