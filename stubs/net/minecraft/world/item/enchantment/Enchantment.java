// Stand-in for Minecraft 1.21.1: an enchantment's max level and its minimum cost per level.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private final int maxLevel, baseCost, perLevelCost;

    public Enchantment(int maxLevel, int baseCost, int perLevelCost) {
        this.maxLevel = maxLevel;
        this.baseCost = baseCost;
        this.perLevelCost = perLevelCost;
    }

    public int getMaxLevel() { return maxLevel; }

    public int getMinCost(int level) { return baseCost + perLevelCost * (level - 1); }
}
