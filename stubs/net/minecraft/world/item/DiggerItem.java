// Stand-in for Minecraft 1.21.1: the item class that the mod tells apart.
package net.minecraft.world.item;

public class DiggerItem extends Item {
    public DiggerItem(Properties properties) { super(properties); }
}
