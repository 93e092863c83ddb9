// Stand-in for Minecraft 1.21.1: a sound (there is no audio; played sounds are listed).
package net.minecraft.sounds;

public record SoundEvent(String name) {}
