// Stand-in for Minecraft 1.21.1: anvil; left 0, right 1, result 2. The host sets the cost and repair count.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class AnvilMenu extends AbstractContainerMenu {
    private int cost;
    public int repairItemCountCost;

    public AnvilMenu() { super(27, 47, 76, 47, 134, 47); }

    public int getCost() { return cost; }

    public void setMaximumCost(int cost) { this.cost = cost; }

    @Override
    protected boolean mayPickup(int slot, Player player) {
        return slot != 2 || (player.getAbilities().instabuild || player.experienceLevel >= cost) && cost > 0;
    }

    @Override
    protected void onTake(int slot, Player player, ItemStack taken) {
        // Unlike the game, taking the result here never damages the anvil block.
        if (slot != 2) return;
        if (!player.getAbilities().instabuild) player.giveExperienceLevels(-cost);
        getSlot(0).set(ItemStack.EMPTY);
        ItemStack right = getSlot(1).getItem();
        if (repairItemCountCost > 0 && right.getCount() > repairItemCountCost) right.shrink(repairItemCountCost);
        else getSlot(1).set(ItemStack.EMPTY);
        cost = 0;
    }
}
