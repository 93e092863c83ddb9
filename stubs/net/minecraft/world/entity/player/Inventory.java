// Stand-in for Minecraft 1.21.1: a player's 36 slots and offhand (container index 36).
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class Inventory {
    private final Player player;
    private final ItemStack[] items = new ItemStack[37];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int i) { return items[i]; }

    public void setItem(int i, ItemStack stack) { items[i] = stack; }

    public ItemStack getSelected() { return items[selected]; }

    /** Merges into matching stacks, then fills empty slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
                ItemStack s = items[i];
                if (pass == 0 ? s.isEmpty() || !ItemStack.isSameItemSameComponents(s, stack) : !s.isEmpty()) continue;
                if (pass == 1) items[i] = s = stack.copyWithCount(0);
                int n = Math.min(stack.getCount(), stack.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
            }
        }
        return stack.isEmpty();
    }

    /** What does not fit is dropped where the player stands. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack)) Block.popResource(player.level(), player.blockPosition(), stack);
    }
}
