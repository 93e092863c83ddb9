/*
 * Listens for the game-bus item attribute event and adds every bonus that ForgeLogic returns for
 * the queried stack as an attribute modifier.
 */
package com.example.enchantrework;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

/** Adds the bonuses from {@link ForgeLogic#bonuses} to each item's attribute modifiers. */
@EventBusSubscriber(modid = EnchantRework.MODID)
public final class ForgeEvents {
    private ForgeEvents() {
    }

    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        // An empty bonus list leaves the stack's modifiers unchanged.
        for (ForgeLogic.Bonus b : ForgeLogic.bonuses(event.getItemStack())) {
            event.addModifier(b.attr(), b.modifier(), b.group());
        }
    }
}
