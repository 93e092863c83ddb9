// Stand-in for Minecraft 1.21.1: a few vanilla potions, instant ones among them.
package net.minecraft.world.item.alchemy;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    private Potions() {}

    public static final Holder<Potion> WATER = potion(new Potion("water"));
    public static final Holder<Potion> SWIFTNESS = potion(new Potion("swiftness", new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 3600)));
    public static final Holder<Potion> HEALING = potion(new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1)));

    /**
     * Holders are built here directly from these three potions, rather than taken from the game's
     * potion registry.
     */
    private static Holder<Potion> potion(Potion p) {
        return new Holder<>(ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("potion")),
                ResourceLocation.withDefaultNamespace(p.name())), p, Set.of());
    }
}
