// Stand-in for Minecraft 1.21.1: loom; banner 0, dye 1, pattern 2, result 3 (the host sets the result).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LoomMenu extends AbstractContainerMenu {
    public LoomMenu() { super(13, 26, 33, 26, 23, 45, 143, 58); }

    @Override
    protected void onTake(int slot, Player player, ItemStack taken) {
        if (slot == 3) { shrink(0); shrink(1); }
    }
}
