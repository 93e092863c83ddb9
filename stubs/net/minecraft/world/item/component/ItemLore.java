// Stand-in for Minecraft 1.21.1: an item's lore lines.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Holds only the lines, without the game's styled copy.
 */
public record ItemLore(List<Component> lines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore withLineAdded(Component line) {
        List<Component> l = new ArrayList<>(lines);
        l.add(line);
        return new ItemLore(List.copyOf(l));
    }
}
