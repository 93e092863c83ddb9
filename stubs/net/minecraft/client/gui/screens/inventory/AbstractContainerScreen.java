// Stand-in for Minecraft 1.21.1: a screen over a menu; a click on a slot picks its stack up.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166, leftPos, topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() { return menu; }

    public int getGuiLeft() { return leftPos; }

    public int getGuiTop() { return topPos; }

    private Slot slotAt(double x, double y) {
        for (Slot s : menu.slots) {
            double dx = x - leftPos - s.x, dy = y - topPos - s.y;
            if (dx >= -1 && dy >= -1 && dx < 17 && dy < 17) return s;
        }
        return null;
    }

    public Slot getSlotUnderMouse() { return slotAt(minecraft.mouseX, minecraft.mouseY); }

    /** The server runs the click on the menu that both sides share. */
    @Override
    public boolean mouseClicked(double x, double y, int button) {
        Slot s = slotAt(x, y);
        // Every button makes a plain pickup here, while the game turns shift-clicks into quick
        // moves and lets right clicks take half a stack.
        if (s != null) menu.clicked(s.index, button, ClickType.PICKUP, minecraft.serverPlayer);
        return s != null;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        for (Slot s : menu.slots) {
            g.fill(leftPos + s.x - 1, topPos + s.y - 1, leftPos + s.x + 17, topPos + s.y + 17, 0xFF8B8B8B);
            g.renderItem(s.getItem(), leftPos + s.x, topPos + s.y);
        }
    }
}
