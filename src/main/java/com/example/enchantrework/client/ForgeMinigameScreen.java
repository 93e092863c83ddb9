/*
 * Runs a timed rhythm minigame. Beat times in milliseconds come from ForgeLogic.pattern(seed), and
 * each space press is timestamped on the same clock, matched to a beat by ForgeLogic.matchBeat,
 * and shown as a hammer strike with sparks and a judgement pop. tick ends the run 700 ms after the
 * last beat: it scores the presses, plays a final strike, and 1400 ms later complete sends the
 * seed and raw press times to the server and reopens the parent screen. render reads the shared
 * state (swingStart, impacted, matched, verdict, sparks, pops) every frame. init must run before
 * render because it sets the layout fields.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.AnvilResultPayload;
import com.example.enchantrework.ForgeLogic;
import com.example.enchantrework.ForgeResultPayload;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Rhythm forging: press space as the beats reach the hit marker on the
 * lane. Every press swings the hammer down onto the item, which bumps
 * and throws sparks on impact; the beat is judged the instant you swing.
 */
public class ForgeMinigameScreen extends Screen {
	/**
	 * A beat crosses LANE_LEN pixels in LANE_MS ms, so about 0.147 px per ms. A beat 1700 ms away
	 * is drawn 250 px right of the hit marker.
	 */
	private static final int LANE_MS = 1700;
	private static final int LANE_LEN = 250;
	/**
	 * SWING_IN and SWING_OUT are the strike and lift durations in ms, and RAISED is the resting
	 * hammer angle in degrees.
	 */
	private static final long SWING_IN = 55;
	private static final long SWING_OUT = 170;
	private static final float RAISED = 55f;

	/**
	 * Sparks keep their launch point, velocity in px per second and spawn time, and their position
	 * is recomputed from age each frame instead of being stepped.
	 */
	private record Spark(float x, float y, float vx, float vy, long born, int rgb) {}
	private record Pop(String key, int rgb, float x, float y, long born) {}

	private final Screen parent;
	private final ItemStack item;
	private final long seed;
	/**
	 * These are times in ms since t0. matched and verdict are indexed in parallel with them, and
	 * verdict holds 2 for perfect and 1 for good.
	 */
	private final int[] beats;
	private final boolean[] matched;
	private final int[] verdict;
	/**
	 * Raw press times go unchanged into the result payload, and press caps the list at 80 entries.
	 */
	private final List<Integer> presses = new ArrayList<>();
	private final List<Spark> sparks = new ArrayList<>();
	private final List<Pop> pops = new ArrayList<>();
	private final Random rnd = new Random();
	private final long t0 = Util.getMillis();
	private boolean spaceDown;
	/**
	 * It starts true and swingStart starts far in the past, so the first frames show the idle
	 * hammer and spawn no sparks.
	 */
	private boolean impacted = true;
	private boolean done;
	private long swingStart = -100000;
	/**
	 * It stays -1 until the run ends, and while it is set, presses and Escape are refused and tick
	 * counts down to complete.
	 */
	private long finishAtMs = -1;
	private int swingVerdict;
	private double quality;
	private int rank;

	// layout (full screen)
	private int ax, gy, hitX, laneY, itemCx, itemCy;

	/** True for the anvil variant (changes title and reporting). */
	private final boolean anvil;

	public ForgeMinigameScreen(Screen parent, ItemStack item, long seed) {
		this(parent, item, seed, false);
	}

	public ForgeMinigameScreen(Screen parent, ItemStack item, long seed, boolean anvil) {
		super(Component.translatable(anvil ? "screen.enchantrework.anvil.title" : "screen.enchantrework.forge.title"));
		this.anvil = anvil;
		this.parent = parent;
		this.item = item;
		this.seed = seed;
		this.beats = ForgeLogic.pattern(seed);
		this.matched = new boolean[beats.length];
		this.verdict = new int[beats.length];
	}

	@Override
	protected void init() {
		ax = width / 2 - 20;
		gy = (int) (height * 0.55f);
		hitX = width / 2 - 110;
		laneY = (int) (height * 0.78f);
		itemCx = ax - 4;
		itemCy = gy - 44 - 20; // above the anvil's face
	}

	/**
	 * Truncated to int ms since construction; this is the clock that beats, presses and the lane
	 * all share.
	 */
	private int time() { return (int) (Util.getMillis() - t0); }

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return finishAtMs < 0; // no escape once the result is being shown
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		if (key == GLFW.GLFW_KEY_SPACE) {
			// spaceDown turns held-key repeats into a single press, and a new press needs a
			// release in between.
			if (!spaceDown && finishAtMs < 0) {
				spaceDown = true;
				press();
			}
			return true;
		}
		return super.keyPressed(key, scan, mods);
	}

	@Override
	public boolean keyReleased(int key, int scan, int mods) {
		if (key == GLFW.GLFW_KEY_SPACE) {
			spaceDown = false;
			return true;
		}
		return super.keyReleased(key, scan, mods);
	}

	private void press() {
		if (presses.size() >= 80) return;
		int now = time();
		presses.add(now);
		// A negative index means no beat matched. The press is still recorded and scored later,
		// but it is judged a miss here.
		int bi = ForgeLogic.matchBeat(beats, matched, now);
		int v = 0;
		if (bi >= 0) {
			matched[bi] = true;
			// Within PERFECT_MS of the beat counts as perfect (2), and any other matched press
			// counts as good (1).
			v = Math.abs(now - beats[bi]) <= ForgeLogic.PERFECT_MS ? 2 : 1;
			verdict[bi] = v;
		}
		// the swing + strike IS the feedback
		swingStart = Util.getMillis();
		swingVerdict = v;
		impacted = false;
		pops.add(new Pop(v == 2 ? "perfect" : v == 1 ? "good" : "miss",
				v == 2 ? 0x55FF55 : v == 1 ? 0xFFD700 : 0xFF5555, hitX, laneY - 30, swingStart));
		playClang(v);
	}

	private void playClang(int v) {
		// Perfect rings highest at 1.3 and a miss lowest at 0.7, and misses use the quieter
		// anvil-hit sound.
		float pitch = v == 2 ? 1.3f : v == 1 ? 1.0f : 0.7f;
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
				v > 0 ? SoundEvents.ANVIL_PLACE : SoundEvents.ANVIL_HIT, pitch, v > 0 ? 0.6f : 0.4f));
	}

	@Override
	public void tick() {
		// If the last beat is at 5000 ms, the run ends on the first tick after 5700 ms. Final
		// scoring uses ForgeLogic.score over all presses, not the live verdicts.
		if (finishAtMs < 0 && time() > beats[beats.length - 1] + 700) {
			ForgeLogic.Score sc = ForgeLogic.score(beats, presses);
			quality = sc.quality();
			rank = ForgeLogic.rank(quality);
			long ms = Util.getMillis();
			finishAtMs = ms + 1400; // final strike now, result shown until then
			swingStart = ms;
			// The closing strike looks perfect for any nonzero rank and like a miss for rank 0.
			swingVerdict = rank > 0 ? 2 : 0;
			impacted = false;
			playClang(swingVerdict);
		} else if (finishAtMs >= 0 && !done && Util.getMillis() >= finishAtMs) {
			complete();
		}
	}

	private void complete() {
		// Set before sending so a later tick cannot send the result a second time.
		done = true;
		if (anvil) {
			// A copy of presses goes into the payload, so the payload does not share the screen's
			// list.
			PacketDistributor.sendToServer(new AnvilResultPayload(seed, new ArrayList<>(presses)));
		} else {
			PacketDistributor.sendToServer(new ForgeResultPayload(seed, new ArrayList<>(presses)));
		}
		// Only the forge variant posts a chat-bar message; the anvil variant shows its percentage
		// only on this screen.
		if (minecraft.player != null && !anvil) {
			minecraft.player.displayClientMessage(Component.translatable("message.enchantrework.forge",
					Math.round(quality * 100)), true);
		}
		minecraft.setScreen(parent);
	}

	// --- rendering ------------------------------------------------------

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
		super.render(g, mouseX, mouseY, partial);
		long now = Util.getMillis();
		int t = time();
		int cx = width / 2;
		g.drawCenteredString(font, title, cx, 22, 0xFFFFD700);
		g.drawCenteredString(font, Component.translatable("screen.enchantrework.forge.hint"),
				cx, 36, 0xFFAAAAAA);

		// --- hammer arc -------------------------------------------------
		long ts = now - swingStart;
		float angle;
		// Easing in quadratically, at ts=0 the angle is 55, at 27.5 ms it is 55·(1−0.25)=41.25,
		// and at 55 ms it is 0 (head on the item).
		if (ts < SWING_IN) { // strike: head drops onto the item, accelerating
			float k = ts / (float) SWING_IN;
			angle = RAISED * (1f - k * k);
		} else if (ts < SWING_IN + SWING_OUT) { // lift back to rest
			float k = (ts - SWING_IN) / (float) SWING_OUT;
			// smooth eases the lift from 0 back up to RAISED over 170 ms.
			angle = RAISED * smooth(k);
		} else { // idle rest pose: gentle hover
			angle = RAISED + (float) Math.sin(now * 0.004) * 2f;
		}
		// Sparks come from frame timing, so they are spawned on the first frame at or past impact,
		// and only once per swing.
		if (!impacted && ts >= SWING_IN) {
			impacted = true;
			spawnSparks(now);
		}
		// the item bumps where the head lands
		float bump = ts >= SWING_IN && ts < SWING_IN + 90 ? 3f : 0f;

		drawAnvil(g);

		// the item sits above the anvil's face, bumping on impact
		g.pose().pushPose();
		// The depth values stack the item (100) under the hammer (200) and sparks (250).
		g.pose().translate(itemCx, itemCy + bump, 100);
		g.pose().scale(3f, 3f, 1f);
		g.renderItem(item, -8, -8);
		g.pose().popPose();
		drawHammer(g, angle);
		drawSparks(g, now);

		// --- lane -------------------------------------------------------
		drawLane(g, t, now);
		drawPops(g, now);

		// --- countdown --------------------------------------------------
		if (t < 1600) {
			int left = ForgeLogic.LEAD_IN_MS - t;
			String n = left > 1200 ? "3" : left > 600 ? "2" : "1";
			g.pose().pushPose();
			g.pose().translate(cx, height * 0.66f, 0);
			g.pose().scale(3f, 3f, 1f);
			g.drawCenteredString(font, n, 0, -4, 0xFFFFFFFF);
			g.pose().popPose();
		}
		// --- finished ---------------------------------------------------
		if (finishAtMs >= 0) {
			g.pose().pushPose();
			g.pose().translate(cx, height * 0.64f, 0);
			g.pose().scale(2f, 2f, 1f);
			g.drawCenteredString(font, Component.translatable("screen.enchantrework.forge.rank." + rank),
					0, -4, rank == 0 ? 0xFFFF5555 : 0xFFFFD700);
			g.pose().popPose();
			g.drawCenteredString(font, Component.translatable(
					anvil ? "message.enchantrework.anvil.pct" : "message.enchantrework.forge",
					Math.round(quality * 100)), cx, (int) (height * 0.64f) + 14, 0xFFFFFFFF);
		}
	}

	private void spawnSparks(long now) {
		// Perfect strikes throw 16 sparks, good ones 9, and misses 4 grey ones.
		int n = swingVerdict == 2 ? 16 : swingVerdict == 1 ? 9 : 4;
		int rgb = swingVerdict == 0 ? 0x999999 : swingVerdict == 1 ? 0xFFB020 : 0xFFE060;
		for (int i = 0; i < n; i++) {
			// Horizontal speed spans ±130 px/s and vertical speed is 40–210 px/s upward (negative
			// y).
			float vx = (rnd.nextFloat() - 0.5f) * 260;
			float vy = -(40 + rnd.nextFloat() * 170);
			sparks.add(new Spark(itemCx + 4, itemCy + 8, vx, vy, now, rgb));
		}
	}

	private void drawSparks(GuiGraphics g, long now) {
		// Sparks live 500 ms and alpha falls linearly, so at 0.25 s it is 127.
		sparks.removeIf(s -> now - s.born() > 500);
		for (Spark s : sparks) {
			float age = (now - s.born()) / 1000f;
			float x = s.x() + s.vx() * age;
			// With 225 px/s² of downward pull, a spark at 0.5 s has dropped an extra 56.25 px
			// compared with straight-line travel.
			float y = s.y() + s.vy() * age + 225f * age * age; // gravity
			int a = (int) (255 * (1f - age / 0.5f));
			int c = (Math.max(0, Math.min(255, a)) << 24) | s.rgb();
			g.pose().pushPose();
			g.pose().translate(0, 0, 250);
			g.fill((int) x, (int) y, (int) x + 2, (int) y + 2, c);
			g.pose().popPose();
		}
	}

	// --- anvil + hammer -------------------------------------------------

	private void drawAnvil(GuiGraphics g) {
		int dark = 0xFF3A3A40;
		int mid = 0xFF50505A;
		int light = 0xFF7A7A86;
		g.fill(ax - 30, gy - 8, ax + 30, gy, dark);       // foot
		g.fill(ax - 22, gy - 16, ax + 22, gy - 8, mid);   // waist
		g.fill(ax - 12, gy - 30, ax + 12, gy - 16, dark); // neck
		g.fill(ax - 42, gy - 44, ax + 34, gy - 30, mid);  // face (top surface)
		g.fill(ax - 42, gy - 44, ax + 34, gy - 42, light);
		g.fill(ax - 62, gy - 44, ax - 42, gy - 38, mid);  // horn
		g.fill(ax - 54, gy - 38, ax - 42, gy - 34, mid);
		g.fill(ax - 62, gy - 44, ax - 42, gy - 42, light);
	}

	/** Hammer pivoting at the handle's end, right of the item. angle 0 lays
	 *  the head on the item; larger angles raise it. */
	private void drawHammer(GuiGraphics g, float angle) {
		g.pose().pushPose();
		// The pivot is 58 px right of the item. With the head spanning x −68..−48, at angle 0 its
		// centre sits at the item's x.
		g.pose().translate(itemCx + 58, itemCy + 6, 200);
		g.pose().mulPose(Axis.ZP.rotationDegrees(angle));
		int haft = 0xFF8B5A2B, shadow = 0xFF4A2F14, iron = 0xFF6E6E78, iron2 = 0xFFA0A0AA;
		// handle: from the pivot (origin) toward the head
		g.fill(-56, -2, 0, 3, haft);
		g.fill(-56, -2, 0, -1, 0xFFB07A3C);
		g.fill(-9, -3, 0, 4, shadow); // wrap
		// head, at the far end of the handle
		g.fill(-68, -10, -48, 8, iron);
		g.fill(-68, -10, -48, -7, iron2);
		g.fill(-68, 5, -48, 8, 0xFF47474F);
		g.pose().popPose();
	}

	// --- lane -----------------------------------------------------------

	private void drawLane(GuiGraphics g, int t, long now) {
		// The lane runs 20 px past the hit marker and past LANE_LEN on either side.
		int lx0 = hitX - 20, lx1 = hitX + LANE_LEN + 20;
		g.fill(lx0, laneY - 12, lx1, laneY + 12, 0xA0000000);
		g.fill(lx0, laneY - 12, lx1, laneY - 11, 0xFF555555);
		g.fill(lx0, laneY + 11, lx1, laneY + 12, 0xFF555555);
		// target zone, flashing briefly after each swing
		boolean flash = now - swingStart < 120;
		g.fill(hitX - 7, laneY - 14, hitX + 7, laneY + 14, flash ? 0x80FFFFFF : 0x40FFFFFF);
		g.fill(hitX - 1, laneY - 14, hitX + 1, laneY + 14, 0xFFFFFFFF);
		float pxPerMs = LANE_LEN / (float) LANE_MS;
		for (int i = 0; i < beats.length; i++) {
			if (matched[i]) continue;
			// A beat 1000 ms in the future is drawn about 147 px right of hitX, and past beats
			// move left of it.
			float x = hitX + (beats[i] - t) * pxPerMs;
			// Beats outside the lane's inner edges are skipped; matched beats vanish at once.
			if (x > lx1 - 6 || x < lx0 + 6) continue;
			// A beat more than GOOD_MS past its time without a match is tinted red.
			boolean missed = t - beats[i] > ForgeLogic.GOOD_MS;
			int col = missed ? 0x80FF5555 : 0xFFFFD700;
			g.fill((int) x - 5, laneY - 5, (int) x + 5, laneY + 5, col);
			g.fill((int) x - 5, laneY - 5, (int) x + 5, laneY - 3, 0x60FFFFFF);
		}
		// score dots: gold hit, red miss, green perfect
		int dots = beats.length;
		// Dots are spaced every 10 px, so starting at half of dots·10 centres the row on the
		// screen.
		int startX = width / 2 - dots * 5;
		for (int i = 0; i < dots; i++) {
			int c = matched[i] ? (verdict[i] == 2 ? 0xFF55FF55 : 0xFFFFD700)
					: t - beats[i] > ForgeLogic.GOOD_MS ? 0xFFFF5555 : 0xFF666666;
			g.fill(startX + i * 10, laneY + 20, startX + i * 10 + 6, laneY + 26, c);
		}
	}

	// --- pops -----------------------------------------------------------

	private void drawPops(GuiGraphics g, long now) {
		// Pops rise 20 px and fade over 700 ms before they are removed.
		pops.removeIf(p -> now - p.born() > 700);
		for (Pop p : pops) {
			float k = (now - p.born()) / 700f;
			int a = (int) (255 * (1f - k));
			// The alpha is clamped between 4 and 255 before it is packed above the RGB.
			int col = (Math.max(4, Math.min(255, a)) << 24) | p.rgb();
			g.drawCenteredString(font,
					Component.translatable("screen.enchantrework.forge.judge." + p.key()),
					(int) p.x(), (int) (p.y() - 20 * k), col);
		}
	}

	/**
	 * Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
	 */
	private static float smooth(float t) {
		return t * t * (3f - 2f * t);
	}
}
