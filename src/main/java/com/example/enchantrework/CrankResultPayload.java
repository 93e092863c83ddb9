/*
 * Handles a finished grindstone crank run on the server, with the grindstone menu open and nothing
 * on the cursor. It reads the enchantments off both inputs, scores the samples against the seeded
 * target, then takes the normal grindstone output through its result slot. Only when that pickup
 * yields an item does it grant quality-scaled extra XP and, on a high enough score, a book with
 * the removed enchantments.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> server: a crank run - the seed and the per-step sampled angles (256 = no sample). */
public record CrankResultPayload(long seed, List<Integer> samples) implements CustomPacketPayload {
    public static final Type<CrankResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "crank_result"));

    /**
     * Up to 256 samples are decoded, but scoring reads only the first 200 steps and treats any
     * missing step as no sample, worth 0 points.
     */
    public static final StreamCodec<ByteBuf, CrankResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CrankResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), CrankResultPayload::samples,
            CrankResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CrankResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // An empty cursor is required so that a carried stack after the pickup can only be the
            // grindstone output.
            if (!(ctx.player() instanceof ServerPlayer sp)
                    || !(sp.containerMenu instanceof GrindstoneMenu menu) || !menu.getCarried().isEmpty()) {
                return;
            }
            if (menu.getSlot(2).getItem().isEmpty()) {
                return; // no output on offer
            }
            // The inputs are scanned before the click, because taking the result consumes the
            // input slots.
            CrankLogic.Removable r = CrankLogic.scan(menu.getSlot(0).getItem(), menu.getSlot(1).getItem());
            if (r.sum() <= 0) {
                return;
            }
            double q = CrankLogic.score(p.seed(), p.samples());
            // Take the grindstone's own output through its result slot.
            menu.clicked(2, 0, ClickType.PICKUP, sp);
            // If nothing was picked up, the take did not happen; broadcasting resyncs the client's
            // view of the menu.
            if (menu.getCarried().isEmpty()) {
                menu.broadcastChanges();
                return;
            }
            int xp = CrankLogic.extraXp(r, q);
            if (xp > 0) {
                sp.giveExperiencePoints(xp);
            }
            sp.displayClientMessage(Component.translatable("message.enchantrework.crank.xp", xp), true);
            if (CrankLogic.givesBook(r, q)) {
                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                book.set(DataComponents.STORED_ENCHANTMENTS, r.enchants());
                // The book goes into the inventory, or is dropped when it does not fit.
                sp.getInventory().placeItemBackInInventory(book);
                sp.sendSystemMessage(Component.translatable("message.enchantrework.crank.book"));
            }
            menu.broadcastChanges();
        });
    }
}
