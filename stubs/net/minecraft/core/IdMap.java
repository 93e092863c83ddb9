// Stand-in for Minecraft 1.21.1: entries by numeric id.
package net.minecraft.core;

public interface IdMap<T> {
    /** The entry with this id, or null. */
    T byId(int id);
}
