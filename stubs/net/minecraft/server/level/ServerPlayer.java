// Stand-in for Minecraft 1.21.1: the server side's player.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /**
     * Null inventory; a game player creates its own.
     */
    public ServerPlayer(ServerLevel level) { super(level, null, new Abilities()); }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
}
