package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → servidor da forja: ao fim da sequência de hits, a seed do chart e a
 * lista de notas (ms desde o início da faixa). O servidor recalcula a
 * qualidade ({@link ForgeLogic}) — o client nunca decide o bônus —, retira o
 * resultado do craft/smithing para o cursor do jogador e aplica o bônus.
 */
public record ForgeResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {
    public static final Type<ForgeResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "forge_result"));

    /**
     * Decoding fails for lists of more than 80 presses. A chart has at most 9 beats.
     */
    public static final StreamCodec<ByteBuf, ForgeResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, ForgeResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), ForgeResultPayload::presses,
            ForgeResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ForgeResultPayload p, IPayloadContext ctx) {
        // This is queued onto the server thread, because the menu and inventory are only touched
        // there.
        ctx.enqueueWork(() -> {
            // O servidor confere o menu aberto e o item no slot de resultado;
            // o clique retira o item como um clique normal (consumindo os ingredientes).
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            var menu = sp.containerMenu;
            if (!menu.getCarried().isEmpty()) return; // clique daria swap com carried ocupado

            int resultSlot;
            if (menu instanceof net.minecraft.world.inventory.CraftingMenu) {
                resultSlot = 0;
                // In the crafting menu, slot 0 is the result.
                if (!ForgeLogic.isForgeable(menu.getSlot(0).getItem())) return;
            } else if (menu instanceof net.minecraft.world.inventory.SmithingMenu) {
                // O template é irrelevante: só base e resultado contam.
                resultSlot = ForgeLogic.SMITHING_RESULT;
                if (!ForgeLogic.isNetheriteUpgrade(menu.getSlot(ForgeLogic.SMITHING_BASE).getItem(),
                        menu.getSlot(resultSlot).getItem())) return;
            } else return;

            // Scoring happens before the click and uses the client's seed only to rebuild the beat
            // times.
            double q = ForgeLogic.score(ForgeLogic.pattern(p.seed()), p.presses()).quality();

            // PICKUP with button 0 is a plain left click. It takes the whole result and consumes
            // the inputs.
            menu.clicked(resultSlot, 0, ClickType.PICKUP, sp); // retira o resultado pro cursor
            ItemStack carried = menu.getCarried();
            // This checks again because the click may leave nothing on the cursor. Only the stack
            // actually taken gets a bonus.
            if (ForgeLogic.isForgeable(carried)) {
                // The bonus seed is independent of the chart seed, so choosing a chart does not
                // choose the stats.
                ForgeLogic.applyBonus(carried, sp.getRandom().nextLong(), q); // rolagem do servidor, não a seed do chart
                var bonuses = ForgeLogic.bonuses(carried);
                // Rank 0 leaves no tag, so no message is sent.
                if (!bonuses.isEmpty()) {
                    net.minecraft.network.chat.MutableComponent msg = net.minecraft.network.chat.Component
                            .translatable("message.enchantrework.forge.bonus")
                            .withStyle(net.minecraft.ChatFormatting.GOLD);
                    for (var b : bonuses) msg.append(net.minecraft.network.chat.Component.literal("\n"))
                            .append(ForgeLogic.describe(b));
                    sp.sendSystemMessage(msg);
                }
            }
            // O item fica no cursor do jogador, como num clique normal.
            menu.broadcastChanges();
        });
    }
}
