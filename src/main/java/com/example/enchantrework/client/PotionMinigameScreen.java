/*
 * Runs a timed four-key press game on the client, builds its beat pattern from a seed, and sends
 * the raw presses to the server when it ends. The wall-clock start t0 drives both judging and
 * scrolling through time(). Each press is recorded, then judged for instant feedback through the
 * per-beat matched array and the two point totals. Once tick sees the pattern is over, the final
 * score comes from PotionLogic.score over the recorded presses and is shown for 1500 ms. After
 * that, complete() sends the seed, slot and presses and returns to the parent screen.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.PotionLogic;
import com.example.enchantrework.PotionResultPayload;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Potion brewing minigame: a rhythm overlay where beats scroll along four
 * lanes toward the hitline. The matching arrow key judges each press as
 * Miss / Good / Perfect, and the verdicts fill two live gauges, Duration and
 * Potency, next to the bubbling bottle. When the pattern is over the result
 * is shown briefly and the recorded presses are sent to the server.
 */
public class PotionMinigameScreen extends Screen {

    /**
     * The array index is the direction code used everywhere else: lane position, chime pitch,
     * arrow rotation and the low bits of each recorded press.
     */
    private static final int[] KEYS = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN,
            GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_RIGHT}; // LEFT DOWN UP RIGHT

    private final Screen parent;
    private final ItemStack potion;
    private final int slotIndex;
    /**
     * The seed builds the local pattern and is sent back unchanged in the result payload.
     */
    private final long seed;
    private final PotionLogic.Pattern pattern;

    /**
     * Holds one entry per beat, parallel to pattern.times(). A matched beat can't be hit again and
     * is no longer drawn in its lane.
     */
    private final boolean[] matched;
    private final int[] verdict;       // 0 miss, 1 good, 2 perfect
    private final boolean[] keyDown = new boolean[4];

    /**
     * For example, a press in lane 2 at 1234 ms is stored as 4938, and dividing by 4 with the
     * remainder recovers both parts.
     */
    private final List<Integer> presses = new ArrayList<>(); // timeMs*4 + dir
    private final List<Bubble> bubbles = new ArrayList<>();
    private final List<Pop> pops = new ArrayList<>();
    private final Random rnd = new Random();

    /**
     * Captured in the constructor, not in init, so the clock starts when the screen is built and
     * is not reset when the window is resized.
     */
    private final long t0;
    /**
     * Counts of beats of each kind in the pattern, used as the denominators of the live gauges.
     */
    private final int durCount;
    private final int potCount;
    /**
     * The alpha byte is masked off so argb() can supply its own. A potion without contents falls
     * back to a fixed colour.
     */
    private final int rgb;

    /**
     * Live totals add 1.0 per perfect and 0.6 per good. The durQ and potQ qualities are set only
     * once, from the final score.
     */
    private double durPts, potPts;
    private double durQ, potQ;

    /**
     * Stays -1 while playing. It then holds the absolute time at which to finish, and it also
     * blocks further input and the Esc key.
     */
    private long finishAtMs = -1;
    private boolean done;

    // Layout (recomputed in init)
    private int cx;
    private int bottleY;
    private int hitY;
    private int laneLen;
    private final int[] laneX = new int[4];

    private static final int LANE_MS = 1500;
    private static final int COL_DUR = 0xFF55D0FF;  // blue
    private static final int COL_POT = 0xFFFFA030;  // orange

    public PotionMinigameScreen(Screen parent, ItemStack potion, int slotIndex, long seed) {
        super(Component.translatable("screen.enchantrework.potion.title"));
        this.parent = parent;
        this.potion = potion;
        this.slotIndex = slotIndex;
        this.seed = seed;
        this.pattern = PotionLogic.pattern(seed);
        this.matched = new boolean[pattern.times().length];
        this.verdict = new int[pattern.times().length];
        this.t0 = Util.getMillis();
        int d = 0;
        for (int dir : pattern.dirs()) if (PotionLogic.isDuration(dir)) d++;
        this.durCount = d;
        this.potCount = pattern.dirs().length - d;
        PotionContents pc = potion.get(DataComponents.POTION_CONTENTS);
        this.rgb = pc == null ? 0xFF55FF : pc.getColor() & 0xFFFFFF;
    }

    @Override
    protected void init() {
        // The four lanes sit 38 px apart around the centre, at offsets -57, -19, 19 and 57. For a
        // height of 240, bottleY is 72, hitY is 205 and laneLen is 72.
        cx = width / 2;
        bottleY = (int) (height * 0.30f);
        hitY = (int) (height * 0.88f) - 6;
        laneLen = Math.min(120, (int) (height * 0.30f));
        for (int i = 0; i < 4; i++) laneX[i] = (int) (cx + (i - 1.5f) * 38f);
    }

    private int time() {
        return (int) (Util.getMillis() - t0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return finishAtMs < 0; // allow backing out only until the run has finished
    }

    @Override
    public void onClose() {
        // Closing early returns to the parent without sending any payload, so the run is
        // discarded.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) {
                // keyDown swallows the repeat presses sent while a key is held. Arrow keys are
                // still consumed after the finish so they never reach the base screen.
                if (!keyDown[i] && finishAtMs < 0) {
                    keyDown[i] = true;
                    press(i);
                }
                return true;
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        for (int i = 0; i < 4; i++) {
            if (key == KEYS[i]) {
                keyDown[i] = false;
                return true;
            }
        }
        return super.keyReleased(key, scan, mods);
    }

    private void press(int dir) {
        // After 80 recorded presses, further presses are dropped completely, with no pop or sound.
        if (presses.size() >= 80) return;
        int now = time();
        // Every press is recorded before matching, so misses reach the server too.
        presses.add(now * 4 + dir);
        int bi = PotionLogic.matchBeat(pattern, matched, dir, now);
        int v = 0;
        if (bi >= 0) {
            matched[bi] = true;
            // A press within PERFECT_MS of the beat is perfect; any other match returned by
            // matchBeat counts as good.
            v = Math.abs(now - pattern.times()[bi]) <= PotionLogic.PERFECT_MS ? 2 : 1;
            verdict[bi] = v;
            double pts = v == 2 ? 1.0 : 0.6;
            if (PotionLogic.isDuration(dir)) durPts += pts; else potPts += pts;
            spawnBubbles(v == 2 ? 7 : 3);
        }
        long ms = Util.getMillis();
        pops.add(new Pop(v == 2 ? "perfect" : v == 1 ? "good" : "miss",
                v == 2 ? 0x55FF55 : v == 1 ? 0xFFD700 : 0xFF5555,
                laneX[dir], hitY - 26, ms));
        float[] pitch = {0.8f, 1.0f, 1.25f, 1.5f};
        minecraft.getSoundManager().play(v > 0
                ? SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, pitch[dir], 0.8f)
                : SimpleSoundInstance.forUI(SoundEvents.BREWING_STAND_BREW, 0.6f, 0.5f));
    }

    private void spawnBubbles(int n) {
        long now = Util.getMillis();
        for (int i = 0; i < n; i++) {
            // Each bubble starts within 20 px of the bottle centre, drifts sideways at up to 10
            // px/s and rises at 30–80 px/s, with a size of 2–4 px.
            bubbles.add(new Bubble(cx + (rnd.nextFloat() - 0.5f) * 40,
                    bottleY + 24,
                    (rnd.nextFloat() - 0.5f) * 20,
                    -(30 + rnd.nextFloat() * 50),
                    now, 2 + rnd.nextInt(3)));
        }
    }

    @Override
    public void tick() {
        long now = Util.getMillis();
        int[] times = pattern.times();
        // The run ends 700 ms after the last entry of times. The shown result comes from score()
        // over the presses, not from the live point totals.
        if (finishAtMs < 0 && time() > times[times.length - 1] + 700) {
            PotionLogic.Score sc = PotionLogic.score(pattern, presses);
            durQ = sc.duration();
            potQ = sc.potency();
            finishAtMs = now + 1500;
            spawnBubbles(14);
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.BOTTLE_FILL, 1.0f, 0.8f));
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            complete();
        }
    }

    private void complete() {
        done = true;
        // A copy of the presses list goes into the payload.
        PacketDistributor.sendToServer(
                new PotionResultPayload(seed, slotIndex, new ArrayList<>(presses)));
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        long now = Util.getMillis();
        int t = time();

        g.drawCenteredString(font, title, cx, 20, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.potion.hint"),
                cx, 33, 0xFFAAAAAA);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.potion.hint2"),
                cx, 44, 0xFF888888);

        // --- bottle w/ live gauges ---
        double durLive = clamp(durPts / durCount);
        double potLive = clamp(potPts / potCount);
        double live = (durLive + potLive) / 2.0;
        // base ranges from 24 to 96, so the outer disc alpha is 8–32 and the inner one is 12–48.
        int base = (int) (24 + live * 72); // glow alpha grows with the live score
        disc(g, cx, bottleY, 38, argb(base / 3, rgb));
        disc(g, cx, bottleY, 28, argb(base / 2, rgb));
        // The bottle bobs ±2 px with a period of about 1571 ms.
        float bob = (float) Math.sin(now * 0.004) * 2f;
        g.pose().pushPose();
        g.pose().translate(cx, bottleY + bob, 100);
        // Scaling by 4 turns the 16 px item into a 64 px item, and the -8 offset keeps it centred.
        // A z of 100 lifts it above the glow discs.
        g.pose().scale(4f, 4f, 1f);
        g.renderItem(potion, -8, -8);
        g.pose().popPose();
        drawBubbles(g, now);

        String durTxt = "+" + Math.round(durLive * 100) + "%";
        String potTxt = "+" + PotionLogic.ampBonus(potLive);
        gauge(g, cx - 110, bottleY - 34, durLive, COL_DUR,
                "screen.enchantrework.potion.duration", durTxt);
        gauge(g, cx + 96, bottleY - 34, potLive, COL_POT,
                "screen.enchantrework.potion.potency", potTxt);

        // --- lanes + beats ---
        drawLane(g, t, now);

        // --- judge pops ---
        pops.removeIf(p -> now - p.born() > 700);
        for (Pop p : pops) {
            float k = (now - p.born()) / 700f;
            // Alpha falls linearly from 255 but never below 4, while the text rises 18 px over the
            // 700 ms lifetime.
            int col = (Math.max(4, Math.min(255, (int) (255 * (1 - k)))) << 24) | p.rgb();
            g.drawCenteredString(font,
                    Component.translatable("screen.enchantrework.forge.judge." + p.key()),
                    (int) p.x(), (int) (p.y() - 18 * k), col);
        }

        // --- countdown ---
        if (t < 1600) {
            // The digit counts down toward LEAD_IN_MS, switching at 1200 and 600 ms left, and is
            // shown only while t is below 1600.
            int left = PotionLogic.LEAD_IN_MS - t;
            String n = left > 1200 ? "3" : left > 600 ? "2" : "1";
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.55f, 0);
            g.pose().scale(3f, 3f, 1f);
            g.drawCenteredString(font, n, 0, -4, 0xFFFFFFFF);
            g.pose().popPose();
        }

        // --- completion result ---
        if (finishAtMs >= 0) {
            // A multiplier of 1.35 is shown as 35.
            long durPct = Math.round((PotionLogic.durationMult(durQ) - 1.0) * 100);
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.55f, 0);
            g.pose().scale(1.6f, 1.6f, 1f);
            g.drawCenteredString(font, Component.translatable(
                    "message.enchantrework.potion", durPct, PotionLogic.ampBonus(potQ)),
                    0, -4, 0xFFFFD700);
            g.pose().popPose();
        }
    }

    private void drawLane(GuiGraphics g, int t, long now) {
        int top = hitY - laneLen - 10;
        g.fill(laneX[0] - 22, top, laneX[3] + 22, hitY + 18, 0x90000000);
        // A beat crosses laneLen pixels in 1500 ms; with laneLen at 120 that is 0.08 px/ms.
        float pxPerMs = (float) laneLen / LANE_MS;
        // hit targets
        for (int i = 0; i < 4; i++) {
            int col = PotionLogic.isDuration(i) ? COL_DUR : COL_POT;
            // A target is fully opaque while its key is held.
            int a = keyDown[i] ? 0xFF : 0x55;
            drawArrow(g, laneX[i], hitY, i, 1.0f, (a << 24) | (col & 0xFFFFFF));
        }
        // scrolling beats
        for (int i = 0; i < pattern.times().length; i++) {
            if (matched[i]) continue;
            // With 0.08 px/ms, a beat 750 ms ahead sits 60 px above the hitline. Beats that have
            // passed keep sliding down until they are 24 px below it and are culled.
            float y = hitY - (pattern.times()[i] - t) * pxPerMs;
            if (y < top || y > hitY + 24) continue;
            int dir = pattern.dirs()[i];
            // An unmatched beat more than GOOD_MS late is drawn in translucent red.
            boolean missed = t - pattern.times()[i] > PotionLogic.GOOD_MS;
            int col = missed ? 0x80FF5555 : (PotionLogic.isDuration(dir) ? COL_DUR : COL_POT);
            drawArrow(g, laneX[dir], y, dir, 1.0f, col);
        }
    }

    private void drawArrow(GuiGraphics g, float x, float y, int dir, float scale, int argb) {
        // Rotation is measured from the up-pointing shape drawn below.
        float rot = switch (dir) {
            case 0 -> 270;   // left
            case 1 -> 180;   // down
            case 2 -> 0;     // up
            default -> 90;   // right
        };
        g.pose().pushPose();
        g.pose().translate(x, y, 50);
        g.pose().mulPose(Axis.ZP.rotationDegrees(rot));
        g.pose().scale(scale, scale, 1f);
        // arrowhead pointing up (local -y), shaft below
        for (int i = 0; i < 8; i++) g.fill(-i - 1, -9 + i, i + 1, -8 + i, argb);
        g.fill(-3, -1, 3, 9, argb);
        g.pose().popPose();
    }

    /** Vertical gauge bar with label and value. */
    private void gauge(GuiGraphics g, int x, int y, double frac, int color, String labelKey, String value) {
        int w = 14;
        int h = 68;
        g.drawCenteredString(font, Component.translatable(labelKey), x + w / 2, y - 24, 0xFFCCCCCC);
        g.drawCenteredString(font, value, x + w / 2, y - 12, color);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.fill(x, y, x + w, y + h, 0xFF333333);
        // The bar fills upward from its bottom edge.
        int fill = (int) (h * clamp(frac));
        g.fill(x, y + h - fill, x + w, y + h, color);
    }

    private void drawBubbles(GuiGraphics g, long now) {
        bubbles.removeIf(b -> now - b.born() > 900);
        for (Bubble b : bubbles) {
            float age = (now - b.born()) / 1000f;
            // Alpha fades from 200 to 0 over 0.9 s, matching the 900 ms removal above.
            int a = (int) (200 * (1 - age / 0.9f));
            int x = (int) (b.x() + b.vx() * age);
            int y = (int) (b.y() + b.vy() * age);
            g.pose().pushPose();
            // A z of 150 draws the bubbles over the item at 100.
            g.pose().translate(0, 0, 150);
            g.fill(x, y, x + b.size(), y + b.size(), argb(a, rgb));
            g.fill(x, y, x + 1, y + 1, argb(a, 0xFFFFFF));
            g.pose().popPose();
        }
    }

    private static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        // A fully transparent colour draws nothing.
        if ((argb >>> 24) == 0) return;
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // Each row's half-width follows the circle equation. With r = 38, the row at dy = 0 is
            // 38 px each way and the row at dy = ±38 is 0.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) cx - hw, (int) cy + dy, (int) cx + hw, (int) cy + dy + 1, argb);
        }
    }

    private static int argb(int a, int rgb) {
        // Alpha is clamped to 0–255 before the shift so it cannot spill into other bits.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /**
     * Velocities are in pixels per second, and born is a wall-clock time in ms.
     */
    private record Bubble(float x, float y, float vx, float vy, long born, int size) {}

    /**
     * key is the suffix of the judge translation key, and rgb carries no alpha until the pop
     * fades.
     */
    private record Pop(String key, int rgb, float x, float y, long born) {}
}
