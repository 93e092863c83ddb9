// Stand-in for Minecraft 1.21.1: the items that the mod, the example and the tests name.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

public final class Items {
    private Items() {}

    public static final Item AIR = item("air"), STICK = item("stick"), IRON_INGOT = item("iron_ingot"),
            NETHERITE_INGOT = item("netherite_ingot"),
            NETHERITE_UPGRADE_SMITHING_TEMPLATE = item("netherite_upgrade_smithing_template"),
            BOOK = item("book"), LAPIS_LAZULI = item("lapis_lazuli"), GLASS_BOTTLE = item("glass_bottle"),
            HONEYCOMB = item("honeycomb"), BONE_MEAL = item("bone_meal"), GRAVEL = item("gravel"), SAND = item("sand"),
            STONE = item("stone"), STONE_BRICKS = item("stone_bricks"),
            RED_DYE = item("red_dye"), KELP = item("kelp"), WHEAT = item("wheat"), DEAD_BUSH = item("dead_bush"),
            FERN = item("fern");
    /**
     * A plain Item here, unlike Minecraft's EnchantedBookItem with rarity, stored-enchantment and
     * glint components.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1)));
    public static final Item WHITE_BANNER = register("white_banner", new Item(new Item.Properties().stacksTo(16)));
    public static final Item SHEARS = register("shears", new Item(new Item.Properties().durability(238)));
    /**
     * Starts as water here, while Minecraft's potion item starts with empty potion contents.
     */
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER))));
    /**
     * Honey bottle is plain food here, without Minecraft's stack limit of 16 and glass-bottle
     * remainder.
     */
    public static final Item HONEY_BOTTLE = food("honey_bottle", 6),
            COOKED_BEEF = food("cooked_beef", 8), MELON_SLICE = food("melon_slice", 2),
            SWEET_BERRIES = food("sweet_berries", 2), APPLE = food("apple", 4), DRIED_KELP = food("dried_kelp", 1),
            BREAD = food("bread", 5), COOKIE = food("cookie", 2), BAKED_POTATO = food("baked_potato", 5),
            PUMPKIN_PIE = food("pumpkin_pie", 8);
    /**
     * Swords and tools get only durability, with no tier or attack attributes as in Minecraft.
     */
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties().durability(250)));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(new Item.Properties().durability(1561)));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(new Item.Properties().durability(2031)));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(new Item.Properties().durability(250)));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(new Item.Properties().durability(250)));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate",
            new ArmorItem(EquipmentSlot.CHEST, new Item.Properties().durability(240)));
    public static final Item IRON_HORSE_ARMOR = register("iron_horse_armor", new AnimalArmorItem(new Item.Properties().stacksTo(1)));

    private static <T extends Item> T register(String name, T item) {
        BuiltInRegistries.ITEM.register(ResourceKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name)), item);
        return item;
    }

    private static Item item(String name) { return register(name, new Item(new Item.Properties())); }

    private static Item food(String name, int nutrition) {
        return register(name, new Item(new Item.Properties().food(new FoodProperties(nutrition, nutrition * 0.2f))));
    }
}
