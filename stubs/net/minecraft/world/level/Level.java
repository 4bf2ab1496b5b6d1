// Stand-in for Minecraft's Level: holds block states and block entities by position, redstone
// sources that the host placed, block light, the day time and the block entity tickers.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Level implements BlockGetter {
    /** Set on the client's copy of the world. */
    public final boolean f_46443_;
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> signalSources = new HashMap<>();
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();
    private final ResourceLocation biome = new ResourceLocation("minecraft", "plains");
    private long dayTime;

    public Level(MinecraftServer server, boolean clientSide) {
        this.server = server;
        this.f_46443_ = clientSide;
    }

    public MinecraftServer m_7654_() { return server; }

    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    @Override
    public BlockState m_8055_(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.m_49966_()); }

    public long m_46468_() { return dayTime; }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.BLOCK ? blockLight.getOrDefault(pos, 0) : 15;
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        return new Holder.Reference<>(new ResourceKey<>(biome));
    }

    /** The signal that the block at pos gives out towards the given side. */
    public int m_277185_(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        return Math.max(signalSources.getOrDefault(pos, 0), state.m_60734_().m_6378_(state, this, pos, direction));
    }

    /** The strongest signal that reaches pos from its six neighbours. */
    public int m_277086_(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, m_277185_(pos.m_121945_(d), d));
        return best;
    }

    public boolean m_276867_(BlockPos pos) { return m_277086_(pos) > 0; }

    /** Tells the six neighbours' blocks that the block at pos changed. */
    public void m_46672_(BlockPos pos, Block changed) {
        for (Direction d : Direction.values()) {
            BlockPos neighbour = pos.m_121945_(d);
            BlockState state = m_8055_(neighbour);
            state.m_60734_().m_6861_(state, this, neighbour, changed, pos, false);
        }
    }

    /** Sends a changed block to the clients; the server's level does that. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Host: places a block, with its block entity and ticker, and updates its neighbours. */
    @SuppressWarnings("unchecked")
    public void setBlock(BlockPos pos, BlockState state) {
        BlockState old = m_8055_(pos);
        states.put(pos, state);
        blockEntities.remove(pos);
        tickers.remove(pos);
        if (state.m_60734_() instanceof BaseEntityBlock block) {
            BlockEntity be = block.m_142194_(pos, state);
            be.setLevel(this);
            blockEntities.put(pos, be);
            BlockEntityTicker<BlockEntity> ticker =
                    block.m_142354_(this, state, (BlockEntityType<BlockEntity>) be.getType());
            if (ticker != null) tickers.put(pos, ticker);
        }
        m_7260_(pos, old, state, 3);
        m_46672_(pos, state.m_60734_());
    }

    /** Host: a redstone source, such as a lever, at pos; 0 switches it off. */
    public void setSignalSource(BlockPos pos, int power) {
        signalSources.put(pos, power);
        m_46672_(pos, m_8055_(pos).m_60734_());
    }

    /** Host: the block light at pos, such as a torch gives. */
    public void setBlockLight(BlockPos pos, int light) {
        blockLight.put(pos, light);
    }

    /** Host: one game tick of time and block entities. */
    public void tick() {
        dayTime++;
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet()))
            e.getValue().m_155252_(this, e.getKey(), m_8055_(e.getKey()), m_7702_(e.getKey()));
    }
}
