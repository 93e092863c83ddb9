// Stand-in for Minecraft 1.21.1: a potion item's contents, its potion plus added custom effects.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * The potion may be null here and there is no custom colour, unlike Minecraft's record of an
 * Optional potion, an Optional custom colour and the custom effects.
 */
public record PotionContents(Holder<Potion> potion, List<MobEffectInstance> customEffects) {
    public PotionContents(Holder<Potion> potion) { this(potion, List.of()); }

    public Iterable<MobEffectInstance> getAllEffects() {
        List<MobEffectInstance> all = new ArrayList<>(potion == null ? List.of() : potion.value().getEffects());
        all.addAll(customEffects);
        return all;
    }

    public PotionContents withEffectAdded(MobEffectInstance effect) {
        List<MobEffectInstance> l = new ArrayList<>(customEffects);
        l.add(effect);
        return new PotionContents(potion, List.copyOf(l));
    }

    /** The effects' colours mixed, weighted by amplifier + 1; water blue without effects. */
    public int getColor() {
        int r = 0, g = 0, b = 0, n = 0;
        for (MobEffectInstance e : getAllEffects()) {
            int c = e.getEffect().value().getColor(), w = e.getAmplifier() + 1;
            r += (c >> 16 & 255) * w;
            g += (c >> 8 & 255) * w;
            b += (c & 255) * w;
            n += w;
        }
        return n == 0 ? 0xFF385DC6 : 0xFF000000 | r / n << 16 | g / n << 8 | b / n;
    }
}
