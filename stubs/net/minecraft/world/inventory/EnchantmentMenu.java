// Stand-in for Minecraft 1.21.1: enchanting table; item 0, lapis 1. The host sets costs, clues and seed.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class EnchantmentMenu extends AbstractContainerMenu {
    public final int[] costs = new int[3];
    public final int[] enchantClue = {-1, -1, -1};
    public final int[] levelClue = {-1, -1, -1};
    private final int enchantmentSeed;

    public EnchantmentMenu(int enchantmentSeed) {
        super(15, 47, 35, 47);
        this.enchantmentSeed = enchantmentSeed;
    }

    public int getEnchantmentSeed() { return enchantmentSeed; }

    /** The gate runs on both sides; only the server enchants (the clue at its level), using lapis and levels. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id > 2) return false;
        ItemStack item = getSlot(0).getItem(), lapis = getSlot(1).getItem();
        // Lapis is required here even in creative mode, unlike the game.
        if (costs[id] <= 0 || item.isEmpty() || lapis.getCount() < id + 1
                || !player.getAbilities().instabuild && player.experienceLevel < costs[id]) return false;
        if (!(player instanceof ServerPlayer)) return true;
        Holder<Enchantment> clue = player.level().registryAccess().registryOrThrow(Registries.ENCHANTMENT)
                .asHolderIdMap().byId(enchantClue[id]);
        if (item.is(Items.BOOK)) getSlot(0).set(item = new ItemStack(Items.ENCHANTED_BOOK));
        // Only the clue enchantment is applied, at its clue level, while the game rolls a full
        // list from the seed.
        if (clue != null) EnchantmentHelper.updateEnchantments(item, m -> m.set(clue, levelClue[id]));
        lapis.shrink(id + 1);
        player.giveExperienceLevels(-(id + 1));
        return true;
    }
}
