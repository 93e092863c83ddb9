// Stand-in for Minecraft 1.21.1: the food component of an edible item.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {}
