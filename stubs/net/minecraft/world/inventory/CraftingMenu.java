// Stand-in for Minecraft 1.21.1: crafting table; result slot 0, grid 1-9 (the host sets the result).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class CraftingMenu extends AbstractContainerMenu {
    public CraftingMenu() {
        super(124, 35, 30, 17, 48, 17, 66, 17, 30, 35, 48, 35, 66, 35, 30, 53, 48, 53, 66, 53);
    }

    @Override
    protected void onTake(int slot, Player player, ItemStack taken) {
        if (slot == 0) for (int i = 1; i <= 9; i++) shrink(i);
    }
}
