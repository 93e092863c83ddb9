package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

import net.minecraft.core.Holder;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente -> servidor: o texto de uma runa foi digitado, junto com o tempo gasto. O tempo
 *  recebe um piso minimo plausivel; o nivel nasce da precisao da digitacao. */
public record TypingResultPayload(int slot, String typed, int elapsedMs) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TypingResultPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "typing_result"));

    /**
     * The typed text is capped at 256 characters.
     */
    public static final StreamCodec<ByteBuf, TypingResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TypingResultPayload::slot,
            ByteBufCodecs.stringUtf8(256), TypingResultPayload::typed,
            ByteBufCodecs.VAR_INT, TypingResultPayload::elapsedMs,
            TypingResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TypingResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!(sp.containerMenu instanceof EnchantmentMenu menu)) return;
            // A cost of zero or less means the slot has no offer.
            if (p.slot() < 0 || p.slot() > 2 || menu.costs[p.slot()] <= 0) return;

            // The target phrase is rebuilt on the server from the menu state, not taken from the
            // packet.
            String target = MinigameLogic.phraseFor(menu, sp.level().registryAccess(), p.slot());
            // Piso minimo: digitar mais rapido que o plausivel nao melhora nada.
            long elapsed = Math.max(p.elapsedMs(), MinigameLogic.minPlausibleMs(target.length()));
            double quality = MinigameLogic.quality(target, p.typed(), elapsed, p.slot());
            // Reusa o clique vanilla do botao de encantar; so o nivel e nosso.
            if (!menu.clickMenuButton(sp, p.slot())) return;
            // Reescreve o nivel de cada encantamento aplicado conforme a qualidade.
            ItemStack stack = menu.getSlot(0).getItem();
            EnchantmentHelper.updateEnchantments(stack, mutable -> {
                // Iterating over a copy of the keys, because set() changes the map during the
                // loop.
                for (Holder<Enchantment> e : new ArrayList<>(mutable.keySet())) {
                    // Every enchantment on the item in slot 0 gets the quality-based level, not
                    // only the ones just added.
                    mutable.set(e, MinigameLogic.levelFor(quality, e.value().getMaxLevel()));
                }
            });
            menu.broadcastChanges();
        });
    }
}
