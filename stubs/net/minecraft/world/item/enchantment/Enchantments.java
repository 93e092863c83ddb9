// Stand-in for Minecraft 1.21.1: a handful of vanilla enchantments, curses included.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;

public final class Enchantments {
    private Enchantments() {}

    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness"), UNBREAKING = key("unbreaking"), MENDING = key("mending"), BINDING_CURSE = key("binding_curse"), VANISHING_CURSE = key("vanishing_curse");

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(path));
    }

    /**
     * Registers just these five, each with only a level cap and cost curve; the game's
     * enchantments also carry effects, slots and weights.
     */
    public static Registry<Enchantment> bootstrap(Registry<Enchantment> r) {
        r.register(SHARPNESS, new Enchantment(5, 1, 11));
        r.register(UNBREAKING, new Enchantment(3, 5, 8));
        r.register(MENDING, new Enchantment(1, 25, 25));
        r.register(BINDING_CURSE, new Enchantment(1, 25, 0), EnchantmentTags.CURSE);
        r.register(VANISHING_CURSE, new Enchantment(1, 25, 0), EnchantmentTags.CURSE);
        return r;
    }
}
