// Stand-in for Minecraft 1.21.1: a beehive; a full one gives combs to shears, honey to a bottle.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class BeehiveBlock extends Block {
    public static final IntegerProperty HONEY_LEVEL = IntegerProperty.create("honey_level", 0, 5);

    public BeehiveBlock() { super(HONEY_LEVEL); }

    public static void dropHoneycomb(Level level, BlockPos pos) { popResource(level, pos, new ItemStack(Items.HONEYCOMB, 3)); }

    @Override
    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hit) {
        if (state.getValue(HONEY_LEVEL) < 5) return InteractionResult.PASS;
        // Unlike the game, shears take no damage and no bees are angered here.
        if (stack.is(Items.SHEARS)) dropHoneycomb(level, pos);
        else if (stack.is(Items.GLASS_BOTTLE)) {
            stack.shrink(1);
            // The game puts the honey bottle into the hand when the last glass bottle was used.
            player.getInventory().placeItemBackInInventory(new ItemStack(Items.HONEY_BOTTLE));
        } else return InteractionResult.PASS;
        level.setBlock(pos, state.setValue(HONEY_LEVEL, 0), 3);
        return InteractionResult.SUCCESS;
    }
}
