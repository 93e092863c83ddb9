// Stand-in for Minecraft 1.21.1: one of the three furnace-type menus.
package net.minecraft.world.inventory;

public class FurnaceMenu extends AbstractFurnaceMenu {}
