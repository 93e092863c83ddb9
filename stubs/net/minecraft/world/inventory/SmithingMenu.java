// Stand-in for Minecraft 1.21.1: smithing table; template 0, base 1, addition 2, result 3.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Never fills the result slot, unlike the game, which fills it from a recipe.
 */
public class SmithingMenu extends AbstractContainerMenu {
    public SmithingMenu() { super(8, 48, 26, 48, 44, 48, 98, 48); }

    @Override
    protected void onTake(int slot, Player player, ItemStack taken) {
        if (slot == 3) for (int i = 0; i < 3; i++) shrink(i);
    }
}
