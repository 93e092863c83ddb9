/*
 * Runs a client-side stone-cutting round, where a plan built from the seed gives each round its
 * blade period and target line. The timeline starts after a lead-in. Each press is mapped to a
 * round and an offset within it, stored once per round, graded locally and packed into the press
 * list. tick detects the end of the last round and computes a local score, then after a short
 * delay sends the seed and presses to the server and returns to the parent screen. render derives
 * the current round from the same clock, so drawing and input agree on round boundaries.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.CutLogic;
import com.example.enchantrework.CutResultPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** The cut: five rounds of 2.2 seconds each. In every round a blade sweeps the
 *  stone and the player presses SPACE or clicks once to cut as close to that
 *  round's marked line as possible. The presses are sent to the server.
 */
public class CutMinigameScreen extends Screen {
    /**
     * Stone width in pixels; blade and line positions from CutLogic are scaled by it as fractions
     * across the stone.
     */
    private static final int BW = 200;
    private static final int BH = 70;

    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final CutLogic.Plan plan;
    /**
     * Filled with -1 in the constructor; a value of 0 or more marks the round as cut and pins the
     * blade there when drawn.
     */
    private final int[] pressOff = new int[CutLogic.CUTS]; // ms into each round at which it was cut, or -1
    /**
     * Local grade per round, used only for colours: at least 1 is green, above 0 is gold,
     * otherwise red.
     */
    private final float[] pts = new float[CutLogic.CUTS];
    /**
     * Each cut as round times 4096 plus milliseconds into the round; this list is what the server
     * receives.
     */
    private final List<Integer> presses = new ArrayList<>();
    /**
     * Time zero of the rounds lies LEAD_IN_MS after construction, so t() is negative during the
     * countdown.
     */
    private final long tStart = Util.getMillis() + CutLogic.LEAD_IN_MS;

    private int cx, cy;
    private long finishAtMs = -1L;
    private double quality;
    private boolean done;

    public CutMinigameScreen(Screen parent, ItemStack item, long seed) {
        super(Component.translatable("screen.enchantrework.cut.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.plan = CutLogic.plan(seed);
        Arrays.fill(pressOff, -1);
    }

    @Override
    protected void init() {
        cx = width / 2;
        cy = (int) (height * 0.48f);
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return finishAtMs < 0L; }
    @Override public void onClose() { minecraft.setScreen(parent); }

    private long t() { return Util.getMillis() - tStart; }

    private void press() {
        long t = t();
        // Presses during the lead-in or after the final score are ignored.
        if (t < 0 || finishAtMs >= 0) return;
        int idx = (int) (t / CutLogic.WINDOW_MS);
        // A press after the last round, or a second press in a round already cut, is dropped.
        if (idx >= CutLogic.CUTS || pressOff[idx] >= 0) return; // one cut per round
        int off = (int) (t % CutLogic.WINDOW_MS);
        pressOff[idx] = off;
        // Example: a cut 750 ms into round 2 is stored as 2 * 4096 + 750 = 8942.
        presses.add(idx * 4096 + off);
        // The grade comes from where the blade stood at that offset compared with this round's
        // line.
        pts[idx] = CutLogic.points(CutLogic.bladeAt(plan.periods()[idx], off), plan.lines()[idx]);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE) { press(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        // Any mouse button counts as a cut, and the click is always consumed.
        press();
        return true;
    }

    @Override
    public void tick() {
        long now = Util.getMillis();
        // The round ends when the clock passes the end of the last window, whether or not every
        // round was cut.
        if (finishAtMs < 0 && t() >= CutLogic.CUTS * CutLogic.WINDOW_MS) {
            quality = CutLogic.score(seed, presses);
            finishAtMs = now + 1400L;
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            done = true;
            // A copy of the press list is sent, once only because of done; closing early through
            // Esc or onClose sends nothing.
            PacketDistributor.sendToServer(new CutResultPayload(seed, new ArrayList<>(presses)));
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        long t = t();
        // idx is -1 during the lead-in and is clamped to CUTS after the last round, which stops
        // the per-round drawing below.
        int idx = t < 0 ? -1 : (int) Math.min(CutLogic.CUTS, t / CutLogic.WINDOW_MS);

        g.drawCenteredString(font, title, cx, 20, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.cut.hint"), cx, 34, 0xFFAAAAAA);

        int x0 = cx - BW / 2, y0 = cy - BH / 2, y1 = y0 + BH;
        g.fill(x0 - 2, y0 - 2, x0 + BW + 2, y1 + 2, 0xFF3A3A40); // the stone's frame
        g.fill(x0, y0, x0 + BW, y1, 0xFF7C7C84);                 // the stone
        // speckles for texture
        for (int i = 0; i < 24; i++) {
            // Speckle positions come from fixed multiples of i, so the texture stays still from
            // frame to frame.
            int nx = x0 + 6 + (i * 37) % (BW - 14);
            int ny = y0 + 4 + (i * 23) % (BH - 10);
            g.fill(nx, ny, nx + 5, ny + 3, i % 2 == 0 ? 0xFF8C8C94 : 0xFF6C6C74);
        }
        // cuts already made, each marked by its grade
        for (int i = 0; i < CutLogic.CUTS; i++) {
            if (pressOff[i] < 0) continue;
            // A finished cut is redrawn from its stored offset, so it stays where the blade was
            // when pressed.
            int gxp = x0 + (int) (CutLogic.bladeAt(plan.periods()[i], pressOff[i]) * BW);
            g.fill(gxp - 1, y0, gxp + 1, y1, 0xFF1A1A1E);
            int col = pts[i] >= 1f ? 0xFF55FF55 : pts[i] > 0f ? 0xFFFFD700 : 0xFFFF5555;
            g.fill(gxp - 2, y0 - 6, gxp + 2, y0 - 2, col);
        }
        if (idx >= 0 && idx < CutLogic.CUTS) {
            // this round's target line
            int lx = x0 + (int) (plan.lines()[idx] * BW);
            for (int y = y0 - 8; y < y1 + 8; y += 8) g.fill(lx, y, lx + 2, y + 4, 0xFFFFFFFF);
            // the blade, held where it was pressed once this round is cut
            int off = pressOff[idx] >= 0 ? pressOff[idx] : (int) (t % CutLogic.WINDOW_MS);
            int bxp = x0 + (int) (CutLogic.bladeAt(plan.periods()[idx], off) * BW);
            g.fill(bxp - 2, y0 - 14, bxp + 2, y1 + 14, 0xFFD8E0F0);
            g.fill(bxp - 5, y0 - 14, bxp + 5, y0 - 10, 0xFFFFFFFF); // the blade's tip
            // Time left in the current round as a fraction, from 1 at the start of the window down
            // toward 0.
            float frac = 1f - (t % CutLogic.WINDOW_MS) / (float) CutLogic.WINDOW_MS;
            Ui.bar(g, font, cx - 100, y1 + 30, 200, frac, 0xFF55D0FF,
                Component.translatable("screen.enchantrework.cut.count", idx + 1, CutLogic.CUTS));
        }

        g.pose().pushPose();
        g.pose().translate(cx, y0 - 34, 100.0F);
        g.pose().scale(2.0F, 2.0F, 1.0F);
        g.renderItem(item, -8, -8);
        g.pose().popPose();

        // Round summary: which are cut and how well; missed rounds show red.
        for (int i = 0; i < CutLogic.CUTS; i++) {
            // An uncut round is red once it has passed and grey while it is current or still to
            // come; a cut round uses its grade colour.
            int col = pressOff[i] < 0 ? (i < idx ? 0xFFFF5555 : 0xFF666666)
                : pts[i] >= 1f ? 0xFF55FF55 : pts[i] > 0f ? 0xFFFFD700 : 0xFFFF5555;
            g.fill(cx - 30 + i * 12, y1 + 56, cx - 30 + i * 12 + 8, y1 + 62, col);
        }

        if (t < 0) {
            g.pose().pushPose();
            g.pose().translate(cx, cy, 0.0F);
            g.pose().scale(3f, 3f, 1f);
            // The countdown shows 3 for anything more than 1000 ms before the start, then 2, then
            // 1 in the last 500 ms.
            g.drawCenteredString(font, t < -1000 ? "3" : t < -500 ? "2" : "1", 0, -4, 0xFFFFFFFF);
            g.pose().popPose();
        }
        if (finishAtMs >= 0) {
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.15f + 8f, 0.0F);
            g.pose().scale(1.8f, 1.8f, 1.0f);
            // The local score is shown as a whole percentage during the 1.4 second wait before
            // sending.
            g.drawCenteredString(font,
                Component.translatable("screen.enchantrework.cut.result", Math.round(quality * 100)),
                0, -4, 0xFFFFD700);
            g.pose().popPose();
        }
    }
}
