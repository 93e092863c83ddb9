package com.example.enchantrework.client;

import com.example.enchantrework.MinigameLogic;
import com.example.enchantrework.TypingResultPayload;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Typing enchanting minigame: the player types the target phrase against a par time and a hard limit.
 *
 *  - The item floats in a breathing glow that intensifies with progress; keystrokes ping.
 *  - Typed letters become spell glyphs: they lift from their seat, fly spinning toward
 *    orbital slots around the item and settle there.
 *  - Completion sequence: the orbiting runes surge into a spin, collapse inward in a
 *    flash of light, the item swells — then the result is sent.
 */
public class TypingMinigameScreen extends Screen {
    private static final int GREEN = 0xFF55FF55; // correct
    private static final int RED = 0xFFFF5555;   // mistake
    private static final int GRAY = 0xFF777777;  // pending glyphs

    private static final long FLIGHT_MS = 380;   // letter lift ease
    private static final long FINISH_MS = 750;   // completion sequence length

    // orbitals: 3 rings of runes that idle, spin up on typing, collapse on completion
    private static final int RINGS = 3;
    private static final float[] RING_DIR = {1f, -1f, 1f};
    private static final float[] RING_SPEED = {1.6f, 1.2f, 0.9f};

    private record Orb(int index, String glyph, float sx, float sy, float sScale, int argb, long born) {}

    private final Screen parent;
    private final ItemStack item;
    private final int slot;
    private final String target;
    private final StringBuilder typed = new StringBuilder();
    private final List<Orb> orbs = new ArrayList<>();
    private final float[] phase = new float[RINGS];
    private final double parMs;
    private final double limitMs;

    private long startMs = -1;
    private long lastFrameMs = 0;
    private long lastTypeMs = 0;
    private long finishMs = -1;
    private long elapsedAtFinish = 0;
    private boolean finished;

    private float textScale;
    private float textX0;
    private float textY;
    private float itemCx;
    private float itemCy;
    private int barY;
    private float[] charOff;
    private int[] charW;

    public TypingMinigameScreen(Screen parent, ItemStack item, int slot, String target) {
        super(Component.translatable("screen.enchantrework.title"));
        this.parent = parent;
        this.item = item;
        this.slot = slot;
        this.target = target;
        this.parMs = MinigameLogic.parMs(target.length(), slot);
        this.limitMs = MinigameLogic.limitMs(target.length(), slot);
    }

    @Override
    protected void init() {
        // scale the phrase (at most 2x) so it fits the screen width
        this.textScale = Math.min(2.0f, (this.width - 40f) / this.font.width(this.target));
        this.textX0 = this.width / 2f - this.font.width(this.target) * this.textScale / 2f;
        // At least 62 so the phrase clears the title at 28 and the difficulty line at 42.
        this.textY = Math.max(62f, this.height * 0.22f);
        this.itemCx = this.width / 2f;
        this.itemCy = this.height * 0.47f;
        this.barY = (int)(this.height * 0.7f);

        this.charOff = new float[this.target.length()];
        this.charW = new int[this.target.length()];
        int x = 0;
        for (int i = 0; i < this.target.length(); i++) {
            this.charW[i] = this.font.width(String.valueOf(this.target.charAt(i)));
            this.charOff[i] = x;
            x += this.charW[i];
        }
    }

    private long elapsed() { return this.startMs < 0 ? 0 : Util.getMillis() - this.startMs; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return this.startMs < 0; }

    @Override
    public void onClose() { this.minecraft.setScreen(this.parent); }

    @Override
    public void tick() {
        long now = Util.getMillis();
        if (this.finishMs < 0) {
            // past the hard limit the attempt ends
            if (this.startMs >= 0 && now - this.startMs >= this.limitMs) this.beginFinish();
        } else if (!this.finished && now - this.finishMs >= FINISH_MS) {
            this.complete();
        }
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Input stops once the finish sequence starts, control characters below 32 are ignored,
        // and nothing is typed past the phrase length.
        if (this.finishMs >= 0 || c < 32 || this.typed.length() >= this.target.length()) return false;
        long now = Util.getMillis();
        // The clock starts on the first keystroke, not when the screen opens.
        if (this.startMs < 0) this.startMs = now;
        int i = this.typed.length();
        this.typed.append(c);
        this.lastTypeMs = now;

        char t = this.target.charAt(i);
        // Spaces are still appended to typed and count toward progress.
        if (t != ' ') { // spaces carry no glyph
            // Matching ignores case, the same as the colouring in drawPhrase.
            boolean ok = Character.toLowerCase(c) == Character.toLowerCase(t);
            this.orbs.add(new Orb(i, String.valueOf(t),
                    this.textX0 + (this.charOff[i] + this.charW[i] / 2f) * this.textScale,
                    this.textY + 4f * this.textScale, this.textScale,
                    ok ? GREEN : RED, now));
        }
        if (this.typed.length() == this.target.length()) this.beginFinish();
        return true;
    }

    private void beginFinish() {
        // Both the timeout in tick() and the last keystroke call this; only the first call counts.
        if (this.finishMs >= 0) return;
        // Captured before finishMs is set, so bars and the reported time freeze at this moment. A
        // timeout from tick() therefore reports at least limitMs.
        this.elapsedAtFinish = this.elapsed();
        this.finishMs = Util.getMillis();
    }

    private void complete() {
        // complete() can run only once, so exactly one result packet is sent.
        if (this.finished) return;
        this.finished = true;
        String text = this.typed.toString();
        // cap the reported time so the (int) cast stays well inside range
        long el = Math.min(this.elapsedAtFinish, 600_000);
        double q = MinigameLogic.quality(this.target, text, el, this.slot);
        // The raw text and time are sent; the local quality is only used for the message below.
        PacketDistributor.sendToServer(new TypingResultPayload(this.slot, text, (int) el));
        if (this.minecraft.player != null) {
            this.minecraft.player.displayClientMessage(Component.translatable("message.enchantrework.result",
                    Math.round(q * 100)), true);
        }
        this.minecraft.setScreen(this.parent);
    }

    /** Target position and rotation of glyph {@code i} in orbital space (where typed orbs settle). */
    private float[] orbit(int i, int n, float radiusMul) {
        int ring = i % RINGS;
        // Ring r holds every third index starting at r, so it needs ceil((n - r) / 3) slots. For n
        // = 10 that is 4, 3 and 3; spaces keep their empty slot. The max(1) avoids dividing by
        // zero when n is not above the ring number.
        int count = Math.max(1, (n - ring + RINGS - 1) / RINGS); // items in this ring
        int idx = i / RINGS;
        float ang = this.phase[ring] + idx * (float)(Math.PI * 2.0 / count) + ring * 0.7f;
        // Ring radii are 24, 35 and 46 before the collapse multiplier.
        float r = (24f + ring * 11f) * radiusMul;
        return new float[]{
                this.itemCx + (float) Math.cos(ang) * r,
                this.itemCy + (float) Math.sin(ang) * r,
                ang * (180f / (float) Math.PI) + 90f
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        super.render(g, mouseX, mouseY, partial);
        long now = Util.getMillis();
        // The first frame gets 0, and stalls are capped at 0.1 s so the rings do not jump.
        float dt = this.lastFrameMs == 0 ? 0f : Math.min(0.1f, (now - this.lastFrameMs) / 1000f);
        this.lastFrameMs = now;
        int n = this.target.length();
        float progress = (float) this.typed.length() / n;
        float f = this.finishMs < 0 ? 0f : clamp((now - this.finishMs) / (float) FINISH_MS); // 0->1
        // Orbit radii shrink to zero over the finish sequence, collapsing the runes into the item.
        float radiusMul = 1f - smooth(f);

        // orbitals spin up with progress and keep accelerating through the completion sequence
        float boost = 1f + 2.5f * progress + 6f * f;
        for (int r = 0; r < RINGS; r++) this.phase[r] += RING_DIR[r] * RING_SPEED[r] * boost * dt;

        int cx = this.width / 2;
        g.drawCenteredString(this.font, this.title, cx, 28, 0xFFFFD700);
        g.drawCenteredString(this.font,
                Component.translatable("screen.enchantrework.difficulty." + this.slot),
                cx, 42, 0xFFAAAAAA);
        this.drawPhrase(g);

        // the item floats in a breathing glow that swells with progress and on each keystroke
        float pulse = Math.max(0f, 1f - (now - this.lastTypeMs) / 180f);
        // Alpha ranges from 20 up to 196 (20+48+32+96); the discs use a quarter, a third and half
        // of it, so the core is brightest.
        int base = (int)(20 + progress * 48 + pulse * 32 + f * 96);
        disc(g, this.itemCx, this.itemCy, 30, argb(base / 4, 0xB07CFF));
        disc(g, this.itemCx, this.itemCy, 22, argb(base / 3, 0xC9A0FF));
        disc(g, this.itemCx, this.itemCy, 14, argb(base / 2, 0xEBDDFF));

        g.pose().pushPose();
        // z 50 puts the item under the glyphs drawn at z 300.
        g.pose().translate(this.itemCx, this.itemCy, 50f);
        float sc = 2f + 0.15f * pulse + 0.4f * f; // throbs, then swells as it awakens
        g.pose().scale(sc, sc, 1f);
        g.renderItem(this.item, -8, -8);
        g.pose().popPose();

        // Full alpha until f = 0.6, then linear to 0 at f = 1; at f = 0.8 it is 127.
        int fade = (int)(255f * (1f - clamp((f - 0.6f) / 0.4f))); // runes dissolve at the very end

        // typed glyphs: a short lift+spin from their seat, then hover in their orbital slot
        for (Orb o : this.orbs) {
            float t = clamp((now - o.born()) / (float) FLIGHT_MS);
            float e = smooth(t);
            float[] op = this.orbit(o.index(), n, radiusMul);
            float x = lerp(o.sx(), op[0], e);
            // Arc lift peaks at 35 px halfway through the flight and is back to 0 on landing.
            float y = lerp(o.sy(), op[1], e) - (float) Math.sin(Math.PI * t) * 35f;
            float scale = lerp(o.sScale(), 1.15f, e);
            // The spin term vanishes at t = 1, so the glyph lands exactly on its orbital angle.
            float rot = (1f - e) * t * 720f + e * op[2];
            // The stored alpha is dropped so the fade alone controls opacity.
            glyph(g, o.glyph(), x, y, scale, rot, argb(fade, o.argb() & 0xFFFFFF));
        }

        // the surge: a white flash blooms out from the item as the spell completes
        if (f > 0.7f) {
            // The flash covers the last 30% of the sequence: radius grows from 14 to 44 and alpha
            // from 0 to 176.
            float k = (f - 0.7f) / 0.3f;
            disc(g, this.itemCx, this.itemCy, 14f + 30f * k, argb((int)(k * 176), 0xFFFFFF));
        }

        // the gold bar fills towards the par time, the green bar shows how much of the
        // phrase has been typed and the red bar the time left. All freeze on completion.
        long el = this.finishMs < 0 ? this.elapsed() : this.elapsedAtFinish;
        int bw = Math.min(260, this.width - 40);
        int bx = cx - bw / 2;
        bar(g, bx, this.barY, bw, el / this.parMs, 0xFFFFD700, Component.translatable("screen.enchantrework.rhythm"));
        bar(g, bx, this.barY + 20, bw, progress, GREEN, Component.translatable("screen.enchantrework.you"));
        // The red bar stays full until par, then drains to empty at the limit. With par 10 s,
        // limit 20 s and 15 s elapsed it shows 0.5.
        double left = el <= this.parMs ? 1.0 : 1.0 - clamp(
                (el - this.parMs) / (this.limitMs - this.parMs));
        bar(g, bx, this.barY + 40, bw, left, RED, Component.translatable("screen.enchantrework.time"));
        g.drawCenteredString(this.font, Component.translatable("screen.enchantrework.hint"),
                cx, this.barY + 58, 0xFF888888);
    }

    private void drawPhrase(GuiGraphics g) {
        g.pose().pushPose();
        g.pose().translate(this.textX0, this.textY, 0f);
        g.pose().scale(this.textScale, this.textScale, 1f);
        for (int i = 0; i < this.target.length(); i++) {
            char c = this.target.charAt(i);
            int x = (int) this.charOff[i];
            int color;
            if (i < this.typed.length()) {
                boolean ok = Character.toLowerCase(this.typed.charAt(i)) == Character.toLowerCase(c);
                color = ok ? 0x4055FF55 : 0x40FF5555;
                if (!ok) g.fill(x, 10, x + this.charW[i], 11, RED);
            } else {
                color = (i == this.typed.length()) ? 0xFFFFFFFF : GRAY;
            }
            g.drawString(this.font, String.valueOf(c), x, 0, color);
        }
        g.pose().popPose();
    }

    /** Drawn at a raised z so runes sit above the item. */
    private void glyph(GuiGraphics g, String s, float x, float y, float scale, float rotDeg, int argb) {
        // Nearly transparent glyphs are skipped.
        if (argb >>> 24 < 4) return;
        g.pose().pushPose();
        g.pose().translate(x, y, 300f);
        g.pose().mulPose(Axis.ZP.rotationDegrees(rotDeg));
        g.pose().scale(scale, scale, 1f);
        g.drawString(this.font, s, -this.font.width(s) / 2, -4, argb, false);
        g.pose().popPose();
    }

    private static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        if (argb >>> 24 == 0) return;
        int ri = (int) r;
        for (int dy = -ri; dy <= ri; dy++) {
            // Scanline fill: each row's half-width is sqrt(r² - dy²); for r = 14 the middle row
            // spans 28 px.
            int hw = (int) Math.sqrt((double) ri * ri - (double) dy * dy);
            g.fill((int) cx - hw, (int) cy + dy, (int) cx + hw, (int) cy + dy + 1, argb);
        }
    }

    private void bar(GuiGraphics g, int x, int y, int w, double frac, int color, Component label) {
        g.drawString(this.font, label, x, y - 10, 0xFFCCCCCC);
        g.fill(x - 1, y - 1, x + w + 1, y + 7, 0xFF000000);
        g.fill(x, y, x + w, y + 6, 0xFF333333);
        g.fill(x, y, x + (int)(w * clamp(frac)), y + 6, color);
    }

    private static int argb(int a, int rgb) {
        // Alpha is clamped so negative or oversized inputs cannot spill into the colour bits.
        return (Math.max(0, Math.min(255, a)) << 24) | (rgb & 0xFFFFFF);
    }

    private static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    private static float smooth(float t) { return t * t * (3f - 2f * t); } // smoothstep
    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
    private static double clamp(double v) { return Math.max(0.0, Math.min(1.0, v)); }
}
