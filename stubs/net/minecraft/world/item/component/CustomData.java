// Stand-in for Minecraft 1.21.1: an item's custom NBT data, kept as an immutable value.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;

public record CustomData(CompoundTag tag) {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());

    public CustomData update(Consumer<CompoundTag> updater) {
        CompoundTag t = tag.copy();
        updater.accept(t);
        return new CustomData(t);
    }

    public boolean contains(String key) { return tag.contains(key); }

    public CompoundTag copyTag() { return tag.copy(); }
}
