// Stand-in for Minecraft 1.21.1: the enchantments (with levels) held by an item component.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import net.minecraft.core.Holder;

/**
 * Keeps insertion order and has no tooltip flag, unlike the game's unordered map with a
 * show-in-tooltip flag.
 */
public record ItemEnchantments(Object2IntMap<Holder<Enchantment>> enchantments) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    public int getLevel(Holder<Enchantment> e) { return enchantments.getInt(e); }

    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return enchantments.object2IntEntrySet(); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    public static class Mutable {
        private final Object2IntMap<Holder<Enchantment>> enchantments;

        public Mutable(ItemEnchantments from) { enchantments = new Object2IntLinkedOpenHashMap<>(from.enchantments); }

        public void set(Holder<Enchantment> e, int level) {
            if (level <= 0) enchantments.removeInt(e);
            else enchantments.put(e, Math.min(level, 255));
        }

        public int getLevel(Holder<Enchantment> e) { return enchantments.getInt(e); }

        public Set<Holder<Enchantment>> keySet() { return enchantments.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(enchantments)); }
    }
}
