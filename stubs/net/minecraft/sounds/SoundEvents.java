// Stand-in for Minecraft 1.21.1: the sounds that the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Plain records here; the game registers each sound event.
     */
    public static final SoundEvent BEEHIVE_SHEAR = new SoundEvent("block.beehive.shear"),
            BOTTLE_FILL = new SoundEvent("item.bottle.fill"), BREWING_STAND_BREW = new SoundEvent("block.brewing_stand.brew"),
            COMPOSTER_EMPTY = new SoundEvent("block.composter.empty"), ANVIL_PLACE = new SoundEvent("block.anvil.place"),
            ANVIL_HIT = new SoundEvent("block.anvil.hit"), AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");
}
