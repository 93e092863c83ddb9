package com.example.enchantrework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Minijogo de ritmo da forja: o jogador acerta uma sequência de beats ao
 * retirar um equipamento forjável do craft (ou um upgrade de netherite no
 * smithing). A precisão define a qualidade (0-1) e o rank (0-4); o rank define
 * quantos atributos bônus o item recebe e a qualidade a magnitude deles.
 *
 * As rolagens são guardadas no PRÓPRIO item (NBT "enchantrework_forge" com
 * seed + qualidade): os bônus são determinísticos a partir do item. A fórmula
 * é calculada no servidor: só as notas (timings) vêm do client.
 */
public final class ForgeLogic {
    private ForgeLogic() {}

    /** Atraso (ms) até o primeiro beat da faixa. */
    public static final int LEAD_IN_MS = 1800;
    /** Janelas de acerto em ms: até PERFECT_MS é perfeito, até GOOD_MS é bom. */
    public static final int PERFECT_MS = 60;
    public static final int GOOD_MS = 130;

    /** Intervalos possíveis entre beats (ms); com prob. 1/5 o gap vira 230ms. */
    private static final int[] GAPS = {330, 450, 600, 800};

    public static final String TAG = "enchantrework_forge";

    /** Slots do menu de smithing usados (base e resultado; template ignorado). */
    public static final int SMITHING_BASE = 1;
    public static final int SMITHING_RESULT = 3;

    public enum Kind { NONE, ARMOR, WEAPON, TOOL }

    /** Tipo de equipamento passível de evolução via forja. */
    public static Kind kind(ItemStack s) {
        net.minecraft.world.item.Item i = s.getItem();
        // AnimalArmorItem estende ArmorItem mas é armadura de animal: fica fora.
        if (i instanceof net.minecraft.world.item.AnimalArmorItem) return Kind.NONE;
        if (i instanceof net.minecraft.world.item.ArmorItem) return Kind.ARMOR;
        if (i instanceof net.minecraft.world.item.SwordItem
                || i instanceof net.minecraft.world.item.AxeItem) return Kind.WEAPON;
        if (i instanceof net.minecraft.world.item.DiggerItem) return Kind.TOOL;
        return Kind.NONE;
    }

    public static boolean isForgeable(ItemStack s) {
        return !s.isEmpty() && kind(s) != Kind.NONE;
    }

    private static boolean isNetherite(ItemStack s) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM
                .getKey(s.getItem()).getPath().startsWith("netherite_");
    }

    /** Upgrade para netherite (itens com path {@code netherite_*}): base e
     *  resultado forjáveis, resultado netherite e base ainda não. */
    public static boolean isNetheriteUpgrade(ItemStack base, ItemStack result) {
        return isForgeable(base) && isForgeable(result)
                && isNetherite(result) && !isNetherite(base);
    }

    // ---- Chart (pura, testável) ----

    /** 6-9 beats, derivados da seed. */
    public static int beatCount(long seed) {
            // `>>>` binds tighter than `&`, so bits 3-4 of the seed pick 0-3 extra beats. For
            // example, seed 24 gives 24>>>3 = 3, so 9 beats. The count never drops below 6, so
            // `score` never divides by zero.
            return 6 + (int) (seed >>> 3 & 3);
        }

    /** Gera a faixa: primeiro beat após LEAD_IN_MS, gaps da tabela. */
    public static int[] pattern(long seed) {
        // The server rebuilds the chart from the seed alone, so any change to this mixing or to
        // the draw order moves every beat time the client's presses were measured against.
        var rnd = new Random(seed ^ 0x5DEECE66DL);
        int[] beats = new int[beatCount(seed)];
        int t = LEAD_IN_MS;
        for (int i = 0; i < beats.length; i++) {
            beats[i] = t;
            int gap = GAPS[rnd.nextInt(GAPS.length)];
            // Each beat draws twice, once for the gap and once for this 1/5 roll. Reordering or
            // removing either draw changes every later beat. The gap drawn after the last beat is
            // thrown away.
            if (rnd.nextInt(5) == 0) gap = 230; // gap curto ocasional
            t += gap;
        }
        return beats;
    }

    /** Casamento guloso da nota com o beat mais próximo não usado em GOOD_MS
     *  (−1 = stray). */
    public static int matchBeat(int[] beats, boolean[] matched, int pressMs) {
            // Starting `bestD` at GOOD_MS+1 rejects anything farther than 130ms. The strict `<`
            // sends ties to the lower index.
            int best = -1, bestD = GOOD_MS + 1;
            for (int i = 0; i < beats.length; i++) {
                if (matched[i]) continue;
                int d = Math.abs(beats[i] - pressMs);
                if (d < bestD) { bestD = d; best = i; }
            }
            return best;
        }

    public record Score(double quality, int perfect, int good, int stray) {}

    /**
     * Qualidade = (perfect×1 + good×0.6)/beats, menos 0.04 por stray (até 7).
     * Notas a menos de 40ms da anterior são descartadas como duplicatas.
     */
    public static Score score(int[] beats, List<Integer> pressesIn) {
            // This works on a copy, so the caller's list is not reordered and immutable lists are
            // accepted.
            var presses = new ArrayList<>(pressesIn);
            Collections.sort(presses);
            boolean[] matched = new boolean[beats.length];
            double pts = 0;
            // `last` starts at -1000, so a press at 0 is never taken for a duplicate.
            int perfect = 0, good = 0, stray = 0, last = -1000;
            for (int t : presses) {
                // Each press is compared with the last kept press, not the last received one.
                // Presses at 0, 30 and 60 keep 0 and 60.
                if (t - last < 40) continue;
                last = t;
                int bi = matchBeat(beats, matched, t);
                if (bi < 0) { stray++; continue; }
                matched[bi] = true;
                if (Math.abs(beats[bi] - t) <= PERFECT_MS) { pts += 1; perfect++; }
                else { pts += 0.6; good++; }
            }
            // Example: 8 beats, 6 perfect, 1 good and 2 stray give (6+0.6)/8 − 0.08 = 0.745.
            // Strays can cost at most 0.28. With no presses the result is 0.
            double q = pts / beats.length - 0.04 * Math.min(stray, 7);
            return new Score(Math.max(0.0, Math.min(1.0, q)), perfect, good, stray);
        }

    /** Rank por faixas de qualidade: 0-0.19, 0.2-0.49, 0.5-0.79, 0.8-0.94, 0.95-1. */
    public static int rank(double q) {
            // Lower bounds are inclusive: 0.20 is rank 1 and 0.95 is rank 4.
            return q < 0.20 ? 0 : q < 0.50 ? 1 : q < 0.80 ? 2 : q < 0.95 ? 3 : 4;
        }

    // ---- Bônus hidden ----

    private record Stat(String name, Holder<Attribute> attr, double max,
                        AttributeModifier.Operation op) {}
    public record Bonus(Holder<Attribute> attr, AttributeModifier modifier,
                        EquipmentSlotGroup group) {}

    /**
     * A fresh list is built on each call because `bonuses` shuffles it in place. The order of
     * entries feeds that shuffle, so adding or reordering stats changes the bonuses of items
     * already forged.
     */
    private static List<Stat> poolFor(Kind kind) {
        List<Stat> p = new ArrayList<>();
        switch (kind) {
            case ARMOR -> {
                p.add(new Stat("armor", Attributes.ARMOR, 1.5,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("toughness", Attributes.ARMOR_TOUGHNESS, 1.0,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("knockback_res", Attributes.KNOCKBACK_RESISTANCE, 0.10,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("health", Attributes.MAX_HEALTH, 2.0,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("speed", Attributes.MOVEMENT_SPEED, 0.03,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            case WEAPON -> {
                p.add(new Stat("damage", Attributes.ATTACK_DAMAGE, 1.5,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("attack_speed", Attributes.ATTACK_SPEED, 0.25,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("reach", Attributes.ENTITY_INTERACTION_RANGE, 0.3,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("speed", Attributes.MOVEMENT_SPEED, 0.03,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            case TOOL -> {
                p.add(new Stat("break_speed", Attributes.BLOCK_BREAK_SPEED, 0.20,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                p.add(new Stat("damage", Attributes.ATTACK_DAMAGE, 1.0,
                        AttributeModifier.Operation.ADD_VALUE));
                p.add(new Stat("block_reach", Attributes.BLOCK_INTERACTION_RANGE, 0.3,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
        return p;
    }

    /** Carimba o NBT da forja no item (rank → nº de atributos, q → magnitude). */
    public static void applyBonus(ItemStack stack, long seed, double quality) {
        if (kind(stack) == Kind.NONE) return;
        // The rank is taken from the rounded percent, so it matches what `bonuses` later reads
        // from the stored "q". For example, 0.796 becomes 80 and rank 3, not 2.
        int pct = (int) Math.round(quality * 100);
        double q = pct / 100.0;
        int rank = rank(q);
        // Rank 0 writes neither the tag nor the lore line.
        if (rank == 0) return; // sem bônus: item volta intacto

        stack.update(DataComponents.CUSTOM_DATA, CustomData.EMPTY,
                cd -> cd.update(tag -> {
                    var t = new CompoundTag();
                    t.putLong("seed", seed);
                    t.putInt("q", pct);
                    tag.put(TAG, t);
                }));
        // Linha de lore com o rank e a qualidade, sem listar os atributos.
        var lore = stack.getOrDefault(DataComponents.LORE, net.minecraft.world.item.component.ItemLore.EMPTY);
        stack.set(DataComponents.LORE, lore.withLineAdded(
                Component.translatable(
                                "tooltip.enchantrework.forged." + rank, pct)
                        .withStyle(net.minecraft.network.chat.Style.EMPTY
                                .withItalic(false).withColor(ChatFormatting.GOLD))));
        // This re-reads the tag just written, so the logged count is what the item will actually
        // give.
        EnchantRework.LOGGER.info(
                "Forja: {} rank={} qualidade={}% bonus={}", stack.getItem(), rank, pct, bonuses(stack).size());
    }

    /** Lê os bônus do NBT (recalcula a partir da seed/q — determinístico). */
    public static List<Bonus> bonuses(ItemStack stack) {
            var cd = stack.get(DataComponents.CUSTOM_DATA);
            if (cd == null || !cd.contains(TAG)) return List.of();
            Kind kind = kind(stack);
            if (kind == Kind.NONE) return List.of(); // item não forjável: sem bônus
            var t = cd.copyTag().getCompound(TAG);
            double q = t.getInt("q") / 100.0;
            int rank = rank(q);
            if (rank == 0) return List.of();

            var pool = poolFor(kind);
            // Shuffling with the stored seed makes every read pick the same stats in the same
            // order.
            Collections.shuffle(pool, new Random(t.getLong("seed")));
            // Ranks 3 and 4 both give 3 bonuses; they differ only in magnitude. Tools have exactly
            // 3 stats.
            int count = Math.min(Math.min(rank, 3), pool.size());

            // Armor applies in its own equipment slot; weapons and tools apply only in the main
            // hand.
            EquipmentSlotGroup group = kind == Kind.ARMOR
                    ? EquipmentSlotGroup.bySlot(((net.minecraft.world.item.ArmorItem) stack.getItem()).getEquipmentSlot())
                    : EquipmentSlotGroup.MAINHAND;

            List<Bonus> out = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                Stat s = pool.get(i);
                // Rounding is to two decimals. For example, speed 0.03 at q 0.20 gives 0.006,
                // which rounds to 0.01.
                double v = Math.round(s.max() * q * 100.0) / 100.0;
                if (v <= 0) continue;
                // The id depends only on stat name and slot group, so two items in the same group
                // produce the same id for the same stat.
                var id = ResourceLocation.fromNamespaceAndPath(
                        EnchantRework.MODID, "forged_" + s.name() + "_" + group.getSerializedName());
                out.add(new Bonus(s.attr(), new AttributeModifier(id, v, s.op()), group));
            }
            return out;
        }

    /** Linha dourada descrevendo um bônus da forja. */
    public static Component describe(Bonus b) {
            double v = b.modifier().amount();
            // ADD_VALUE amounts print as whole numbers when exact (2.0 → "2") and otherwise with
            // two decimals and a dot. The other operations print as a percent (0.03 → "3%").
            String txt = b.modifier().operation() == AttributeModifier.Operation.ADD_VALUE
                    ? (v == Math.floor(v) ? String.valueOf((int) v) : String.format(java.util.Locale.ROOT, "%.2f", v))
                    : Math.round(v * 100) + "%";
            return Component.literal("+" + txt + " ")
                    .append(Component.translatable(b.attr().value().getDescriptionId()))
                    .withStyle(ChatFormatting.GOLD);
        }

}
