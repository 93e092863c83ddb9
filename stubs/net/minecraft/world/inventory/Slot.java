// Stand-in for Minecraft 1.21.1: a menu slot, its stack and its position on the screen.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int index, x, y;
    private ItemStack item = ItemStack.EMPTY;

    public Slot(int index, int x, int y) {
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() { return item; }

    public boolean hasItem() { return !item.isEmpty(); }

    public void set(ItemStack stack) { item = stack; }
}
