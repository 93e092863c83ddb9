/*
 * Server side of the cauldron minigame. The record carries the seed, the cauldron position, the
 * hand flag, the balance event trace and the stir angle samples. handle runs on the server thread,
 * checks reach and that the held item and block form a cauldron station, then scores both traces
 * with CauldronLogic, which averages the balance and stir scores. The score decides whether
 * PotionLogic boosts the held item, whether the fill level drops, and the two numbers shown in the
 * action-bar message.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client reports its cauldron event trace and stir samples. The server
 * scores them with {@link CauldronLogic}, boosts the held item and, unless the
 * result was perfect, lowers the cauldron's fill level.
 */
public record CauldronResultPayload(long seed, BlockPos pos, boolean offHand,
                                    List<Integer> events, List<Integer> samples)
        implements CustomPacketPayload {

    public static final Type<CauldronResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "cauldron_result"));

    /**
     * Samples may carry up to 256 entries, but stirScore only reads the first 240.
     */
    public static final StreamCodec<ByteBuf, CauldronResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CauldronResultPayload::seed,
            BlockPos.STREAM_CODEC, CauldronResultPayload::pos,
            ByteBufCodecs.BOOL, CauldronResultPayload::offHand,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(200)), CauldronResultPayload::events,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(256)), CauldronResultPayload::samples,
            CauldronResultPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(CauldronResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ServerLevel level = sp.serverLevel();
            BlockPos pos = payload.pos();
            // 64 is the squared reach, which is 8 blocks from the block centre.
            if (sp.distanceToSqr(Vec3.atCenterOf(pos)) > 64) return;
            InteractionHand hand = payload.offHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack held = sp.getItemInHand(hand);
            if (Stations.kind(level, pos, held) != Stations.Kind.CAULDRON) return;

            // For example, a balance score of 0.8 and a stir score of 0.4 average to 0.6, which
            // earns a boost but still lowers the fill level.
            double q = CauldronLogic.score(payload.seed(), payload.events(), payload.samples());
            // Scores below 0.15 give no boost; 0.9 and above counts as perfect.
            PotionLogic.Result r = q >= 0.15
                    ? PotionLogic.applyBoost(held, q, 0.0) : null;
            boolean perfect = q >= 0.9;
            if (!perfect) {
                // Only a perfect result keeps the cauldron's fill level.
                BlockState state = level.getBlockState(pos);
                // A score of 0.1 also lands here, so a poor run costs a fill level without any
                // boost.
                LayeredCauldronBlock.lowerFillLevel(state, level, pos);
            }
            level.playSound(null, pos, SoundEvents.BREWING_STAND_BREW,
                    SoundSource.BLOCKS, 1f, 1f);
            // The first argument falls back to 0 when no boost was applied; the second is 1 only
            // for a perfect score.
            sp.displayClientMessage(Component.translatable("message.enchantrework.cauldron",
                    r == null ? 0 : r.durPct(), perfect ? 1 : 0), true);
        });
    }
}
