package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client reports its anvil presses. The server scores them with ForgeLogic,
 * takes the result out of the anvil itself and refunds part of the XP cost and
 * of the consumed material. The refund is shown to the player as an action-bar
 * message.
 */
public record AnvilResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {

    public static final Type<AnvilResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "anvil_result"));

    /**
     * Lists longer than 80 presses fail to decode, so the handler never sees more than 80 entries.
     */
    public static final StreamCodec<ByteBuf, AnvilResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, AnvilResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), AnvilResultPayload::presses,
            AnvilResultPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(AnvilResultPayload payload, IPayloadContext ctx) {
        // Menu and inventory state is read and changed only inside the queued task on the server's
        // main thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!(sp.containerMenu instanceof AnvilMenu menu)) return;
            if (!menu.getCarried().isEmpty()) return;        // cursor must be empty
            if (menu.getSlot(2).getItem().isEmpty()) return;

            int cost = menu.getCost();
            boolean creative = sp.getAbilities().instabuild;
            // Below a cost of 2, the refund cap of cost - 1 leaves nothing to give back. The level
            // check skips players whose take-out could not succeed.
            if (cost < 2 || !(creative || sp.experienceLevel >= cost)) return;

            double q = ForgeLogic.score(ForgeLogic.pattern(payload.seed()), payload.presses()).quality();

            // Snapshot the right input before the take-out so the consumed
            // material can be measured afterwards.
            ItemStack rightBefore = menu.getSlot(1).getItem().copy();

            // Take the result through the normal container-click path.
            menu.clicked(2, 0, ClickType.PICKUP, sp);
            // An empty cursor means the pickup did not go through. Creative players pay no levels,
            // so there is nothing to refund.
            if (menu.getCarried().isEmpty() || creative) {
                menu.broadcastChanges();
                return;
            }

            // Capped at cost - 1, so at least one level is always spent. For example, cost 10 and
            // q 1.0 gives 5 levels, under the cap of 9.
            int refundXp = Math.min(BalanceLogic.roundedRandom(cost * 0.5 * q, sp.getRandom()), cost - 1);
            if (refundXp > 0) sp.giveExperienceLevels(refundXp);

            int refundMat = 0;
            if (!rightBefore.isEmpty() && !rightBefore.isDamageableItem()
                    && !rightBefore.is(Items.ENCHANTED_BOOK)) {
                ItemStack after = menu.getSlot(1).getItem();
                // An empty slot afterwards means the whole right stack was consumed. For example,
                // 5 before and 2 after gives used = 3, and with q 1.0 that is 1.5, rounded to 1 or
                // 2.
                int used = rightBefore.getCount() - (after.isEmpty() ? 0 : after.getCount());
                refundMat = BalanceLogic.roundedRandom(used * 0.5 * q, sp.getRandom());
                if (refundMat > 0) sp.getInventory().placeItemBackInInventory(rightBefore.copyWithCount(refundMat));
            }

            // Shown on the action bar, including when both refunds are 0.
            sp.displayClientMessage(
                    Component.translatable("message.enchantrework.anvil", refundXp, refundMat), true);
            menu.broadcastChanges();
        });
    }
}
