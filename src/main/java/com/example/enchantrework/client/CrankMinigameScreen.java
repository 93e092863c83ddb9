/*
 * Plays a client-side crank round, where the seed builds a moving target and the cursor's angle is
 * sampled on a fixed 50 ms wall-clock grid that starts after a 1.5 second lead-in. Sampling runs
 * from render through advance. advance steps the target once per grid step, takes one cursor
 * sample, and scores that step for live feedback. Once every step is taken, a local score decides
 * the XP and book messages shown. tick then sends the seed and samples to the server and returns
 * to the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.CrankLogic;
import com.example.enchantrework.CrankResultPayload;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** The crank: a spinning reel with the item at its center and a target moving
 *  around the ring. The player keeps the cursor on the target; after a countdown
 *  the cursor's angle is sampled 20 times a second for 200 steps, and the raw
 *  samples are sent to the server.
 */
public class CrankMinigameScreen extends Screen {
    /**
     * Radius in pixels of the ring the target moves on; the valid cursor band and the cursor arm
     * are measured from it too.
     */
    private static final int RING_R = 78;

    private final Screen parent;
    private final ItemStack item;
    private final long seed;
    private final CrankLogic.Removable removable;
    /**
     * Built from the same seed, so its sequence of positions depends only on the seed and on how
     * many times advance is called.
     */
    private final CrankLogic.Target target;
    /**
     * One entry per step: an angle 0 to 255, or 256 when the cursor is outside the band. This list
     * is what the server receives.
     */
    private final List<Integer> samples = new ArrayList<>();
    private final List<Spark> sparks = new ArrayList<>();
    /**
     * Used only for spark effects, never for the target or the samples.
     */
    private final Random rnd = new Random();
    private final long tStart = Util.getMillis() + 1500L; // after the countdown

    private record Spark(float x, float y, float vx, float vy, long born) {}

    /**
     * Number of steps sampled so far; it never exceeds CrankLogic.STEPS and drives both the loop
     * in advance and the time bar.
     */
    private int stepsDone;
    private int lastSample = 256;
    private float pts;          // sum of step points so far
    private float wheel;        // reel's own rotation
    /**
     * mx and my hold the last mouse position seen by render, because sampling happens inside
     * render's call to advance rather than from mouse events.
     */
    private int mx, my, cx, cy;
    /**
     * True when the most recent step scored at least one full point; it speeds the reel, colours
     * the cursor green and enables sparks.
     */
    private boolean aligned;
    private long finishAtMs = -1L;
    /**
     * Zero until the first frame, which makes the first frame's time step zero.
     */
    private long lastFrame;
    private double quality;     // locally computed score, shown at the end
    private boolean done;

    public CrankMinigameScreen(Screen parent, ItemStack item, long seed, CrankLogic.Removable removable) {
        super(Component.translatable("screen.enchantrework.crank.title"));
        this.parent = parent;
        this.item = item;
        this.seed = seed;
        this.removable = removable;
        this.target = new CrankLogic.Target(seed);
    }

    @Override
    protected void init() {
        cx = width / 2;
        cy = (int) (height * 0.46f);
    }

    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return finishAtMs < 0L; }
    @Override public void onClose() { minecraft.setScreen(parent); }

    /** Cursor angle around the center as 0..255, or 256 when the cursor is outside the band. */
    private int sampleNow() {
        double dx = mx - cx, dy = my - cy;
        double r = Math.sqrt(dx * dx + dy * dy);
        // The cursor counts only between 22 and 150 pixels from the centre (RING_R + 72); inside
        // the reel's hub or far outside, the sample is 256.
        if (r < 22 || r > RING_R + 72) return 256;
        // atan2 gives -pi to pi, so this is -0.5 to 0.5 turns; subtracting the floor wraps it to 0
        // up to just under 1.
        double a = Math.atan2(dy, dx) / (2 * Math.PI);
        a -= Math.floor(a);
        // Because screen y grows downward, angles increase clockwise; for example a cursor
        // straight below the centre gives 0.25 turns, so 64.
        return ((int) (a * 256)) & 255;
    }

    private void advance(long now) {
        // Nothing is sampled during the countdown or after the round has finished.
        if (finishAtMs >= 0 || now < tStart) return;
        // The goal is the number of 50 ms slots elapsed since tStart; slow frames make the loop
        // below catch up by taking several steps with the same cursor position.
        int goal = (int) Math.min(CrankLogic.STEPS, (now - tStart) / 50L); // 20 samples/sec, wall-clock
        while (stepsDone < goal) {
            // The target is advanced exactly once per step, so target state and samples stay in
            // lockstep.
            float a = target.advance();
            int s = sampleNow();
            samples.add(s); // raw cursor sample
            float p = CrankLogic.stepPoints(a, s);
            pts += p;
            aligned = p >= 1f;
            lastSample = s;
            stepsDone++;
        }
        if (stepsDone >= CrankLogic.STEPS) {
            // Runs once, because finishAtMs is set here and the check at the top then returns
            // early.
            quality = CrankLogic.score(seed, samples);
            // The result stays on screen for 1.8 seconds before tick sends it.
            finishAtMs = now + 1800L;
        }
    }

    @Override
    public void tick() {
        // The send happens only here and only once, guarded by done; leaving early through Esc or
        // onClose sends nothing.
        if (finishAtMs >= 0 && !done && Util.getMillis() >= finishAtMs) {
            done = true;
            PacketDistributor.sendToServer(new CrankResultPayload(seed, new ArrayList<>(samples)));
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        // The mouse position is stored before advance so this frame's samples use it.
        mx = mouseX; my = mouseY;
        long now = Util.getMillis();
        // Frame time in seconds, capped at 0.1 so a stall does not jump the reel's spin.
        float dt = lastFrame == 0 ? 0 : Math.min(0.1f, (now - lastFrame) / 1000f);
        lastFrame = now;
        advance(now);

        g.drawCenteredString(font, title, cx, 20, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.crank.hint"), cx, 34, 0xFFAAAAAA);

        // The reel spins faster while the cursor is on target.
        wheel += dt * (aligned ? 6f : 1.2f);
        disc(g, cx, cy, 46, 0xFF5E5E66);
        disc(g, cx, cy, 42, 0xFF77777E);
        disc(g, cx, cy, 34, 0xFF8A8A92);
        // Eight knobs at 45 degree spacing, 38 pixels out, turning with the reel's rotation.
        for (int i = 0; i < 8; i++) {
            double a = wheel + i * Math.PI / 4;
            int nx = cx + (int) (Math.cos(a) * 38), ny = cy + (int) (Math.sin(a) * 38);
            g.fill(nx - 2, ny - 2, nx + 3, ny + 3, 0xFF55555B);
        }
        g.pose().pushPose();
        g.pose().translate(cx, cy, 100.0F);
        g.pose().scale(2.5F, 2.5F, 1.0F);
        g.renderItem(item, -8, -8);
        g.pose().popPose();

        // Tick marks around the ring.
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI / 12;
            g.fill(cx + (int) (Math.cos(a) * RING_R) - 1, cy + (int) (Math.sin(a) * RING_R) - 1,
                cx + (int) (Math.cos(a) * RING_R) + 1, cy + (int) (Math.sin(a) * RING_R) + 1, 0xFF555555);
        }
        // The target on the ring.
        double ta = target.ang * 2 * Math.PI;
        disc(g, cx + (float) (Math.cos(ta) * RING_R), cy + (float) (Math.sin(ta) * RING_R), 7, 0xFFFFD700);
        disc(g, cx + (float) (Math.cos(ta) * RING_R), cy + (float) (Math.sin(ta) * RING_R), 4, 0xFFFFF0A0);
        // Sampled again for drawing only; this value is not added to the samples list.
        int s = sampleNow();
        if (s < 256) {
            // Converts the 0 to 255 sample back to degrees; for example 64 becomes 90 degrees,
            // pointing down.
            float deg = s / 256f * 360f;
            g.pose().pushPose();
            g.pose().translate(cx, cy, 120.0F); // above the item
            g.pose().mulPose(Axis.ZP.rotationDegrees(deg));
            // The arm runs from 48 pixels out to the ring, just past the outer disc of radius 46.
            g.fill(48, -2, RING_R, 3, 0xFF8B5A2B);
            g.pose().popPose();
            double ma = s / 256.0 * 2 * Math.PI;
            disc(g, cx + (float) (Math.cos(ma) * RING_R), cy + (float) (Math.sin(ma) * RING_R),
                6, aligned ? 0xFF55FF55 : 0xFFFF5555);
            // sparks off the reel's edge while on target
            if (aligned && rnd.nextInt(2) == 0) {
                // Sparks start on the reel's rim at radius 46; velocities are in pixels per second
                // and mostly upward, since the vertical factor ranges from -0.8 to 0.2.
                sparks.add(new Spark(cx + (float) (Math.cos(ma) * 46), cy + (float) (Math.sin(ma) * 46),
                    (rnd.nextFloat() - 0.5f) * 120, (rnd.nextFloat() - 0.8f) * 120, now));
            }
        }
        sparks.removeIf(p -> now - p.born() > 400);
        for (Spark p : sparks) {
            float age = (now - p.born()) / 1000f;
            // Alpha falls from 255 to 0 over the 0.4 second life and is clamped before being
            // packed into the colour.
            int a = (int) (255 * (1 - age / 0.4f));
            // The 200 * age squared term pulls sparks downward like gravity.
            int x = (int) (p.x() + p.vx() * age), y = (int) (p.y() + p.vy() * age + 200 * age * age);
            g.fill(x, y, x + 2, y + 2, (Math.max(0, Math.min(255, a)) << 24) | 0xFFD040);
        }

        // Live feedback: average step points so far, and the time left.
        int bw = Math.min(260, width - 40), bx = cx - bw / 2, by = (int) (height * 0.88f);
        // The sync bar shows the average points per step so far, and 0 before the first step to
        // avoid dividing by zero.
        float live = stepsDone == 0 ? 0f : pts / stepsDone;
        bar(g, bx, by - 14, bw, live, 0xFF55FF55, Component.translatable("screen.enchantrework.crank.sync"));
        bar(g, bx, by + 8, bw, 1f - stepsDone / (float) CrankLogic.STEPS,
            0xFF55D0FF, Component.translatable("screen.enchantrework.time"));

        if (now < tStart) {
            long left = tStart - now;
            // The 1.5 second lead-in is split into three 500 ms digits: more than 1000 ms left
            // shows 3, more than 500 shows 2, and the rest shows 1.
            String c = left > 1000 ? "3" : left > 500 ? "2" : "1";
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.30f, 0.0F);
            g.pose().scale(3f, 3f, 1f);
            g.drawCenteredString(font, c, 0, -4, 0xFFFFFFFF);
            g.pose().popPose();
        }
        if (finishAtMs >= 0) {
            // The XP line and the book message use the locally computed score.
            boolean book = CrankLogic.givesBook(removable, quality);
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.18f, 0.0F);
            g.pose().scale(1.8f, 1.8f, 1.0f);
            g.drawCenteredString(font,
                Component.translatable("screen.enchantrework.crank.xp", CrankLogic.extraXp(removable, quality)),
                0, -4, 0xFFFFD700);
            g.pose().popPose();
            if (book) {
                g.drawCenteredString(font, Component.translatable("screen.enchantrework.crank.book"),
                    cx, (int) (height * 0.18f) + 16, 0xFF55FFFF);
            }
        }
    }

    private void bar(GuiGraphics g, int x, int y, int w, float frac, int color, Component label) {
        g.drawString(font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        // The fill fraction is clamped to 0 to 1, so callers may pass values outside that range.
        g.fill(x, y, x + (int) (w * Math.max(0, Math.min(1, frac))), y + 6, color);
    }

    /** Filled circle drawn as one-pixel rows. */
    private static void disc(GuiGraphics g, float x, float y, float r, int argb) {
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // Half-width of each row from the circle equation; for example with radius 4 at row
            // offset 2, it is the truncated square root of 12, which is 3.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) x - hw, (int) y + dy, (int) x + hw, (int) y + dy + 1, argb);
        }
    }
}
