// Stand-in for Minecraft 1.21.1: armour for an animal, worn in the body slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class AnimalArmorItem extends ArmorItem {
    public AnimalArmorItem(Properties properties) { super(EquipmentSlot.BODY, properties); }
}
