// Stand-in for Minecraft's ServerLevel: the server's world, with weather, players, saved data, and
// the client updates that it sends at the end of each tick.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    public boolean raining;
    public boolean thundering;

    public ServerLevel(MinecraftServer server, Path dataDir) {
        super(server, false);
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** The nearest player in this level within maxDistance of x y z, or null. */
    public Player m_45924_(double x, double y, double z, double maxDistance, boolean creativePlayers) {
        // creativePlayers is ignored and spectators are not skipped; Minecraft filters players by
        // it and takes a negative maxDistance as no limit.
        Player nearest = null;
        double best = maxDistance * maxDistance;
        for (ServerPlayer p : m_7654_().m_6846_().m_11314_()) {
            double dx = p.m_20185_() - x, dy = p.m_20186_() - y, dz = p.m_20189_() - z;
            double distance = dx * dx + dy * dy + dz * dz;
            if (p.m_9236_() == this && distance <= best) {
                nearest = p;
                best = distance;
            }
        }
        return nearest;
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos);
    }

    @Override
    public void tick() {
        super.tick();
        Minecraft client = Minecraft.m_91087_();
        // Copies each change straight into the local client's level instead of sending packets to
        // players watching the chunk.
        if (client != null) for (BlockPos pos : changedBlocks) {
            BlockState state = m_8055_(pos);
            if (!client.f_91073_.m_8055_(pos).equals(state)) client.f_91073_.setBlock(pos, state);
            BlockEntity be = m_7702_(pos);
            Packet<ClientGamePacketListener> packet = be == null ? null : be.m_58483_();
            if (packet != null) packet.handle(client);
        }
        changedBlocks.clear();
    }
}
