// Stand-in for Minecraft 1.21.1: the vanilla effects that the stand-in potions use.
package net.minecraft.world.effect;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    private MobEffects() {}

    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed", false, 0x33EBFF);
    public static final Holder<MobEffect> HEAL = effect("instant_health", true, 0xF82423);

    /**
     * Built outside any registry; the game's effects are registered reference holders.
     */
    private static Holder<MobEffect> effect(String name, boolean instant, int color) {
        return new Holder<>(ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("mob_effect")),
                ResourceLocation.withDefaultNamespace(name)), new MobEffect(instant, color), Set.of());
    }
}
