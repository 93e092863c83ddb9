/*
 * Mod entry point that registers the client-to-server minigame result payloads, each with its
 * type, codec and static handler. The constructor only subscribes a listener; the registration
 * itself happens later, when NeoForge posts RegisterPayloadHandlersEvent on the mod bus.
 */
package com.example.enchantrework;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * Mod entry point: registers the client -> server minigame result payloads.
 */
@Mod(EnchantRework.MODID)
public class EnchantRework {
    public static final String MODID = "enchantrework";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge hands the mod's own event bus to this constructor; payload registration is a
     * mod-bus event, so the listener must go on this bus.
     */
    public EnchantRework(IEventBus modBus) {
        modBus.addListener(EnchantRework::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // All eleven payloads share network version "1" and are registered playToServer, so the
        // server decodes each one with its codec and passes it to that payload's static handle
        // method.
        event.registrar("1")
                .playToServer(TypingResultPayload.TYPE, TypingResultPayload.CODEC,
                        (p, ctx) -> TypingResultPayload.handle(p, ctx))
                .playToServer(ForgeResultPayload.TYPE, ForgeResultPayload.CODEC, (p, ctx) -> ForgeResultPayload.handle(p, ctx))
                .playToServer(PotionResultPayload.TYPE, PotionResultPayload.CODEC, (p, ctx) -> PotionResultPayload.handle(p, ctx))
                .playToServer(AnvilResultPayload.TYPE, AnvilResultPayload.CODEC, (p, ctx) -> AnvilResultPayload.handle(p, ctx))
                .playToServer(BalanceResultPayload.TYPE, BalanceResultPayload.CODEC, (p, ctx) -> BalanceResultPayload.handle(p, ctx))
                .playToServer(CrankResultPayload.TYPE, CrankResultPayload.CODEC, (p, ctx) -> CrankResultPayload.handle(p, ctx))
                .playToServer(BeeResultPayload.TYPE, BeeResultPayload.CODEC, (p, ctx) -> BeeResultPayload.handle(p, ctx))
                .playToServer(CutResultPayload.TYPE, CutResultPayload.CODEC, (p, ctx) -> CutResultPayload.handle(p, ctx))
                .playToServer(LoomResultPayload.TYPE, LoomResultPayload.CODEC, (p, ctx) -> LoomResultPayload.handle(p, ctx))
                .playToServer(CompostResultPayload.TYPE, CompostResultPayload.CODEC, (p, ctx) -> CompostResultPayload.handle(p, ctx))
                .playToServer(CauldronResultPayload.TYPE, CauldronResultPayload.CODEC, (p, ctx) -> CauldronResultPayload.handle(p, ctx));
    }
}
