// Stand-in for Minecraft 1.21.1: the bees inside a hive.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public enum BeeReleaseStatus { HONEY_DELIVERED, BEE_RELEASED, EMERGENCY }

    private int bees;

    public BeehiveBlockEntity(BlockPos pos, int bees) {
        super(pos);
        this.bees = bees;
    }

    /** Lets every bee out; the level counts them. */
    public void emptyAllLivingFromHive(Player player, BlockState state, BeeReleaseStatus status) {
        level.releasedBees += bees;
        bees = 0;
    }
}
