// Stand-in for Minecraft 1.21.1: the screen over a furnace-type menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractFurnaceMenu;

public abstract class AbstractFurnaceScreen<T extends AbstractFurnaceMenu> extends AbstractContainerScreen<T> {
    /**
     * The game's constructor also takes a recipe book component and sprite locations.
     */
    protected AbstractFurnaceScreen(T menu, Inventory inventory, Component title) { super(menu, inventory, title); }
}
