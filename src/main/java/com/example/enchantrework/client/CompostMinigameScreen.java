/*
 * Runs a client-side compost sorting round, where a pattern built from the seed fixes when each
 * item reaches the floor line and which bin it belongs in. keyPressed judges each press at once
 * against that pattern, records it as a packed time-and-bin value, and queues a fading label. tick
 * watches the clock and computes a local score once the last item has passed. After a short result
 * display, tick sends the seed, block position and recorded presses to the server a single time
 * and closes. render draws from this state and drops expired labels.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.CompostLogic;
import com.example.enchantrework.CompostResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/** Compost sorting: items fall from the chute and the player sends each one to
 *  one of three bins with 1/2/3 or the arrow keys. The pattern comes from
 *  {@code seed} via {@link CompostLogic}; the presses are sent to the server.
 */
public class CompostMinigameScreen extends Screen {
    /**
     * Fall duration in milliseconds: an item appears at the chute this long before its pattern
     * time and reaches the floor line exactly at that time.
     */
    private static final int FALL_MS = 1400;
    /**
     * Index in this array and in KEYS_ARROW is the bin number, so either key set maps to bins 0, 1
     * and 2 from left to right.
     */
    private static final int[] KEYS_NUM = {GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3};
    private static final int[] KEYS_ARROW = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_RIGHT}; // aim at left/mid/right bin

    private final BlockPos pos;
    private final long seed;
    private final CompostLogic.Pattern pattern;
    /**
     * One flag per pattern item, set once a press has been matched to it; matched items stop being
     * drawn and are passed to matchItem so they are not matched twice.
     */
    private final boolean[] matched;
    /**
     * Rows are indexed by item kind, which is also the bin number, and columns by the pattern's
     * sprite index; the first two entries of each row also decorate the bin.
     */
    private final ItemStack[][] sprites = sprites();
    /**
     * Every press as milliseconds since t0 times 4 plus the bin, so the bin sits in the low two
     * bits; this list is what the server receives.
     */
    private final List<Integer> presses = new ArrayList<>();
    private final List<Pop> pops = new ArrayList<>();
    private final long t0 = Util.getMillis();

    private int cx, chuteY, binY;
    /**
     * Stays -1 while the round runs; once set it marks the round as over, blocks further presses
     * and Esc, and gives the moment to send the result.
     */
    private long finishAtMs = -1L;
    private double quality;
    /**
     * Guards the send in tick so the payload goes out only once even if more ticks run before the
     * screen closes.
     */
    private boolean done;

    private static ItemStack[][] sprites() {
        return new ItemStack[][]{
            {new ItemStack(Items.MELON_SLICE), new ItemStack(Items.SWEET_BERRIES),
                new ItemStack(Items.KELP), new ItemStack(Items.APPLE)},
            {new ItemStack(Items.WHEAT), new ItemStack(Items.DEAD_BUSH),
                new ItemStack(Items.DRIED_KELP), new ItemStack(Items.FERN)},
            {new ItemStack(Items.BREAD), new ItemStack(Items.COOKIE),
                new ItemStack(Items.BAKED_POTATO), new ItemStack(Items.PUMPKIN_PIE)},
        };
    }

    /** A short-lived judgement label floating above a bin. */
    private record Pop(String key, int rgb, float x, float y, long born) {}

    public CompostMinigameScreen(BlockPos pos, long seed) {
        super(Component.translatable("screen.enchantrework.compost.title"));
        this.pos = pos;
        this.seed = seed;
        this.pattern = CompostLogic.pattern(seed);
        this.matched = new boolean[pattern.times().length];
    }

    @Override
    protected void init() {
        // Layout is recomputed here rather than in the constructor because width and height are
        // only known on init, including after a resize.
        cx = width / 2;
        chuteY = (int) (height * 0.18f) + 20;
        binY = (int) (height * 0.66f);
    }

    /**
     * Milliseconds since the screen was built; pattern times are compared against this same clock.
     */
    private int t() { return (int) (Util.getMillis() - t0); }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * Esc is refused once the score is showing, so the pending result is still sent by tick.
     */
    @Override public boolean shouldCloseOnEsc() { return finishAtMs < 0L; }
    /**
     * Closing here goes straight to no screen, and nothing is sent when the round is left before
     * it finishes.
     */
    @Override public void onClose() { minecraft.setScreen(null); }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        for (int b = 0; b < 3; b++) {
            if (key == KEYS_NUM[b] || key == KEYS_ARROW[b]) {
                // Bin keys are still consumed after the round ends, so they do not fall through to
                // the default handling; they just no longer count.
                if (finishAtMs < 0L) press(b);
                return true;
            }
        }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * Judge a drop into bin {@code b} against the item picked by
     * {@link CompostLogic#matchItem}.
     */
    private void press(int b) {
        // Caps the recorded list at 80 presses; later presses are ignored without a label.
        if (presses.size() >= 80) return;
        int now = t();
        // Example: a press at 1500 ms into bin 2 is stored as 1500 * 4 + 2 = 6002.
        presses.add(now * 4 + b);
        // A negative index means no unmatched item fits this moment, which leaves the judgement as
        // a red miss; the press is still recorded above either way.
        int i = CompostLogic.matchItem(pattern, matched, now);
        String judge = "miss";
        int rgb = 0xFF5555;
        if (i >= 0) {
            // The item is consumed even when the bin is wrong, so a second press cannot retry it.
            matched[i] = true;
            if (pattern.kinds()[i] == b) {
                // Perfect when the press is within PERFECT_MS of the item's time on either side;
                // otherwise the match still counts as good.
                boolean perfect = Math.abs(pattern.times()[i] - now) <= CompostLogic.PERFECT_MS;
                judge = perfect ? "perfect" : "good";
                rgb = perfect ? 0x55FF55 : 0xFFD700;
            } else {
                judge = "wrong"; // matched item, wrong bin
            }
        }
        // The label starts 14 pixels above the floor line, centred on the pressed bin, 100 pixels
        // apart per bin.
        pops.add(new Pop(judge, rgb, cx + (b - 1) * 100, binY - 14, Util.getMillis()));
    }

    @Override
    public void tick() {
        long now = Util.getMillis();
        int[] times = pattern.times();
        // The round ends 800 ms after the last item's time, which leaves room for late presses;
        // this reads the last entry, so the pattern needs at least one item.
        if (finishAtMs < 0 && t() > times[times.length - 1] + 800) {
            quality = CompostLogic.score(pattern, presses);
            // The score stays on screen for 1.4 seconds before the result is sent.
            finishAtMs = now + 1400L;
        } else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
            done = true;
            // A copy of the list is sent, so the payload does not share the screen's list.
            PacketDistributor.sendToServer(new CompostResultPayload(seed, pos, new ArrayList<>(presses)));
            minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        long now = Util.getMillis();
        int t = t();

        g.drawCenteredString(font, title, cx, 18, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.compost.hint"), cx, 32, 0xFFAAAAAA);

        // The chute: a hopper-style funnel above.
        g.fill(cx - 22, chuteY - 26, cx + 22, chuteY - 14, 0xFF6B4A2B);
        g.fill(cx - 12, chuteY - 14, cx + 12, chuteY - 4, 0xFF55391F);

        // Floor line the bins sit on.
        g.fill(cx - 160, binY, cx + 160, binY + 1, 0x88FFFFFF);

        // Falling items, each reaching the floor line at its pattern time.
        for (int i = 0; i < pattern.times().length; i++) {
            if (matched[i]) continue;
            // k runs from 0 when the item leaves the chute to 1 when it meets the floor line; for
            // example, with an item time of 3000 and t of 2300, k is (2300 - 1600) / 1400 = 0.5,
            // halfway down.
            float k = (t - (pattern.times()[i] - FALL_MS)) / (float) FALL_MS;
            // Items are hidden before they start falling and once they are more than a quarter of
            // the fall, 350 ms, past the floor line.
            if (k < 0 || k > 1.25f) continue;
            float y = chuteY + (binY - chuteY) * k;
            g.pose().pushPose();
            g.pose().translate(cx, y, 100.0F);
            g.pose().scale(2.0F, 2.0F, 1.0F);
            // The kind chooses the row and thus the bin the item belongs in; the sprite index only
            // varies its look.
            g.renderItem(sprites[pattern.kinds()[i]][pattern.sprites()[i]], -8, -8);
            g.pose().popPose();
        }

        // The three bins with sample contents and keys.
        for (int b = 0; b < 3; b++) {
            int bx = cx + (b - 1) * 100;
            g.fill(bx - 36, binY + 8, bx + 36, binY + 56, 0xFF3A2A18);
            g.fill(bx - 34, binY + 10, bx + 34, binY + 54, 0xFF55391F);
            for (int e = 0; e < 2; e++) {
                g.pose().pushPose();
                g.pose().translate(bx - 14 + e * 28, binY + 24, 100.0F);
                g.renderItem(sprites[b][e], -8, -8);
                g.pose().popPose();
            }
            g.drawCenteredString(font,
                Component.translatable("screen.enchantrework.compost.bin." + b),
                bx, binY + 40, 0xFFFFFFFF);
            g.drawCenteredString(font, "[" + (b + 1) + "]", bx, binY + 60, 0xFFAAAAAA);
        }

        // Labels live 700 ms; expired ones are dropped before drawing.
        pops.removeIf(p -> now - p.born() > 700);
        for (Pop p : pops) {
            float k = (now - p.born()) / 700f;
            // Alpha fades linearly from 255 toward 0 over the label's life but is held at 8 or
            // more, while the label rises 18 pixels.
            int col = Ui.argb(Math.max(8, (int) (255 * (1 - k))), p.rgb());
            g.drawCenteredString(font,
                Component.translatable("screen.enchantrework.compost.judge." + p.key()),
                (int) p.x(), (int) (p.y() - 18 * k), col);
        }

        // The ready prompt shows only during the first 400 ms.
        if (t < 400) {
            g.drawCenteredString(font, Component.translatable("screen.enchantrework.compost.ready"),
                cx, chuteY + 30, 0xFFFFFFFF);
        }
        // The local score is shown as a whole percentage, for example 0.734 becomes 73.
        if (finishAtMs >= 0) {
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.40f, 0.0F);
            g.pose().scale(1.8f, 1.8f, 1.0f);
            g.drawCenteredString(font,
                Component.translatable("screen.enchantrework.compost.result",
                    Math.round(quality * 100)), 0, -4, 0xFFFFD700);
            g.pose().popPose();
        }
    }
}
