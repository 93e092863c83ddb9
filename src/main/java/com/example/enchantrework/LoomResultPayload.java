package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → servidor do tear: seed e presses (índice da cor por passo). O
 * servidor recalcula o score, retira o resultado para o cursor e premia:
 * score perfeito dá um item extra, score de 80% ou mais devolve uma tinta.
 */
public record LoomResultPayload(long seed, java.util.List<Integer> presses) implements CustomPacketPayload {
    public static final Type<LoomResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "loom_result"));

    /**
     * Decoding fails for lists of more than 16 entries.
     */
    public static final StreamCodec<ByteBuf, LoomResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, LoomResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(16)), LoomResultPayload::presses,
            LoomResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(LoomResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // An empty cursor is required so the PICKUP click takes the result instead of
            // swapping.
            if (!(ctx.player() instanceof ServerPlayer sp)
                    || !(sp.containerMenu instanceof net.minecraft.world.inventory.LoomMenu menu)
                    || !menu.getCarried().isEmpty()) return;
            if (menu.getSlot(SLOT_RESULT).getItem().isEmpty()) return;

            double q = LoomLogic.score(p.seed(), p.presses());
            // Cópia da tinta antes do clique, que a consome.
            ItemStack dye = menu.getSlot(SLOT_DYE).getItem().copy();
            menu.clicked(SLOT_RESULT, 0, ClickType.PICKUP, sp); // retira o resultado pro cursor
            ItemStack fabric = menu.getCarried();
            // If the click took nothing, the client still gets resynced and no reward is given.
            if (fabric.isEmpty()) { menu.broadcastChanges(); return; }

            // The 0.999 threshold treats a full score as perfect despite floating-point error.
            boolean perfect = q >= 0.999;
            // perfeito: um item extra de brinde, se couber na pilha.
            if (perfect && fabric.getCount() < fabric.getMaxStackSize()) fabric.grow(1);
            // 80% ou mais: uma tinta devolvida ao inventário.
            boolean refund = q >= 0.8 && !dye.isEmpty();
            if (refund) sp.getInventory().placeItemBackInInventory(dye.copyWithCount(1));

            // Arguments are the whole percent plus 0/1 flags for the bonus item and the dye
            // refund. `true` sends the message to the action bar.
            sp.displayClientMessage(Component.translatable(
                    "message.enchantrework.loom",
                    Math.round(q * 100),
                    perfect ? 1 : 0,
                    refund ? 1 : 0), true);
            menu.broadcastChanges();
        });
    }

    /**
     * Loom menu indices: the dye is in slot 1 and the result in slot 3.
     */
    private static final int SLOT_DYE = 1, SLOT_RESULT = 3;
}
