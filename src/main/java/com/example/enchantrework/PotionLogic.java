package com.example.enchantrework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Alquimia: minijogo ritmico que reforca a duracao e a potencia de uma pocao.
 * Logica pura: gera o padrao, pontua os toques e aplica o reforco.
 */
public final class PotionLogic {
    private PotionLogic() {}

    public static final int LEAD_IN_MS = 1800;
    public static final int PERFECT_MS = 60;
    public static final int GOOD_MS = 130;
    public static final String TAG = "enchantrework_brew";

    /** Batimentos: instante (ms) e direcao (0..3) de cada um. */
    public record Pattern(int[] times, int[] dirs) {}

    /** Intervalos possiveis (em ms) entre batimentos. */
    private static final int[] GAPS = {380, 500, 650, 820};

    /** dir 0 e 3 => DURACAO; dir 1 e 2 => POTENCIA. */
    public static boolean isDuration(int dir) {
        return dir == 0 || dir == 3;
    }

    /**
     * Sequencia determinista pela seed: 10-13 batimentos, com pelo menos 4 de cada tipo
     * quando possivel, e intervalos aleatorios.
     */
    public static Pattern pattern(long seed) {
        // XORing with a fixed constant keeps the pattern fully determined by the seed, so the
        // server can rebuild the exact pattern the client played.
        Random rnd = new Random(seed ^ 0xC0FFEEL);
        // Bits 5 and 6 of the seed add 0..3, giving 10..13 beats; e.g. seed 96 gives (96 >>> 5) &
        // 3 = 3, so 13 beats.
        int n = 10 + (int) ((seed >>> 5) & 3);
        int[] times = new int[n];
        int[] dirs = new int[n];
        // The first beat lands at 1800 ms. Every gap is at least 260 ms, so times strictly
        // increase.
        int t = LEAD_IN_MS;
        for (int i = 0; i < n; i++) {
            times[i] = t;
            dirs[i] = rnd.nextInt(4);
            int gap = GAPS[rnd.nextInt(GAPS.length)];
            // ~1/5 dos intervalos vira rajada rapida (260ms)
            if (rnd.nextInt(5) == 0) gap = 260;
            t += gap;
        }
        // Equilibrio: 4 de cada lado (se nao cair naturalmente, converte trocando a direcao)
        int dur = 0;
        for (int d : dirs) if (isDuration(d)) dur++;
        int pot = n - dur;
        // With n >= 10, dur < 4 implies pot >= 7, so each loop ends with the short side at exactly
        // 4. These extra random draws are part of the pattern, so client and server must run this
        // code unchanged.
        while (dur < 4 && pot > 4) {
            int i = rnd.nextInt(n);
            if (!isDuration(dirs[i])) { dirs[i] = rnd.nextBoolean() ? 0 : 3; dur++; pot--; }
        }
        while (pot < 4 && dur > 4) {
            int i = rnd.nextInt(n);
            if (isDuration(dirs[i])) { dirs[i] = rnd.nextBoolean() ? 1 : 2; pot++; dur--; }
        }
        return new Pattern(times, dirs);
    }

    /** Index do beat nao-marcado mais proximo, dentro da janela e da MESMA direcao; -1 se nenhum. */
    public static int matchBeat(Pattern p, boolean[] matched, int dir, int pressMs) {
        int best = -1;
        // Starting one past GOOD_MS means only beats within 130 ms can match. Strict < keeps the
        // earlier index on a tie.
        int bestDist = GOOD_MS + 1;
        for (int i = 0; i < p.times().length; i++) {
            if (matched[i] || p.dirs()[i] != dir) continue;
            int dist = Math.abs(p.times()[i] - pressMs);
            if (dist < bestDist) { bestDist = dist; best = i; }
        }
        return best;
    }

    public record Score(double duration, double potency, int stray) {}

    /**
     * Pontua os toques (codificados como ms * 4 + direcao). Um toque so conta se cair
     * dentro da janela de um beat livre da mesma direcao; toques perdidos penalizam o total.
     */
    public static Score score(Pattern p, List<Integer> encoded) {
        // Copying first leaves the caller's list unsorted. Since code = ms * 4 + dir, sorting by
        // code orders by time, then by direction.
        List<Integer> presses = new ArrayList<>(encoded);
        Collections.sort(presses);
        boolean[] matched = new boolean[p.times().length];
        double durPts = 0, potPts = 0;
        int durCount = 0, potCount = 0, stray = 0;
        int last = -1000;
        for (int d : p.dirs()) { if (isDuration(d)) durCount++; else potCount++; }
        for (int code : presses) {
            int ms = code / 4, dir = code % 4;
            // Negative codes are dropped before their ms or direction is used. A press less than
            // 40 ms after the last accepted one is ignored whatever its direction. last starts at
            // -1000 so a press at 0 ms still counts.
            if (code < 0 || ms - last < 40) continue;
            last = ms;
            int bi = matchBeat(p, matched, dir, ms);
            if (bi < 0) { stray++; continue; }
            matched[bi] = true;
            // Within 60 ms scores 1.0. Within 130 ms scores 0.6.
            double pts = Math.abs(p.times()[bi] - ms) <= PERFECT_MS ? 1.0 : 0.6;
            if (isDuration(dir)) durPts += pts; else potPts += pts;
        }
        // Each stray press costs 0.03, capped at 10 strays (0.30). E.g. 3 strays cost 0.09.
        double penalty = 0.03 * Math.min(stray, 10);
        // pattern() leaves at least 4 beats of each kind, so neither divisor is zero. E.g. 3
        // perfect and 1 good on 4 duration beats give 3.6 / 4 = 0.9, and 3 strays leave 0.81.
        return new Score(clamp(durPts / durCount - penalty), clamp(potPts / potCount - penalty), stray);
    }

    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    /** DURACAO: multiplicador de duracao dos efeitos (1.0 = nada, 2.0 = dobro). */
    public static double durationMult(double durQ) {
        return 1.0 + durQ; // 0.0 -> 1.0x, 1.0 -> 2.0x
    }

    /** POTENCIA: amplificadores a mais nos efeitos nao-instantaneos. */
    public static int ampBonus(double potQ) {
        // 0.85 or more gives +2 and 0.40 or more gives +1, so 0.81 gives +1.
        return potQ >= 0.85 ? 2 : potQ >= 0.40 ? 1 : 0;
    }

    /** Pocao com algum efeito nao-instantaneo e ainda nao reforcada. */
    public static boolean isBoostable(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof PotionItem)) return false;
        PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
        if (pc == null) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The marker written by applyBoost makes a potion boostable only once.
        if (data != null && data.contains(TAG)) return false;
        for (MobEffectInstance e : pc.getAllEffects()) {
            if (!e.getEffect().value().isInstantenous()) return true;
        }
        return false;
    }

    /** Resultado de uma aplicacao (para a mensagem na action bar). */
    public record Result(int durPct, int ampBonus) {}

    /**
     * Aplica os DOIS boosts de uma vez: todo efeito nao-instantaneo da pocao ganha duracao
     * x (1 + durQ) e potencia +ampBonus(potQ). Marca o item (CustomData) como reforcado.
     */
    public static Result applyBoost(ItemStack stack, double durQ, double potQ) {
        PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
        if (pc == null) return null;
        double mult = durationMult(durQ);
        int amp = ampBonus(potQ);

        List<MobEffectInstance> extras = new ArrayList<>();
        for (MobEffectInstance e : pc.getAllEffects()) {
            // Instant effects and non-positive durations are left untouched and get no amplifier
            // either.
            if (e.getEffect().value().isInstantenous() || e.getDuration() <= 0) continue;
            // E.g. 3600 ticks at 1.81x become 6516.
            int newDur = (int) Math.round(e.getDuration() * mult);
            int newAmp = e.getAmplifier() + amp;
            // Only effects that actually improve are added. Math.max keeps the duration from ever
            // dropping.
            if (newDur > e.getDuration() || newAmp > e.getAmplifier()) {
                extras.add(new MobEffectInstance(e.getEffect(), Math.max(newDur, e.getDuration()),
                        newAmp, e.isAmbient(), e.isVisible(), e.showIcon()));
            }
        }
        // Returning before the marker is written leaves the item boostable for another try.
        if (extras.isEmpty()) return null; // nenhum efeito melhorou

        for (MobEffectInstance extra : extras) {
            // Extras are added on top of the existing contents; this code removes nothing.
            pc = pc.withEffectAdded(extra);
        }
        stack.set(DataComponents.POTION_CONTENTS, pc);
        // The marker goes in after the new contents, so isBoostable rejects the stack from here
        // on.
        stack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY,
                cd -> cd.update(tag -> tag.putBoolean(TAG, true)));

        // E.g. 1.81x becomes 81.
        int durPct = (int) Math.round((mult - 1.0) * 100.0);
        ItemLore lore = stack.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
        stack.set(DataComponents.LORE, lore.withLineAdded(
                Component.translatable("tooltip.enchantrework.brewed", durPct, amp)
                        .withStyle(Style.EMPTY.withItalic(false).withColor(ChatFormatting.AQUA))));
        EnchantRework.LOGGER.info("Alquimia: {} duracao=+{}% potencia=+{}", stack.getItem(), durPct, amp);
        return new Result(durPct, amp);
    }
}
