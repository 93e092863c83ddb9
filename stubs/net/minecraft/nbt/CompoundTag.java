// Stand-in for Minecraft 1.21.1: an NBT compound of named values.
package net.minecraft.nbt;

import java.util.TreeMap;

public final class CompoundTag implements Tag {
    private final TreeMap<String, Object> tags = new TreeMap<>();

    public void putLong(String key, long v) { tags.put(key, v); }

    public void putInt(String key, int v) { tags.put(key, v); }

    public void putBoolean(String key, boolean v) { tags.put(key, (byte) (v ? 1 : 0)); }

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public boolean contains(String key) { return tags.containsKey(key); }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int getInt(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }

    public long getLong(String key) { return tags.get(key) instanceof Number n ? n.longValue() : 0L; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v instanceof Tag t ? t.copy() : v));
        return c;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    /**
     * Prints the map's own form, such as {a=1}, not the game's SNBT text, such as {a:1}.
     */
    @Override
    public String toString() { return tags.toString(); }
}
