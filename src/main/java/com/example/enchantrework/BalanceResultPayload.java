package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client reports its event trace. The server re-scores it with the shared
 * {@link BalanceLogic}, takes the furnace result and adds a bonus to the taken
 * stack, confirmed to the player via an action-bar message.
 */
public record BalanceResultPayload(long seed, List<Integer> events) implements CustomPacketPayload {

    public static final Type<BalanceResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "balance_result"));

    /**
     * Event lists longer than 200 entries fail to decode.
     */
    public static final StreamCodec<ByteBuf, BalanceResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, BalanceResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(200)), BalanceResultPayload::events,
            BalanceResultPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BalanceResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // The player must have a furnace-type menu open.
            if (!(sp.containerMenu instanceof AbstractFurnaceMenu menu)) return;
            if (!menu.getCarried().isEmpty()) return;      // cursor must be empty

            // Decide the mode from the open menu and its result before touching anything.
            int mode = BalanceLogic.mode(menu, menu.getSlot(AbstractFurnaceMenu.RESULT_SLOT).getItem());
            // Mode is decided before the click, so an unsupported menu or result leaves the
            // furnace untouched.
            if (mode < 0) return;

            double q = BalanceLogic.score(payload.seed(), payload.events(), mode == 1);

            menu.clicked(AbstractFurnaceMenu.RESULT_SLOT, 0, ClickType.PICKUP, sp);
            ItemStack carried = menu.getCarried();
            // An empty cursor after the click means nothing was taken, so there is no bonus.
            if (!carried.isEmpty()) {
                // For example, 8 items with q 0.5 gives 4 in mode 0 and 2 (8 × 0.5 × 0.5)
                // otherwise.
                double maxFrac = mode == 0 ? 1.0 : 0.5;   // smoker: 1 | furnace/blast furnace: 0.5
                int bonus = BalanceLogic.roundedRandom(carried.getCount() * maxFrac * q, sp.getRandom());
                // Clamped to the free room in the stack. For example, 60 carried of a max of 64
                // with a bonus of 10 adds only 4.
                int add = Math.min(bonus, carried.getMaxStackSize() - carried.getCount());
                if (add > 0) {
                    carried.grow(add);
                    sp.displayClientMessage(Component.translatable("message.enchantrework.balance", add), true);
                }
            }
            // Sends the changed slots and cursor to the client.
            menu.broadcastChanges();
        });
    }
}
