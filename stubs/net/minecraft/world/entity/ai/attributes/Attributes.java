// Stand-in for Minecraft 1.21.1: the attributes that forged bonuses modify.
package net.minecraft.world.entity.ai.attributes;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> ARMOR = attr("generic.armor"), ARMOR_TOUGHNESS = attr("generic.armor_toughness"),
            KNOCKBACK_RESISTANCE = attr("generic.knockback_resistance"), MAX_HEALTH = attr("generic.max_health"),
            MOVEMENT_SPEED = attr("generic.movement_speed"), ATTACK_DAMAGE = attr("generic.attack_damage"),
            ATTACK_SPEED = attr("generic.attack_speed"), ENTITY_INTERACTION_RANGE = attr("player.entity_interaction_range"),
            BLOCK_BREAK_SPEED = attr("player.block_break_speed"), BLOCK_INTERACTION_RANGE = attr("player.block_interaction_range");

    /**
     * Each holder is built here directly, rather than taken from the game's attribute registry.
     */
    private static Holder<Attribute> attr(String name) {
        return new Holder<>(ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("attribute")),
                ResourceLocation.withDefaultNamespace(name)), new Attribute("attribute.name." + name), Set.of());
    }
}
