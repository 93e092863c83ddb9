/*
 * Runs a seeded bee-handling minigame tied to a block position and the held hand, then closes to
 * the game world. Space sets a hold flag and F queues a smoke pulse that lasts one step. Each
 * render calls advance, which steps a BeeLogic.Sim once per 20 ms after a 1.5 s countdown and logs
 * input changes as packed events. The run ends early if the sim reports done or failed, or
 * otherwise after STEPS steps. The outcome is shown for 1.6 s, then tick sends the seed, position,
 * hand and event list to the server.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BeeLogic;
import com.example.enchantrework.BeeResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public class BeeMinigameScreen extends Screen {

    private final BlockPos pos;
    private final boolean offHand;
    private final ItemStack held;
    private final long seed;
    private final BeeLogic.Sim sim;
    private final List<Integer> events = new ArrayList<>();
    /**
     * Start of play, 1.5 s after construction; keys pressed before it still set their flags, but
     * no steps run.
     */
    private final long tStart = Util.getMillis() + 1500;

    private boolean hold, smokePending, done;
    private int stepsDone, lastState;
    private int cx, cy;
    private long finishAtMs = -1L;
    /**
     * Shown only once finishAtMs is set; until then it stays NORMAL.
     */
    private BeeLogic.Outcome outcome = BeeLogic.Outcome.NORMAL;

    public BeeMinigameScreen(BlockPos pos, boolean offHand, ItemStack held, long seed) {
        super(Component.translatable("screen.enchantrework.bee.title"));
        this.pos = pos;
        this.offHand = offHand;
        this.held = held;
        this.seed = seed;
        this.sim = new BeeLogic.Sim(seed);
    }

    @Override
    protected void init() {
        cx = width / 2;
        cy = (int) (height * 0.42f);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return finishAtMs < 0; }

    /**
     * Closes to no screen rather than to a parent; closing before the result is pending sends
     * nothing.
     */
    @Override
    public void onClose() { minecraft.setScreen(null); }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE) { hold = true; return true; }
        // F only marks a pulse that the next step consumes, so a press during the countdown or
        // between steps carries over to the first step that runs.
        if (key == GLFW.GLFW_KEY_F) { smokePending = true; return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE) { hold = false; return true; }
        return super.keyReleased(key, scan, mods);
    }

    private void advance(long now) {
        if (finishAtMs >= 0 || now < tStart) return;
        int target = (int) Math.min(BeeLogic.STEPS, (now - tStart) / 20L);
        // Also stops as soon as the sim reports done or failed, so no further steps run in later
        // frames.
        while (stepsDone < target && !sim.done && !sim.failed) {
            // State bits: 1 while Space is held, 2 on a smoke step; holding and smoking together
            // gives 3.
            int st = (hold ? 1 : 0) | (smokePending ? 2 : 0);
            smokePending = false; // smoke is a pulse
            // Because smoke lasts one step, a smoke press usually logs two entries: one with bit 2
            // set and one clearing it on the next step.
            if (st != lastState) {
                // Past 200 entries new states are dropped and the sim keeps the last logged state.
                if (events.size() < 200) {
                    events.add((stepsDone << 2) | st);
                    lastState = st;
                } else st = lastState;
            }
            sim.step(st);
            stepsDone++;
        }
        // Runs once: after this, finishAtMs is set and the guard at the top returns.
        if (sim.done || sim.failed || stepsDone >= BeeLogic.STEPS) {
            outcome = BeeLogic.outcome(sim);
            finishAtMs = now + 1600; // dwell on the result before applying
        }
    }

    @Override
    public void tick() {
        if (finishAtMs >= 0 && !done && Util.getMillis() >= finishAtMs) {
            done = true;
            // done keeps the result from being sent more than once; the event list is copied into
            // the payload.
            PacketDistributor.sendToServer(new BeeResultPayload(seed, pos, offHand, new ArrayList<>(events)));
            minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float frameTime) {
        super.render(g, mouseX, mouseY, frameTime);
        long now = Util.getMillis();
        advance(now);

        g.drawCenteredString(font, title, cx, 18, 0xFFFFD700);
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.bee.hint"),
                cx, 32, 0xFFAAAAAA);

        // comb — fills as work accumulates, bees scale with irritation
        int combX = cx - 125, combY = cy - 50;
        // prog times 30 gives the number of filled cells out of the 30 drawn, e.g. prog 0.5 fills
        // 15.
        int filled = (int) (sim.prog * 30);
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 5; c++) {
                // Row 5 maps to indices 0 to 4, so 15 filled cells make the three lowest rows
                // gold; odd rows shift 10 px to offset the honeycomb.
                int idx = (5 - r) * 5 + c; // bottom rows fill first
                boolean full = idx < filled;
                int x = combX + c * 20 + (r & 1) * 10, y = combY + r * 16;
                g.fill(x, y, x + 16, y + 13, full ? 0xFFF2A900 : 0xFF7A5A16);
                g.fill(x + 1, y + 1, x + 15, y + 4, full ? 0xFFFFD04A : 0xFF8F6C1D);
            }
        }
        // held item above the comb
        g.pose().pushPose();
        g.pose().translate(combX + 55, combY - 20, 100);
        g.pose().scale(2f, 2f, 1f);
        g.renderItem(held, -8, -8);
        g.pose().popPose();
        // bees orbiting, more and faster when angrier
        int bees = 3 + (int) (sim.irr * 12);
        // Bee count and speed grow with irritation, e.g. irr 0.5 gives 9 bees at a speed factor of
        // 4.5.
        double sp = 1.5 + sim.irr * 6;
        for (int i = 0; i < bees; i++) {
            double a = now * 0.001 * sp + i * 1.9;
            // Each bee's orbit radius grows by 4 px with its index, and the 1.3 factor on the
            // vertical angle makes the paths loop rather than circle.
            int bx = combX + 55 + (int) (Math.cos(a) * (60 + (i * 4)));
            int by = combY + 40 + (int) (Math.sin(a * 1.3) * 40);
            g.fill(bx, by - 1, bx + 4, by, 0x90FFFFFF);
            g.fill(bx, by, bx + 6, by + 3, 0xFFFFC800);
            g.fill(bx + 2, by, bx + 3, by + 3, 0xFF222222);
        }

        // ---- the speed gauge: keep the marker in the green ------------------
        int gx = cx + 40, gy = cy - 50, gw = 16, gh = 110;
        g.drawCenteredString(font, Component.translatable("screen.enchantrework.bee.speed"),
                gx + gw / 2, gy - 14, 0xFFCCCCCC);
        g.fill(gx - 1, gy - 1, gx + gw + 1, gy + gh + 1, 0xFF000000);
        g.fill(gx, gy, gx + gw, gy + gh, 0xFF333333);
        // Gauge fractions are measured up from the bottom, so the upper bound ZH gives the top
        // edge of the green band.
        int zTop = gy + gh - (int) (gh * BeeLogic.ZH);
        int zBot = gy + gh - (int) (gh * BeeLogic.ZL);
        g.fill(gx, zTop, gx + gw, zBot, 0xFF2E8B3E);  // green zone
        // The marker height follows sim.s the same way, e.g. s = 0.5 sits 55 px above the bottom;
        // it is green inside the band, red above it and grey below.
        int iy = gy + gh - (int) (gh * sim.s);
        boolean ok = sim.s >= BeeLogic.ZL && sim.s <= BeeLogic.ZH;
        g.fill(gx - 4, iy - 1, gx + gw + 4, iy + 2, ok ? 0xFF55FF55 : (sim.s > BeeLogic.ZH ? 0xFFFF5555 : 0xFFAAAAAA));

        // ---- status bars ----------------------------------------------------
        int bw = 200, bx = cx - bw / 2, by = (int) (height * 0.80f);
        Ui.bar(g, font, bx, by, bw, sim.irr, sim.irr > 0.6f ? 0xFFFF3030 : 0xFFFFA030,
                Component.translatable("screen.enchantrework.bee.irritation"));
        // marker at 20% irritation
        g.fill(bx + (int) (bw * BeeLogic.PERFECT_PEAK), by - 2, bx + (int) (bw * BeeLogic.PERFECT_PEAK) + 1, by + 9, 0xFFFFFFFF);
        // The smoke bar is full when cool is 0 and empties as cool nears 100.
        Ui.bar(g, font, bx, by + 22, bw, 1f - sim.cool / 100f, 0xFFBBBBBB,
                Component.translatable("screen.enchantrework.bee.smoke"));
        // The time bar drains with each step; if the run ends early, it stops part-full.
        Ui.bar(g, font, bx, by + 44, bw, 1f - stepsDone / (float) BeeLogic.STEPS, 0xFF55D0FF,
                Component.translatable("screen.enchantrework.time"));

        if (now < tStart) {
            long left = tStart - now;
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.30f, 0);
            g.pose().scale(3f, 3f, 1f);
            g.drawCenteredString(font, left > 1000 ? "3" : left > 500 ? "2" : "1", 0, -4, 0xFFFFFFFF);
            g.pose().popPose();
        }
        if (finishAtMs >= 0) {
            g.pose().pushPose();
            g.pose().translate(cx, height * 0.14f + 8, 0);
            g.pose().scale(1.5f, 1.5f, 1f);
            // Maps the outcome to a translation key suffix; any outcome other than PERFECT or FAIL
            // uses normal.
            String key = outcome == BeeLogic.Outcome.PERFECT ? "perfect"
                    : outcome == BeeLogic.Outcome.FAIL ? "fail" : "normal";
            g.drawCenteredString(font, Component.translatable("screen.enchantrework.bee.result." + key),
                    0, -4, outcome == BeeLogic.Outcome.FAIL ? 0xFFFF5555 : 0xFFFFD700);
            g.pose().popPose();
        }
    }
}
