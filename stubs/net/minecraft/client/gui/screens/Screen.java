// Stand-in for Minecraft 1.21.1: a GUI screen and the input it receives.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {}

    /** The dimmed background. */
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) { g.fill(0, 0, width, height, 0xC0101010); }

    public void tick() {}

    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (key != 256 || !shouldCloseOnEsc()) return false;
        onClose();
        return true;
    }

    public boolean keyReleased(int key, int scanCode, int modifiers) { return false; }

    public boolean charTyped(char c, int modifiers) { return false; }

    /**
     * Clicks are not passed on to child widgets here, while the game's screen forwards them to its
     * children.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

    public boolean isPauseScreen() { return true; }

    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }
}
