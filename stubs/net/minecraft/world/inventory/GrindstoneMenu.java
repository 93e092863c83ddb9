// Stand-in for Minecraft 1.21.1: grindstone; inputs 0 and 1, result 2 (the host sets the result).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class GrindstoneMenu extends AbstractContainerMenu {
    public GrindstoneMenu() { super(49, 19, 49, 40, 129, 34); }

    @Override
    protected void onTake(int slot, Player player, ItemStack taken) {
        if (slot == 2) { shrink(0); shrink(1); }
    }
}
