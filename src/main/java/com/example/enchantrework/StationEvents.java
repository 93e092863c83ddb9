package com.example.enchantrework;

import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Servidor: cancela a interacao vanilla com as estacoes reconhecidas. Agachado com item
 * na mao mantem o uso vanilla.
 */
@EventBusSubscriber(modid = EnchantRework.MODID)
public final class StationEvents {
    private StationEvents() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only the server side cancels here.
        if (event.getLevel().isClientSide()) return;
        // Sneaking with an item in hand keeps the vanilla use.
        if (event.getEntity().isSecondaryUseActive() && !event.getItemStack().isEmpty()) return;
        if (Stations.kind(event.getLevel(), event.getPos(), event.getItemStack()) == Stations.Kind.NONE)
            return;
        // Cancelling with SUCCESS stops the vanilla block interaction and still counts the click
        // as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
