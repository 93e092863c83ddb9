/*
 * Runs a timed balancing minigame for one item, in a furnace or smoker variant chosen by a flag,
 * then returns to the screen it was opened from. Key presses and releases only set flags. Each
 * render calls advance, which steps a seeded BalanceLogic.Sim once per 20 ms of wall-clock time
 * after a 1.5 s countdown and logs each change of left/right input as a packed event. When the
 * last step has run, the score is computed locally and shown. After a further 1.5 s, tick sends
 * the seed and event list to the server and restores the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BalanceLogic;
import com.example.enchantrework.BalanceResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class BalanceMinigameScreen extends Screen {

    private static final int TRACK_W = 260;
    /**
     * Indices 0 and 1 are the left keys and 2 and 3 the right keys; keyPressed, keyReleased and
     * currentState all rely on this layout of the down array.
     */
    private static final int[] KEYS = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D};

    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final boolean furnace;
    private final BalanceLogic.Sim sim;
    /**
     * Input log sent to the server: each entry packs the step index shifted left by two with the
     * new state in the low two bits, e.g. switching to state 2 at step 37 gives 37*4+2 = 150.
     */
    private final List<Integer> events = new ArrayList<>();
    private final boolean[] down = new boolean[4]; // LEFT_DOWN, A_DOWN, RIGHT_DOWN, D_DOWN
    /**
     * The simulation takes no steps until 1.5 s after the screen is created; the countdown digits
     * are drawn over this interval.
     */
    private final long tStart = Util.getMillis() + 1500;
    private int stepsDone;
    /**
     * Starts at 0, so holding nothing at the start logs no event; only a change from the previous
     * state is recorded.
     */
    private int lastState;
    /**
     * Stays -1 until the last step has run; from then on advance does nothing and Esc no longer
     * closes the screen.
     */
    private long finishAtMs = -1L;
    private double quality;
    private boolean done;
    private int cx, trackY;

    public BalanceMinigameScreen(Screen parent, ItemStack item, long seed, boolean furnace) {
        super(Component.translatable(furnace ? "screen.enchantrework.balance.furnace.title"
                : "screen.enchantrework.balance.smoker.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.furnace = furnace;
        this.sim = new BalanceLogic.Sim(seed, furnace);
    }

    @Override
    protected void init() {
        // Recomputed on every init, so the layout follows window resizes.
        cx = width / 2;
        trackY = (int) (height * 0.62f);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Once a result is pending, Esc is refused and the screen stays until tick sends the payload;
     * closing earlier sends nothing.
     */
    @Override
    public boolean shouldCloseOnEsc() { return finishAtMs < 0; }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Matching keys only set their flag and consume the event; the sim reads the flags later
        // in advance, so a press and release that both fall between two advance calls never reach
        // it.
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) { down[i] = true; return true; }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) { down[i] = false; return true; }
        }
        return super.keyReleased(key, scan, mods);
    }

    private int currentState() {
        // Left and right held together cancel out: left only gives 1, right only gives 2, and
        // neither or both give 0.
        boolean l = down[0] || down[1], r = down[2] || down[3];
        return l && !r ? 1 : r && !l ? 2 : 0;
    }

    /** Catches the sim up to wall-clock (never frame rate). Records the switch series. */
    private void advance(long now) {
        if (finishAtMs >= 0 || now < tStart) return;
        // One step per elapsed 20 ms, capped at STEPS; e.g. 1000 ms after the countdown the target
        // is 50, so a slow frame runs several steps with the same input.
        int target = (int) Math.min(BalanceLogic.STEPS, (now - tStart) / 20L);
        while (stepsDone < target) {
            int st = currentState();
            if (st != lastState) {
                // The log is capped at 200 entries; past that a new state is not recorded and the
                // step reuses the last logged state, so the local sim follows what the log
                // describes.
                if (events.size() < 200) {
                    events.add((stepsDone << 2) | st);
                    lastState = st;
                } else st = lastState; // silently keep old state, sim continues
            }
            sim.step(st);
            stepsDone++;
        }
        // Runs once, because finishAtMs is then set and the guard at the top returns on later
        // calls.
        if (stepsDone >= BalanceLogic.STEPS) {
            quality = BalanceLogic.score(seed, events, furnace);
            finishAtMs = now + 1500; // dwell on the result before applying
        }
    }

    @Override
    public void tick() {
        // The done flag keeps the payload from being sent more than once.
        if (finishAtMs >= 0 && !done && Util.getMillis() >= finishAtMs) {
            done = true;
            // The events are copied into a new list for the payload.
            PacketDistributor.sendToServer(new BalanceResultPayload(seed, new ArrayList<>(events)));
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float frameTime) {
        super.render(g, mouseX, mouseY, frameTime);
        long now = Util.getMillis();
        // Advancing from render ties steps to the wall clock rather than to the frame count; steps
        // missed by slow frames are caught up on the next call.
        advance(now);

        String kind = furnace ? "furnace" : "smoker";
        g.drawCenteredString(font, title, cx, 20, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.balance." + kind + ".hint"),
                cx, 34, 0xFFAAAAAA);

        int trackX0 = cx - TRACK_W / 2;
        // The slider position p maps linearly across the track, e.g. p = 0.5 puts the marker at
        // cx.
        int potX = (int) (trackX0 + sim.p * TRACK_W);
        // inZone measures distance from the track centre and only tints the visuals here; the
        // score comes from BalanceLogic.score.
        boolean inZone = Math.abs(sim.p - 0.5f) < BalanceLogic.GOOD_ZONE;

        // ---- station ---------------------------------------------------------
        if (furnace) drawFurnace(g, now, potX, inZone);
        else drawSmoker(g, now, potX, inZone);

        // ---- slider track ----------------------------------------------------
        int ty = trackY + 24;
        g.fill(trackX0, ty, trackX0 + TRACK_W, ty + 2, 0xFF555555);
        // Fixed pixel half-widths of the highlighted centre bands; the same values are repeated in
        // drawSmoker and drawFurnace.
        int goodPx = 41;
        int perfPx = 18;
        g.fill(cx - goodPx, ty, cx + goodPx, ty + 2, 0xFFFFA030);
        g.fill(cx - perfPx, ty, cx + perfPx, ty + 2, 0xFFFFE060);
        g.fill(potX - 1, ty - 3, potX + 2, ty + 5, 0xFFFFFFFF);
        // wind indicator
        float w = sim.windAt(Math.min(sim.k, BalanceLogic.STEPS - 1));
        // Wind is read at the current step, clamped to STEPS - 1 so the lookup stays in range
        // after the run ends. One to four arrows show its strength: |w| = 0.7 gives (int)1.4 = 1,
        // so n = 2. The sign picks the direction, and zero shows as right.
        int n = 1 + Math.min(3, (int) (Math.abs(w) * 2));
        String arrows = w < 0 ? "<".repeat(n) : ">".repeat(n);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.balance." + kind + ".wind"),
                cx, ty + 12, 0xFF999999);
        g.drawCenteredString(font, arrows, cx, ty + 24, 0xFFCCCCCC);

        // ---- temperature + time bars -----------------------------------------
        int bw = Math.min(260, width - 40), bx = cx - bw / 2, by = (int) (height * 0.90f);
        // The furnace shows the sim's heat directly; the smoker shows points per step so far, with
        // step 0 guarded against division by zero.
        float live = furnace ? sim.heat : (stepsDone == 0 ? 0f : sim.pts / stepsDone);
        bar(g, bx, by - 14, bw, live, 0xFFFFA030,
                Component.translatable("screen.enchantrework.balance.heat"));
        // The time bar drains from full to empty as steps run.
        bar(g, bx, by + 8, bw, 1f - stepsDone / (float) BalanceLogic.STEPS, 0xFF55D0FF,
                Component.translatable("screen.enchantrework.time"));

        // ---- countdown / result ----------------------------------------------
        if (now < tStart) {
            long left = tStart - now;
            // Picks the countdown digit from the remaining time: 1200 ms shows 3, 700 ms shows 2,
            // 300 ms shows 1.
            String c = left > 1000 ? "3" : left > 500 ? "2" : "1";
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.4f, 0);
            g.pose().scale(3f, 3f, 1f);
            g.drawCenteredString(font, c, 0, -4, 0xFFFFFFFF);
            g.pose().popPose();
        }
        if (finishAtMs >= 0) {
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.4f, 0);
            g.pose().scale(2f, 2f, 1f);
            // Quality is scaled by 50 for the furnace and by 100 for the smoker, e.g. quality 0.8
            // shows 40 or 80.
            long pct = Math.round(quality * (furnace ? 50 : 100));
            g.drawCenteredString(font,
                    Component.translatable("screen.enchantrework.balance.result", pct), 0, -4, 0xFFFFD700);
            g.pose().popPose();
        }
    }

    private void drawSmoker(GuiGraphics g, long now, int potX, boolean inZone) {
        int fy = trackY + 18; // flame top
        // flame bed + animated flames
        g.fill(cx - 26, fy, cx + 26, fy + 8, 0xFF5A3A1E);
        g.fill(cx - 20, fy - 3, cx + 20, fy + 1, 0xFF6E4A28);
        for (int i = -2; i <= 2; i++) {
            // Five flames oscillate out of phase over time; the (2 - |i|) * 6 term adds 12 px to
            // the centre flame, 6 to its neighbours and nothing to the outer pair.
            int h = 18 + (int) (8 * Math.sin(now * 0.012 + i * 1.3)) + (2 - Math.abs(i)) * 6;
            g.fill(cx + i * 10 - 4, fy - h, cx + i * 10 + 4, fy, 0xFFFF7A18);
            g.fill(cx + i * 10 - 2, fy - h + 6, cx + i * 10 + 2, fy, 0xFFFFD040);
        }
        int goodPx = 41;
        int perfPx = 18;
        g.fill(cx - goodPx, trackY - 46, cx + goodPx, fy, 0x28FF8000);
        g.fill(cx - perfPx, trackY - 46, cx + perfPx, fy, 0x38FFC040);
        // the pot, tinted while in the zone
        int pt = trackY - 12;
        int body = inZone ? 0xFF3A3A42 : 0xFF2E2E34;
        g.fill(potX - 18, pt - 22, potX + 18, pt, body);
        g.fill(potX - 20, pt - 25, potX + 20, pt - 21, 0xFF55555C); // rim
        g.fill(potX - 27, pt - 18, potX - 18, pt - 15, body);       // handles
        g.fill(potX + 18, pt - 18, potX + 27, pt - 15, body);
        g.pose().pushPose();
        g.pose().translate(potX, pt - 44, 100);
        g.pose().scale(1.5f, 1.5f, 1f);
        // Items render 16 px square, so -8 centres the item on the translated point under the 1.5x
        // scale.
        g.renderItem(item, -8, -8);
        g.pose().popPose();
        if (inZone) {
            // steam wisps rising
            for (int i = 0; i < 3; i++) {
                // Each wisp cycles over 360 * 8 = 2880 ms, and the three are offset by a third of
                // a cycle; as k goes from 0 to 1 a wisp rises 24 px and its alpha falls from 170
                // to 0.
                float k = ((now / 8 + i * 120) % 360) / 360f;
                int a = (int) (170 * (1 - k));
                g.fill(potX - 6 + i * 6, (int) (pt - 56 - k * 24), potX - 3 + i * 6,
                        (int) (pt - 53 - k * 24), (a << 24) | 0xFFFFFF);
            }
        }
    }

    private void drawFurnace(GuiGraphics g, long now, int potX, boolean inZone) {
        // furnace frame and its dark opening
        g.fill(cx - 78, trackY - 62, cx + 78, trackY + 22, 0xFF4B4B50);
        g.fill(cx - 66, trackY - 52, cx + 66, trackY + 14, 0xFF16161A);
        int goodPx = 41;
        int perfPx = 18;
        g.fill(cx - goodPx, trackY - 20, cx + goodPx, trackY + 14, 0x50FF6A00);
        g.fill(cx - perfPx, trackY - 20, cx + perfPx, trackY + 14, 0x60FFC040);
        // coal pile following the slider
        int[][] pile = {{-12,0},{-4,0},{4,0},{12,0},{-8,-6},{0,-6},{8,-6},{-4,-12},{4,-12}};
        // Nine coals in three rows stack upward from the track, each offset from the slider
        // position, so the pile moves with it.
        for (int[] c : pile) {
            int x = potX + c[0] - 4, y = trackY + 8 + c[1];
            g.fill(x, y, x + 8, y + 6, 0xFF101013);
            // Outside the zone each coal glows in one of every four 150 ms phases, shifted by its
            // x offset so the coals flicker unevenly; inside the zone all of them glow.
            boolean glow = inZone || ((now / 150 + c[0]) & 3) == 0;
            g.fill(x + 2, y + 2, x + 5, y + 4, glow ? 0xFFFF8020 : 0xFF5A2A10);
        }
        g.pose().pushPose();
        g.pose().translate(cx, trackY - 76, 100);
        g.pose().scale(1.5f, 1.5f, 1f);
        g.renderItem(item, -8, -8);
        g.pose().popPose();
    }

    private void bar(GuiGraphics g, int x, int y, int w, float frac, int color, Component label) {
        g.drawString(font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        // The fill fraction is clamped to 0..1, so 1.3 draws a full bar and a negative value an
        // empty one.
        g.fill(x, y, x + (int) (w * Math.max(0, Math.min(1, frac))), y + 6, color);
    }
}
