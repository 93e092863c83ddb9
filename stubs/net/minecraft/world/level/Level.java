// Stand-in for Minecraft 1.21.1: a world of block states and block entities, with its drops and sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    /** An item dropped into the world. */
    public record Drop(BlockPos pos, ItemStack stack) {}

    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final RegistryAccess registryAccess;
    public final List<Drop> drops = new ArrayList<>();
    public final List<SoundEvent> sounds = new ArrayList<>();
    public int releasedBees;

    /** A server world. */
    protected Level() { this(false, new HashMap<>(), new HashMap<>(), new RegistryAccess()); }

    /** A client world that sees the same blocks as the server's. */
    protected Level(Level server) { this(true, server.blocks, server.blockEntities, server.registryAccess); }

    private Level(boolean clientSide, Map<BlockPos, BlockState> blocks, Map<BlockPos, BlockEntity> blockEntities,
                  RegistryAccess registryAccess) {
        this.clientSide = clientSide;
        this.blocks = blocks;
        this.blockEntities = blockEntities;
        this.registryAccess = registryAccess;
    }

    public boolean isClientSide() { return clientSide; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /**
     * Ignores the flags, sends no updates and returns true even for an unchanged state, where
     * Minecraft returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        blockEntities.put(be.getBlockPos(), be);
    }

    /**
     * Only records the sound event, ignoring position, volume, pitch and the excluded player.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound);
    }
}
