package com.example.enchantrework;

public final class MinigameLogic {
    private MinigameLogic() {}

    /** Nome latino por encantamento (chave = path do registro). */
    private static final java.util.Map<String, String> LATIN = java.util.Map.ofEntries(
            java.util.Map.entry("protection", "Tutela"),
            java.util.Map.entry("fire_protection", "Tutela Ignis"),
            java.util.Map.entry("feather_falling", "Pluma Casus"),
            java.util.Map.entry("blast_protection", "Tutela Explosionis"),
            java.util.Map.entry("projectile_protection", "Tutela Missilium"),
            java.util.Map.entry("respiration", "Spiratio"),
            java.util.Map.entry("aqua_affinity", "Aqua Affinitas"),
            java.util.Map.entry("thorns", "Spinae"),
            java.util.Map.entry("depth_strider", "Gradus Profundi"),
            java.util.Map.entry("frost_walker", "Gressus Glaciei"),
            java.util.Map.entry("soul_speed", "Velocitas Animae"),
            java.util.Map.entry("swift_sneak", "Furtivus Celer"),
            java.util.Map.entry("sharpness", "Acies"),
            java.util.Map.entry("smite", "Percussio Sacra"),
            java.util.Map.entry("bane_of_arthropods", "Pestis Arthropodum"),
            java.util.Map.entry("knockback", "Repulsio"),
            java.util.Map.entry("fire_aspect", "Ignis Aspectus"),
            java.util.Map.entry("looting", "Rapina"),
            java.util.Map.entry("sweeping_edge", "Ensis Verrens"),
            java.util.Map.entry("efficiency", "Efficacia"),
            java.util.Map.entry("silk_touch", "Tactus Sericus"),
            java.util.Map.entry("unbreaking", "Indestructibilis"),
            java.util.Map.entry("fortune", "Fortuna"),
            java.util.Map.entry("power", "Potentia"),
            java.util.Map.entry("punch", "Ictus"),
            java.util.Map.entry("flame", "Flamma"),
            java.util.Map.entry("infinity", "Infinitas"),
            java.util.Map.entry("luck_of_the_sea", "Fortuna Maris"),
            java.util.Map.entry("lure", "Illecebra"),
            java.util.Map.entry("loyalty", "Fidelitas"),
            java.util.Map.entry("impaling", "Transfixio"),
            java.util.Map.entry("riptide", "Impetus"),
            java.util.Map.entry("channeling", "Fulmen"),
            java.util.Map.entry("multishot", "Sagittae Multae"),
            java.util.Map.entry("quick_charge", "Carga Celeris"),
            java.util.Map.entry("piercing", "Perforatio"),
            java.util.Map.entry("density", "Densitas"),
            java.util.Map.entry("breach", "Ruptura"),
            java.util.Map.entry("wind_burst", "Flatus Venti"),
            java.util.Map.entry("mending", "Reparatio"),
            java.util.Map.entry("binding_curse", "Maledictum Vinculi"),
            java.util.Map.entry("vanishing_curse", "Maledictum Evanescentiae"));

    /** Nome latino do encantamento. Sem mapeamento, o fallback humaniza o path
     * ("life_steal" → "Life steal"). */
    public static String latinName(String path) {
        String m = LATIN.get(path);
        if (m != null) return m;
        // An empty path throws StringIndexOutOfBoundsException here.
        return Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }

    private static final String[] WORDS = {"lux", "umbra", "ignis", "aqua", "terra",
            "ventus", "sanguis", "ferrum", "aurum", "stella", "luna", "sol", "magus",
            "arcanum", "runa", "vis", "mors", "vita", "nox", "dies", "ensis", "scutum",
            "draco", "lapis", "rex", "bellum", "pax", "furor"};
    /** slot 0/1/2 → +1/+2/+4 palavras */
    private static final int[] EXTRA_WORDS = {1, 2, 4};

    /** Título em latim da opção {@code slot} (0-2): nome oficial + N palavras do
     * seed, determinísticas (mesmo seed+slot → mesma frase). */
    public static String phrase(String enchantPath, int slot, int seed) {
        // Mixing the slot into the seed lets the three options of one menu get different words.
        // Any slot outside 0-2 makes EXTRA_WORDS throw.
        var rnd = net.minecraft.util.RandomSource.create(
                (seed * 31L + slot) * 0x9E3779B97F4A7C15L);
        var sb = new StringBuilder(latinName(enchantPath));
        // Words are drawn with replacement, so a phrase can repeat a word.
        for (int i = 0; i < EXTRA_WORDS[slot]; i++)
            sb.append(' ').append(WORDS[rnd.nextInt(WORDS.length)]);
        return sb.toString();
    }

    /** Frase do slot a partir do enchantClue do menu; usa "arcanum" quando a
     * pista não resolve para um encantamento. */
    public static String phraseFor(net.minecraft.world.inventory.EnchantmentMenu menu,
                                   net.minecraft.core.RegistryAccess access, int slot) {
        // A clue id with no registry entry yields null and falls back to "arcanum".
        var holder = access.registryOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT)
                .asHolderIdMap().byId(menu.enchantClue[slot]);
        String path = holder == null ? "arcanum"
                : holder.unwrapKey().map(k -> k.location().getPath()).orElse("arcanum");
        // The phrase stays the same as long as the menu's enchantment seed does not change.
        return phrase(path, slot, menu.getEnchantmentSeed());
    }

    // CPS por slot com que a velocidade vale nota máxima.
    private static final double[] PAR_CPS = {3.5, 5.0, 6.5};
    /** CPS por slot abaixo do qual a velocidade vale 0. */
    private static final double[] MIN_CPS = {2.0, 3.0, 4.2};
    /** Teto: acima deste CPS a digitação não é humanamente plausível. */
    private static final double MAX_CPS = 12.5;

    public static double parMs(int length, int slot) {
        // Example: 20 characters in slot 1 gives 20/5.0 × 1000 = 4000 ms.
        return (length / PAR_CPS[slot]) * 1000;
    }

    /** Tempo a partir do qual a velocidade conta 0. */
    public static double limitMs(int length, int slot) {
        // Example: 20 characters in slot 1 gives 20/3.0 × 1000 ≈ 6667 ms. This is always above
        // `parMs` because MIN_CPS < PAR_CPS in every slot.
        return (length / MIN_CPS[slot]) * 1000;
    }

    /** Tempo mínimo plausível (ms) de uma transcrição limpa — antes disso é macro. */
    public static long minPlausibleMs(int length) {
        // Example: 25 characters gives 2000 ms.
        return (long) ((length / MAX_CPS) * 1000);
    }

    /**
     * Qualidade: accuracy ao quadrado × (0.5 + 0.5 × speed-score).
     */
    public static double quality(String target, String typed, long elapsedMs, int slot) {
        String a = target.toLowerCase(java.util.Locale.ROOT); // caixa não é erro
        String b = typed.toLowerCase(java.util.Locale.ROOT);
        int matches = 0;
        // Comparison is by position. One missing character shifts and costs every later one, while
        // extra typed characters past the target cost nothing. An empty target gives 0/0 = NaN.
        for (int i = 0; i < Math.min(a.length(), b.length()); i++)
            if (a.charAt(i) == b.charAt(i)) matches++;
        double accuracy = (double) matches / a.length();
        double par = parMs(a.length(), slot);
        double limit = limitMs(a.length(), slot);
        // Between par and limit the score falls linearly. For example, 20 characters in slot 1
        // finished in 5333 ms gives a speed of about 0.5.
        double speed = elapsedMs <= par ? 1.0
                : elapsedMs >= limit ? 0.0
                : 1.0 - (elapsedMs - par) / (limit - par);
        // Even at speed 0 half the accuracy term remains. Example: accuracy 0.9 and speed 0.5 give
        // 0.81 × 0.75 = 0.6075.
        return accuracy * accuracy * (0.5 + 0.5 * speed);
    }

    /** Nível proporcional à qualidade, entre 1 e maxLevel. */
    public static int levelFor(double quality, int maxLevel) {
        // Rounding up means any quality, including 0 or NaN, yields at least level 1. Example:
        // 0.6075 with max 5 gives ceil(3.04) = 4.
        return Math.max(1, Math.min(maxLevel, (int) Math.ceil(quality * maxLevel)));
    }
}
