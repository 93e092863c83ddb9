// Stand-in for Minecraft 1.21.1: furnace-type menu; ingredient 0, fuel 1, result 2 (the host sets the result).
package net.minecraft.world.inventory;

public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    public static final int RESULT_SLOT = 2;

    protected AbstractFurnaceMenu() { super(56, 17, 56, 53, 116, 35); }
}
