package com.fenrorio.controlblocks.network;

import com.fenrorio.controlblocks.ControlBlocksMod;
import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class SaveScriptPacket {
    private final BlockPos pos;
    private final String script;
    private final String blockName;

    public SaveScriptPacket(BlockPos pos, String script, String blockName) {
        this.pos = pos;
        this.script = script;
        this.blockName = blockName;
    }

    public SaveScriptPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.script = buf.m_130136_(ControlBlocksMod.MAX_SCRIPT_LENGTH);
        this.blockName = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130072_(script, ControlBlocksMod.MAX_SCRIPT_LENGTH);
        buf.m_130072_(blockName, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Only a player who may run what the script's run() runs (op level 4), within reach of
            // the block, may change it; a block that near is in a loaded chunk.
            if (player == null || !player.m_20310_(4)
                    || player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) return;
            BlockEntity be = player.m_9236_().m_7702_(pos);
            if (be instanceof ControlBlockEntity cbe) {
                cbe.setScript(script);
                cbe.setBlockName(blockName);
            }
        });
        context.setPacketHandled(true);
    }
}
