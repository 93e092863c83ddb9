package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server stonecutter result: the seed + the {@code cut*4096 + ms} presses. The server recomputes
 * the score, shift-clicks the result slot, and grants {@code yield * score} extra items (rounded randomly),
 * plus a chance of sand or gravel on a clean cut.
 */
public record CutResultPayload(long seed, List<Integer> presses) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CutResultPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "cut_result"));

    public static final StreamCodec<ByteBuf, CutResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CutResultPayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(32)), CutResultPayload::presses,
            CutResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Total count of items matching {@code probe} (item + components) across every inventory slot. */
    private static int countInInventory(Inventory inv, ItemStack probe) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            // Only stacks with the same item and components count, so differently tagged stacks of
            // that item are ignored.
            if (ItemStack.isSameItemSameComponents(s, probe)) {
                n += s.getCount();
            }
        }
        return n;
    }

    public static void handle(CutResultPayload p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)
                    || !(sp.containerMenu instanceof StonecutterMenu menu) || !menu.getCarried().isEmpty()) {
                return;
            }
            // This is a copy so the probe still names the item and its components after the click
            // empties the slot.
            ItemStack product = menu.getSlot(1).getItem().copy();
            if (product.isEmpty()) {
                return;
            }
            double score = CutLogic.score(p.seed(), p.presses());
            Inventory inv = sp.getInventory();
            // Measure the actual yield of the shift-click by its effect on the inventory.
            int before = countInInventory(inv, product);
            // Shift-clicking the result can craft several times and spread items over stacks, so
            // the yield is read from the count difference.
            menu.clicked(1, 0, ClickType.QUICK_MOVE, sp);
            int yield = countInInventory(inv, product) - before;
            // Yield is zero when nothing moved, for example with a full inventory; then there is
            // no bonus.
            if (yield <= 0) {
                menu.broadcastChanges();
                return;
            }
            // Extra items: yield * score, rounded randomly, handed out in stack-sized chunks.
            int extra = BalanceLogic.roundedRandom(yield * score, sp.getRandom());
            // For example, yield 16 at score 0.4 gives 6 or 7 extra items; each pass places at
            // most one full stack.
            for (int r = extra; r > 0;) {
                int chunk = Math.min(r, product.getMaxStackSize());
                inv.placeItemBackInInventory(product.copyWithCount(chunk));
                r -= chunk;
            }
            // A clean enough cut may also give 1..2 gravel or sand per roll.
            int dust = 0;
            if (score >= 0.6) {
                // Ceiling division: yield 1..16 gives 1 roll and 17..32 gives 2.
                int tries = Math.max(1, (yield + 15) / 16); // one roll per 16 items cut
                for (int a = 0; a < tries; a++) {
                    // The chance per roll is 0.36 at score 0.6 and 0.6 at score 1.
                    if (sp.getRandom().nextDouble() < score * 0.6) {
                        int n = 1 + sp.getRandom().nextInt(2); // 1..2
                        dust += n;
                        inv.placeItemBackInInventory(
                                new ItemStack(sp.getRandom().nextBoolean() ? Items.GRAVEL : Items.SAND, n));
                    }
                }
            }
            sp.displayClientMessage(Component.translatable("message.enchantrework.cut",
                    yield, extra, dust), true);
            menu.broadcastChanges();
        });
    }
}
