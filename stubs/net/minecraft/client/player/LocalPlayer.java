// Stand-in for Minecraft 1.21.1: the client side's player; it shares the server player's inventory and abilities.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, ServerPlayer server) { super(level, server.getInventory(), server.getAbilities()); }
}
