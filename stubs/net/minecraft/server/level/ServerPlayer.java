// Stand-in for Minecraft's ServerPlayer: a player on the server, with its op level. In this
// single-player host the client's player is the same object.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    public int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.permissionLevel = permissionLevel;
    }

    /** Whether this player has at least the given op level. */
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** The source of the commands that this player types: its replies go to the player's chat. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::m_213846_, new Vec3(x, y, z), (ServerLevel) m_9236_(), permissionLevel, false);
    }
}
