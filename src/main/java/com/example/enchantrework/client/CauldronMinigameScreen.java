/*
 * Runs a timed stirring and heat minigame on the client, then sends the recorded inputs to the
 * server. Each frame, render stores the cursor and calls advance, which replays wall-clock time as
 * fixed steps. Temperature steps come every 20 ms, drive the local BalanceLogic.Sim and record
 * key-state changes. Stir steps come every 50 ms and record cursor angles. Once both counts are
 * reached, advance scores the run once and sets finishAtMs. Tick then waits for that deadline,
 * sends a single CauldronResultPayload and closes the screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BalanceLogic;
import com.example.enchantrework.CauldronLogic;
import com.example.enchantrework.CauldronResultPayload;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Brew stirring. Circling the cursor around the pot centre drives the stir speed meter
 * (green band = target speed). Left/A and Right/D push the temperature bar, which should
 * stay inside its green zone. When both clocks run out the result is scored locally and
 * the recorded inputs are sent to the server.
 */
public class CauldronMinigameScreen extends Screen {

    /**
     * Indices 0 and 1 are the left-side keys and 2 and 3 the right-side keys; down[] is indexed
     * the same way.
     */
    private static final int[] KEYS = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D};

    private final BlockPos pos;
    private final boolean offHand;
    private final ItemStack potion;
    private final long seed;
    private final int rgb;
    private final BalanceLogic.Sim sim;
    /**
     * Each entry packs a temperature step index and the key state as step << 2 | state, where
     * state is 0 for none or both, 1 for left and 2 for right. For example, holding left from step
     * 10 gives 41. Only changes are stored.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * Holds one entry per stir step: an angle from 0 to 255, or 256 when the cursor is off the
     * ring.
     */
    private final List<Integer> samples = new ArrayList<>();
    private final boolean[] down = new boolean[4];
    /**
     * Both clocks start 1500 ms after the screen is built, which is the window shown by the 3-2-1
     * countdown.
     */
    private final long tStart = Util.getMillis() + 1500;
    private int cx, cy, mx, my;

    private int stepsDone, stirDone, lastState;
    /**
     * Starting at 256 (off the ring) means the first on-ring sample has no predecessor and cannot
     * add speed.
     */
    private int lastSample = 256;
    private float stirSpeed;
    /**
     * A value of -1 means the run is still going; otherwise it is the time at which the result is
     * sent.
     */
    private long finishAtMs = -1;

    private double quality;
    private boolean done;

    public CauldronMinigameScreen(BlockPos pos, boolean offHand, ItemStack potion, long seed) {
        super(Component.translatable("screen.enchantrework.cauldron.title"));
        this.pos = pos;
        this.offHand = offHand;
        this.potion = potion;
        this.seed = seed;
        // Uses the same seed that score and the payload receive, so the local heat marker follows
        // the simulation those inputs are scored against.
        this.sim = new BalanceLogic.Sim(seed, false);
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        // The mask drops the alpha byte; render ORs in full opacity. Stacks without potion
        // contents fall back to a fixed colour.
        this.rgb = contents == null ? 0x3F76E4 : contents.getColor() & 0xFFFFFF;
    }

    @Override
    protected void init() {
        cx = width / 2;
        cy = (int) (height * 0.46f);
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Esc works only before scoring. Closing early sends nothing, and after scoring the screen
     * must stay open until tick sends the result.
     */
    @Override public boolean shouldCloseOnEsc() { return finishAtMs < 0; }

    @Override
    public void onClose() {
        minecraft.setScreen(null);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // A matching key sets its flag and consumes the event, so it never reaches the default
        // Screen key handling.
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

    /** Angle of the cursor around the pot centre as 0..255, or 256 when the cursor is
     *  outside the ring between radius 20 and 130. */
    private int sampleNow() {
        double dx = mx - cx, dy = my - cy;
        double r = Math.sqrt(dx * dx + dy * dy);
        if (r < 20 || r > 130) return 256;
        // Screen y grows downward, so angle 0 is to the right, 64 is below, 128 is left and 192 is
        // above. For example, dx=0 and dy=-50 gives -0.25, which the floor step turns into 0.75,
        // giving 192.
        double a = Math.atan2(dy, dx) / Math.TAU;
        a -= Math.floor(a);
        // The mask wraps a product that rounds up to 256.0 back to 0, so an on-ring result never
        // equals the off-ring marker.
        return ((int) (a * 256.0)) & 0xFF;
    }

    private void advance(long now) {
        // Does nothing during the countdown and after scoring, so no inputs are recorded outside
        // the timed window.
        if (finishAtMs >= 0 || now < tStart) return;

        // Runs every step that is due by now, capped at STEPS, so the step count depends on
        // elapsed time and not on the frame rate.
        int tTemp = (int) Math.min(BalanceLogic.STEPS, (now - tStart) / 20L);
        while (stepsDone < tTemp) {
            boolean l = down[0] || down[1];
            boolean r = down[2] || down[3];
            int st = l && !r ? 1 : r && !l ? 2 : 0;
            // After 200 events, new key changes are ignored and the previous state keeps being
            // simulated. This keeps the local sim in line with what the recorded events can
            // reproduce.
            if (st != lastState && events.size() < 200) { events.add(stepsDone << 2 | st); lastState = st; }
            else st = lastState;
            sim.step(st);
            stepsDone++;
        }
        // Every stir step caught up in one frame samples the same cursor position, the one stored
        // by render.
        int tStir = (int) Math.min(CauldronLogic.STIR_STEPS, (now - tStart) / 50L);
        while (stirDone < tStir) {
            int s = sampleNow();
            samples.add(s);
            if (s < 256 && lastSample < 256) {
                // shortest angular distance between two samples, 0..128
                int d = Math.abs(((s - lastSample + 384) & 0xFF) - 128);
                // Exponential smoothing that keeps 60% of the old speed and adds 40% of the new
                // step distance.
                stirSpeed = stirSpeed * 0.6f + d * 0.4f;
            } else {
                // An off-ring sample on either side of a pair adds nothing, so the speed decays
                // toward zero.
                stirSpeed *= 0.6f;
            }
            lastSample = s;
            stirDone++;
        }
        if (stepsDone >= BalanceLogic.STEPS && stirDone >= CauldronLogic.STIR_STEPS) {
            quality = CauldronLogic.score(seed, events, samples);
            // Scores only once, because the early return in advance stops all later calls. The
            // 1500 ms delay keeps the result text visible before tick sends.
            finishAtMs = now + 1500L;
        }
    }

    @Override
    public void tick() {
        // The done flag ensures the payload is sent once even if tick runs again before the screen
        // closes.
        if (finishAtMs < 0 || done || Util.getMillis() < finishAtMs) return;
        done = true;
        // Sends copies of the raw inputs with the seed, position and hand. The locally computed
        // quality is not included.
        PacketDistributor.sendToServer(new CauldronResultPayload(seed, pos, offHand,
                new ArrayList<>(events), new ArrayList<>(samples)));
        minecraft.setScreen(null);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // Stores the cursor before advance so the samples taken this frame use the current
        // position.
        mx = mouseX;
        my = mouseY;
        long now = Util.getMillis();
        advance(now);

        g.drawCenteredString(font, title, cx, 18, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.cauldron.hint"), cx, 32, 0xFFAAAAAA);

        // pot
        g.fill(cx - 62, cy - 14, cx + 62, cy + 52, 0xFF26262B);
        g.fill(cx - 66, cy - 18, cx + 66, cy - 10, 0xFF4A4A52);          // rim
        int brew = 0xFF000000 | rgb;
        g.fill(cx - 56, cy - 10, cx + 56, cy + 4, brew);
        for (int i = 0; i < 5; i++) {
            int bx = cx - 44 + i * 22;
            // Each of the five bubbles bobs 3 px on a sine wave, offset in phase by 2.1 radians
            // per index.
            int by = cy - 8 + (int) (Math.sin(now * 0.006 + i * 2.1) * 3);
            g.fill(bx, by, bx + 3, by + 3, 0x80FFFFFF);
        }
        // item floating above
        g.pose().pushPose();
        g.pose().translate(cx, cy - 46, 100);
        g.pose().scale(2f, 2f, 1f);
        // The -8 offset centres the 16 px item on the translated point before the 2x scale.
        g.renderItem(potion, -8, -8);
        g.pose().popPose();

        // rod
        int s = sampleNow();
        if (s < 256) {
            g.pose().pushPose();
            g.pose().translate(cx, cy - 4, 120);
            // Rotates by the same 0-255 angle that sampleNow returns, so the rod points at the
            // cursor. It is hidden while the cursor is off the ring.
            g.pose().mulPose(Axis.ZP.rotationDegrees(s / 256.0f * 360f));
            g.fill(0, -2, 52, 2, 0xFF8B5A2B);
            g.fill(46, -5, 56, 5, 0xFFA8743A);
            g.pose().popPose();
        }

        // stir-speed meter with the target band
        int bw = 200, bx = cx - bw / 2, by = (int) (height * 0.76f);
        g.drawString(font, Component.translatable("screen.enchantrework.cauldron.stir"), bx, by - 10, 0xFFCCCCCC);
        g.fill(bx - 1, by - 1, bx + bw + 1, by + 7, 0xFF000000);
        g.fill(bx, by, bx + bw, by + 6, 0xFF333333);
        // The 200 px meter spans a smoothed step distance of 0 to 32, so the green band covers
        // MIN_D to MAX_D on that scale.
        float maxD = 32.0f;
        int b0 = bx + (int) (bw * CauldronLogic.MIN_D / maxD);
        int b1 = bx + (int) (bw * CauldronLogic.MAX_D / maxD);
        g.fill(b0, by, b1, by + 6, 0xFF2E8B3E);
        // Speeds above 32 are clamped so the marker stays at the right end.
        int mark = bx + (int) (bw * Math.min(1f, stirSpeed / maxD));
        g.fill(mark - 1, by - 3, mark + 1, by + 9, 0xFFFFFFFF);

        // heat bar on the right
        int tx = cx + 100, ty = cy - 40, th = 100;
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.cauldron.temp"), tx + 6, ty - 14, 0xFFCCCCCC);
        g.fill(tx - 1, ty - 1, tx + 13, ty + th + 1, 0xFF000000);
        g.fill(tx, ty, tx + 12, ty + th, 0xFF333333);
        // The green zone covers 34% to 66% of the bar height, measured up from the bottom.
        int zTop = ty + th - (int) (th * 0.66f), zBot = ty + th - (int) (th * 0.34f);
        g.fill(tx, zTop, tx + 12, zBot, 0xFF2E8B3E);
        // sim.p is used as a fraction of the bar height from the bottom. The labels put A at the
        // bottom and D at the top.
        int iy = ty + th - (int) (th * sim.p);
        g.fill(tx - 3, iy - 1, tx + 15, iy + 2, 0xFFFF5555);
        g.drawString(font, "A", tx - 14, ty + th - 8, 0xFF55D0FF);
        g.drawString(font, "D", tx - 14, ty, 0xFFFF8030);

        // time left
        Ui.bar(g, font, bx, by + 22, bw, 1f - Math.max(stepsDone / (float) BalanceLogic.STEPS, 0f),
                0xFF55D0FF, Component.translatable("screen.enchantrework.time"));

        if (now < tStart) {
            long left = tStart - now;
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.30f, 0);
            g.pose().scale(3f, 3f, 1f);
            // With the 1500 ms lead, "3" shows for the first 500 ms, then "2", then "1".
            g.drawCenteredString(font, left > 1000 ? "3" : left > 500 ? "2" : "1", 0, -4, 0xFFFFFFFF);
            g.pose().popPose();
        }
        if (finishAtMs >= 0) {
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.14f + 8, 0);
            g.pose().scale(1.6f, 1.6f, 1f);
            g.drawCenteredString(font, Component.translatable("screen.enchantrework.cauldron.result",
                    Math.round(quality * 100.0)), 0, -4, 0xFFFFD700);
            g.pose().popPose();
        }
    }
}
