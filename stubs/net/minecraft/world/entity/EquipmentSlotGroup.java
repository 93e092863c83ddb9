// Stand-in for Minecraft 1.21.1: the slot groups that attribute modifiers apply in.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlotGroup {
    MAINHAND, FEET, LEGS, CHEST, HEAD, BODY;

    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) { return valueOf(slot.name()); }

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
