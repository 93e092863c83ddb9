/*
 * Server side of the beehive minigame. The record carries the client's seed, the hive position,
 * which hand was used and the packed event trace; CODEC decodes it and handle acts on it. handle
 * runs on the server thread through enqueueWork. It rejects players out of reach, or whose held
 * item and block do not form a hive station, then replays the trace with BeeLogic. A PERFECT
 * outcome harvests directly and returns; NORMAL and FAIL both fall through to the block's ordinary
 * item use, and FAIL also empties the hive.
 */
package com.example.enchantrework;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The client reports its beehive event trace. The server replays it with
 * {@link BeeLogic}: PERFECT gives a doubled harvest, NORMAL runs the normal
 * item use on the hive, FAIL runs it too and then releases the bees.
 */
public record BeeResultPayload(long seed, BlockPos pos, boolean offHand, List<Integer> events)
        implements CustomPacketPayload {

    public static final Type<BeeResultPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "bee_result"));

    /**
     * Fields are encoded in record order. The event list is capped at 200 entries when decoding,
     * and each entry is one VarInt holding step << 2 | state, as read by BeeLogic.replay.
     */
    public static final StreamCodec<ByteBuf, BeeResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, BeeResultPayload::seed,
            BlockPos.STREAM_CODEC, BeeResultPayload::pos,
            ByteBufCodecs.BOOL, BeeResultPayload::offHand,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(200)), BeeResultPayload::events,
            BeeResultPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(BeeResultPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            ServerLevel level = sp.serverLevel();
            BlockPos pos = payload.pos();
            // This is the squared distance to the block centre, so 64 means 8 blocks; a player 8.1
            // blocks away gives about 65.6 and is ignored.
            if (sp.distanceToSqr(Vec3.atCenterOf(pos)) > 64) return;
            InteractionHand hand = payload.offHand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack held = sp.getItemInHand(hand);
            if (Stations.kind(level, pos, held) != Stations.Kind.HIVE) return;

            // Read before any change, so the same state feeds both the PERFECT update and the
            // fallback item use.
            BlockState state = level.getBlockState(pos);
            BeeLogic.Outcome out = BeeLogic.replay(payload.seed(), payload.events());

            if (out == BeeLogic.Outcome.PERFECT) {
                // Shears: normal comb drop plus two extra; otherwise two honey bottles.
                if (held.is(Items.SHEARS)) {
                    BeehiveBlock.dropHoneycomb(level, pos);
                    Block.popResource(level, pos, new ItemStack(Items.HONEYCOMB, 2));
                    level.playSound(null, pos, SoundEvents.BEEHIVE_SHEAR,
                            SoundSource.BLOCKS, 1f, 1f);
                } else {
                    if (!sp.getAbilities().instabuild) held.shrink(1); // the bottle that is filled
                    sp.getInventory().placeItemBackInInventory(new ItemStack(Items.HONEY_BOTTLE, 2));
                    level.playSound(null, pos, SoundEvents.BOTTLE_FILL,
                            SoundSource.BLOCKS, 1f, 1f);
                }
                // The honey level is reset here by hand because the ordinary item use is skipped
                // on this path; flag 3 notifies neighbours and sends the change to clients.
                level.setBlock(pos, state.setValue(BeehiveBlock.HONEY_LEVEL, 0), 3);
                sp.displayClientMessage(Component.translatable("message.enchantrework.bee.perfect"), true);
                return;
            }

            // A synthetic hit on the top face at the block centre lets the block's own use logic
            // run the normal harvest with the held item.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            state.useItemOn(held, level, sp, hand, hit);

            if (out == BeeLogic.Outcome.FAIL) {
                // On failure the bees leave the hive in emergency mode.
                if (level.getBlockEntity(pos) instanceof BeehiveBlockEntity hive) {
                    // This runs after the item use, so the harvest still happens before the bees
                    // are let out.
                    hive.emptyAllLivingFromHive(sp, state,
                            BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY);
                }
                sp.displayClientMessage(Component.translatable("message.enchantrework.bee.fail"), true);
            } else {
                sp.displayClientMessage(Component.translatable("message.enchantrework.bee.normal"), true);
            }
        });
    }
}
