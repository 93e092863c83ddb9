package com.example.enchantrework;

import java.util.List;
import java.util.Random;

/**
 * Minijogo do tear: uma sequência de 5-6 cores (índices 0-3) derivada da seed,
 * que o jogador deve repetir na ordem.
 */
public final class LoomLogic {
    private LoomLogic() {}

    /** Sequência de cores: tamanho 5 ou 6 conforme a seed. */
    public static int[] sequence(long seed) {
        var r = new Random(seed ^ 0x100AL);
        int n = 5 + (int) (seed & 1L);
        int[] seq = new int[n];
        for (int i = 0; i < n; i++) seq[i] = r.nextInt(4);
        return seq;
    }

    /**
     * Fração de passos acertados na ordem. Passos não apertados (presses menor
     * que a sequência) contam como erro.
     */
    public static double score(long seed, List<Integer> presses) {
        int[] seq = sequence(seed);
        int ok = 0;
        for (int i = 0; i < seq.length; i++)
            if (i < presses.size() && presses.get(i) == seq[i]) ok++;
        return (double) ok / seq.length;
    }
}
