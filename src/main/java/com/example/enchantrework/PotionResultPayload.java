/*
 * Carries a rhythm-minigame result from client to server: the pattern seed, a brewing stand slot
 * and the encoded presses. The server rebuilds the pattern from the seed and rescores the presses
 * with PotionLogic instead of accepting a score. The handler runs as enqueued work and checks the
 * open menu, slot range, empty cursor and boostability. It then picks the potion up onto the
 * cursor, boosts it there and syncs the menu.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Cliente -> servidor: resultado do minijogo de alquimia para um slot do suporte de pocoes. */
public record PotionResultPayload(long seed, int slot, List<Integer> presses)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<PotionResultPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "potion_result"));

    /**
     * The press list is capped at 80 entries on decode; each entry is ms * 4 + direction, the form
     * PotionLogic.score decodes.
     */
    public static final StreamCodec<ByteBuf, PotionResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, PotionResultPayload::seed,
            ByteBufCodecs.VAR_INT, PotionResultPayload::slot,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), PotionResultPayload::presses,
            PotionResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PotionResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!(sp.containerMenu instanceof BrewingStandMenu menu)) return;
            if (p.slot() < 0 || p.slot() > 2) return;
            // The PICKUP click below moves the slot's item onto the cursor, so the cursor must
            // start empty for the carried stack to be that potion.
            if (!menu.getCarried().isEmpty()) return; // cursor precisa estar vazio
            if (!PotionLogic.isBoostable(menu.getSlot(p.slot()).getItem())) return;

            // Pontuacao recalculada no servidor a partir da seed e dos toques
            PotionLogic.Pattern pat = PotionLogic.pattern(p.seed());
            PotionLogic.Score sc = PotionLogic.score(pat, p.presses());
            // Pega o item do slot para o cursor e aplica o reforco nele
            menu.clicked(p.slot(), 0, ClickType.PICKUP, sp);
            ItemStack carried = menu.getCarried();
            // Checked again on the carried stack because the click result decides what is actually
            // boosted.
            if (PotionLogic.isBoostable(carried)) {
                PotionLogic.Result r = PotionLogic.applyBoost(carried, sc.duration(), sc.potency());
                if (r != null) {
                    sp.displayClientMessage(Component.translatable(
                            "message.enchantrework.potion", r.durPct(), r.ampBonus()), true);
                }
            }
            // Sends the changed cursor and slot contents back to the client.
            menu.broadcastChanges();
        });
    }
}
