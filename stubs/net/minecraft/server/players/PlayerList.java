// Stand-in for Minecraft's PlayerList: the players on the server. A chat line prints to standard
// output with the server's tick and reaches every player.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void m_240416_(Component message, boolean overlay) {
        System.out.println("[tick " + server.getTickCount() + "] " + message.getString());
        for (ServerPlayer player : players) player.m_213846_(message);
    }

    public int m_11309_() { return players.size(); }

    public List<ServerPlayer> m_11314_() { return players; }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) if (player.m_7755_().getString().equals(name)) return player;
        return null;
    }

    public void add(ServerPlayer player) { players.add(player); }
}
