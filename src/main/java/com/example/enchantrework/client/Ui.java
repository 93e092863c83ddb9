/*
 * Static screen-drawing helpers: disc fills a circle one row at a time, bar draws a label over a
 * bordered track, and argb packs a clamped alpha onto an RGB value.
 */
package com.example.enchantrework.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shared screen-drawing helpers: filled discs and labelled progress bars. */
final class Ui {
    private Ui() {}

    static void disc(GuiGraphics g, float x, float y, float r, int argb) {
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // The half-width comes from the circle equation with a truncated radius; for example,
            // ri=3 and dy=2 give sqrt(5), which becomes 2.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) x - hw, (int) y + dy, (int) x + hw, (int) y + dy + 1, argb);
        }
    }

    static void bar(GuiGraphics g, Font font, int x, int y, int w, float frac, int color, Component label) {
        g.drawString(font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        // Clamping keeps the fill inside the track; w=100 and frac=0.5 fill 50 pixels.
        g.fill(x, y, x + (int) (w * clamp(frac)), y + 6, color);
    }

    static int argb(int a, int rgb) {
        // Alpha is clamped to 0..255, and any high byte in rgb is discarded.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
}
