// Stand-in for Minecraft 1.21.1: brewing stand; potion slots 0-2 and the brewing time the host sets.
package net.minecraft.world.inventory;

public class BrewingStandMenu extends AbstractContainerMenu {
    public int brewingTicks;

    public BrewingStandMenu() { super(56, 51, 79, 58, 102, 51); }

    public int getBrewingTicks() { return brewingTicks; }
}
