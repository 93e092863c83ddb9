// Stand-in for Minecraft 1.21.1: stonecutter; input 0, result 1. Each craft uses one input; the result stays while input remains.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class StonecutterMenu extends AbstractContainerMenu {
    public StonecutterMenu() { super(20, 33, 143, 33); }

    @Override
    protected void onTake(int slot, Player player, ItemStack taken) {
        if (slot != 1) return;
        shrink(0);
        if (getSlot(0).hasItem()) getSlot(1).set(taken.copy());
    }
}
