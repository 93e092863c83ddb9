// Stand-in for Minecraft 1.21.1: block faces.
package net.minecraft.core;

public enum Direction { UP }
