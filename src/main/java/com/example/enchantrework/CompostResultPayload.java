/*
 * Handles the composter rhythm result on the server. It first checks that the sender is a server
 * player within range of a composter station. It then rebuilds the beat pattern from the sent
 * seed, scores the sent presses against it, and pays out bone meal by quality. Last, it empties
 * the composter, drops the bone meal above it, plays a sound and shows the count on the action
 * bar.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server composter rhythm result: the seed, the composter position and the
 * {@code ms * 4 + bin} presses. The server recomputes the pattern from the seed and scores the presses.
 */
public record CompostResultPayload(long seed, BlockPos pos, List<Integer> presses) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CompostResultPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(EnchantRework.MODID, "compost_result"));

    public static final StreamCodec<ByteBuf, CompostResultPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, CompostResultPayload::seed,
            BlockPos.STREAM_CODEC, CompostResultPayload::pos,
            // At most 80 presses.
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(80)), CompostResultPayload::presses,
            CompostResultPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(CompostResultPayload p, IPayloadContext ctx) {
        // Runs on the main server thread, since the body reads and changes the level.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) {
                return;
            }
            ServerLevel level = sp.serverLevel();
            BlockPos pos = p.pos();
            // A squared distance of 64 means the player must be within 8 blocks of the composter's
            // centre.
            if (sp.distanceToSqr(Vec3.atCenterOf(pos)) > 64) {
                return;
            }
            // Re-validate the station kind before paying.
            if (Stations.kind(level, pos, sp.getMainHandItem()) != Stations.Kind.COMPOSTER) {
                return;
            }
            // The pattern is rebuilt from the seed, so the server scores against the same beats
            // the client played; only the presses come from the client.
            CompostLogic.Pattern pat = CompostLogic.pattern(p.seed());
            double q = CompostLogic.score(pat, p.presses()); // 0..1
            // One bone meal always; from quality 0.2 up, up to 3 more, rounded randomly.
            int n = 1 + (q < 0.20 ? 0 : BalanceLogic.roundedRandom(q * 3.0, sp.getRandom()));
            // Flag 3 updates neighbours and sends the change to clients; the bin is reset to level
            // 0 whatever the quality.
            level.setBlock(pos, level.getBlockState(pos).setValue(ComposterBlock.LEVEL, 0), 3); // empty the bin
            Block.popResource(level, pos.above(), new ItemStack(Items.BONE_MEAL, n));
            level.playSound(null, pos, SoundEvents.COMPOSTER_EMPTY, SoundSource.BLOCKS, 1f, 1f);
            sp.displayClientMessage(Component.translatable("message.enchantrework.compost", n), true);
        });
    }
}
