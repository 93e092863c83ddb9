// Stand-in for Minecraft 1.21.1: a player, with the state that the mod reads and changes.
package net.minecraft.world.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    private final Level level;
    private final Inventory inventory;
    private final Abilities abilities;
    private final RandomSource random = RandomSource.create();
    private Vec3 pos = new Vec3(0, 0, 0);
    private boolean shiftKeyDown;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel, totalExperience;
    public float experienceProgress;

    protected Player(Level level, Inventory inventory, Abilities abilities) {
        this.level = level;
        this.inventory = inventory != null ? inventory : new Inventory(this);
        this.abilities = abilities;
    }

    public Level level() { return level; }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    public RandomSource getRandom() { return random; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.getItem(36);
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    public boolean isSecondaryUseActive() { return shiftKeyDown; }

    public void setPos(double x, double y, double z) { pos = new Vec3(x, y, z); }

    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(pos.x()), (int) Math.floor(pos.y()), (int) Math.floor(pos.z())); }

    public double distanceToSqr(Vec3 v) { return pos.distanceToSqr(v); }

    public void giveExperienceLevels(int levels) {
        // Only the level is floored at zero here, while the game also clears experienceProgress
        // and totalExperience when the level would go below zero.
        experienceLevel = Math.max(0, experienceLevel + levels);
    }

    /** Points fill the bar; each full bar is a level (7 + 2 per level up to 15, then 5 and 9 per level). */
    public void giveExperiencePoints(int xp) {
        // Negative points only lower the bar here, while the game takes away levels while the bar
        // is below zero and keeps the total at zero or more.
        totalExperience += xp;
        experienceProgress += xp / (float) xpNeededForNextLevel();
        while (experienceProgress >= 1f) {
            experienceProgress = (experienceProgress - 1f) * xpNeededForNextLevel();
            experienceLevel++;
            experienceProgress /= xpNeededForNextLevel();
        }
    }

    private int xpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9
                : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Shown on the action bar or in chat; the client keeps every message shown, in order. */
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().messages.add(message);
    }

    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }
}
