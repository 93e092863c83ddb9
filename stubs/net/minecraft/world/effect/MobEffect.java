// Stand-in for Minecraft 1.21.1: a status effect (instant or lasting) and its colour.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean instant;
    private final int color;

    public MobEffect(boolean instant, int color) {
        this.instant = instant;
        this.color = color;
    }

    public boolean isInstantenous() { return instant; }

    public int getColor() { return color; }
}
