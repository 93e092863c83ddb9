/*
 * Runs a client-side memory game: after a delay it flashes a sequence from
 * LoomLogic.sequence(seed) on four coloured pads, then records pad presses until the sequence is
 * full or a timeout passes. On finishing, it scores the presses locally, shows the score for 1.5
 * seconds, and then tick sends the seed and the presses to the server and returns to the parent
 * screen. All phases are timed from t0, which is taken when the screen is built.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.LoomLogic;
import com.example.enchantrework.LoomResultPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Memory mini-game: watch the sequence flashed on the four pads, then
 * repeat it with the number keys 1-4 or the arrow keys.
 */
public class LoomMinigameScreen extends Screen {
	private static final int[] COLORS = {0xC0392B, 0x2E5FD0, 0xE8C020, 0x2E9E3E};
	private static final int[] KEYS_NUM = {GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_4};
	/**
	 * Arrow keys map left, down, up, right to pads 0-3, the same pads as number keys 1-4.
	 */
	private static final int[] KEYS_ARROW = {GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_DOWN,
			GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_RIGHT};
	/**
	 * Times in milliseconds, measured from t0.
	 */
	private static final long SHOW_START = 1200;
	private static final long STEP_MS = 450;
	private static final long LIT_MS = 300;
	private static final long INPUT_TIMEOUT = 15_000;

	private final Screen parent;
	private final ItemStack item;
	private final long seed;
	private final int[] seq;
	private final List<Integer> presses = new ArrayList<>();
	private final long t0 = Util.getMillis();
	private int cx, cy;
	/**
	 * flashIdx and flashUntil give the last pressed pad a 200 ms highlight, which overrides
	 * sequence playback in render.
	 */
	private int flashIdx = -1;
	private long flashUntil;
	/**
	 * A value of -1 means not finished. Once this is set, input stops, Esc no longer closes the
	 * screen, and tick counts down to sending the result.
	 */
	private long finishAtMs = -1;
	private double quality;
	/**
	 * Makes sure the result packet is sent only once.
	 */
	private boolean done;

	public LoomMinigameScreen(Screen parent, ItemStack item, long seed) {
		super(Component.translatable("screen.enchantrework.loom.title"));
		this.parent = parent;
		this.item = item;
		this.seed = seed;
		this.seq = LoomLogic.sequence(seed);
	}

	@Override
	protected void init() {
		cx = width / 2;
		cy = (int) (height * 0.40f);
	}

	private long inputStart() {
		// For example, a 5-step sequence opens input at 1200 + 5*450 + 300 = 3750 ms, leaving a
		// 300 ms gap after the last step.
		return SHOW_START + seq.length * STEP_MS + 300;
	}

	private long t() {
		return Util.getMillis() - t0;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return finishAtMs < 0;
	}

	@Override
	public void onClose() {
		minecraft.setScreen(parent);
	}

	@Override
	public boolean keyPressed(int key, int scan, int mods) {
		for (int i = 0; i < 4; i++) {
			if (key == KEYS_NUM[i] || key == KEYS_ARROW[i]) {
				// Pad keys pressed outside the input window are still consumed but not recorded.
				if (t() >= inputStart() && finishAtMs < 0 && presses.size() < seq.length) {
					presses.add(i);
					flashIdx = i;
					flashUntil = Util.getMillis() + 200;
					if (presses.size() == seq.length) finish();
				}
				return true;
			}
		}
		return super.keyPressed(key, scan, mods);
	}

	private void finish() {
		quality = LoomLogic.score(seed, presses);
		finishAtMs = Util.getMillis() + 1500;
	}

	@Override
	public void tick() {
		long now = Util.getMillis();
		// The timeout counts from the start of input, so a player who stops pressing finishes with
		// a partial or empty list, which is scored as it stands.
		if (finishAtMs < 0 && t() > inputStart() + INPUT_TIMEOUT) {
			finish();
		} else if (finishAtMs >= 0 && !done && now >= finishAtMs) {
			done = true;
			// Sends a copy of the presses list.
			PacketDistributor.sendToServer(new LoomResultPayload(seed, new ArrayList<>(presses)));
			minecraft.setScreen(parent);
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
		super.render(g, mouseX, mouseY, partial);
		long t = t();
		long now = Util.getMillis();
		g.drawCenteredString(font, title, cx, 20, 0xFFFFD700);
		g.drawCenteredString(font, Component.translatable("screen.enchantrework.loom.hint"),
				cx, 34, 0xFFAAAAAA);

		// which pad is lit right now (sequence playback or user flash)
		int lit = -1;
		if (t >= SHOW_START && t < SHOW_START + seq.length * STEP_MS) {
			// For example, at t=2000 we get k = 800/450 = 1 and within = 350, which is not below
			// 300, so no pad is lit between steps.
			long k = (t - SHOW_START) / STEP_MS;
			long within = (t - SHOW_START) % STEP_MS;
			if (within < LIT_MS) lit = seq[(int) k];
		}
		if (now < flashUntil) lit = flashIdx;

		// four pads
		for (int i = 0; i < 4; i++) {
			// i - 1.5 gives offsets of -1.5, -0.5, 0.5 and 1.5 pad pitches, so the centres are cx
			// ± 29 and cx ± 87. Subtracting 22 centres each 44-pixel-wide pad.
			int x = (int) (cx + (i - 1.5f) * 58) - 22;
			int y = cy - 28;
			boolean on = i == lit;
			int base = COLORS[i];
			// An unlit pad divides each RGB channel by 3 to show a dimmed version of its colour.
			int body = on ? (0xFF000000 | base) : Ui.argb(255, (base >> 16 & 0xFF) / 3 << 16
					| (base >> 8 & 0xFF) / 3 << 8 | (base & 0xFF) / 3);
			g.fill(x - 2, y - 2, x + 46, y + 58, on ? 0xFFFFFFFF : 0xFF222222);
			g.fill(x, y, x + 44, y + 56, body);
			// grid lines
			for (int l = 0; l < 6; l++) {
				g.fill(x + 2, y + 6 + l * 8, x + 42, y + 8 + l * 8,
						on ? 0x60FFFFFF : 0x30000000);
			}
			g.drawCenteredString(font, String.valueOf(i + 1), x + 22, y + 64, 0xFFCCCCCC);
		}

		// the item, above the pads
		g.pose().pushPose();
		g.pose().translate(cx, cy - 56, 100);
		g.pose().scale(2f, 2f, 1f);
		g.renderItem(item, -8, -8);
		g.pose().popPose();

		// status line
		String phase = t < SHOW_START ? "ready" : t < inputStart() ? "watch" : "repeat";
		if (finishAtMs < 0) {
			g.drawCenteredString(font,
					Component.translatable("screen.enchantrework.loom." + phase),
					cx, (int) (height * 0.62f), 0xFFFFFFFF);
		}
		// progress dots
		int dotsY = (int) (height * 0.72f);
		for (int i = 0; i < seq.length; i++) {
			// Dots are grey while pending, green if the press matches the sequence and red
			// otherwise.
			int col = i >= presses.size() ? 0xFF666666
					: (presses.get(i) == seq[i] ? 0xFF55FF55 : 0xFFFF5555);
			// Dots sit on a 14-pixel pitch starting seq.length*7 pixels left of centre, which
			// centres the row.
			g.fill(cx - seq.length * 7 + i * 14, dotsY, cx - seq.length * 7 + i * 14 + 9,
					dotsY + 9, col);
		}
		if (finishAtMs >= 0) {
			g.pose().pushPose();
			g.pose().translate(cx, height * 0.62f, 0);
			g.pose().scale(1.6f, 1.6f, 1f);
			g.drawCenteredString(font,
					Component.translatable("screen.enchantrework.loom.result",
							Math.round(quality * 100)),
					0, -4, quality >= 0.999 ? 0xFF55FF55 : 0xFFFFD700);
			g.pose().popPose();
		}
	}
}
