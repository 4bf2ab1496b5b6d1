/*
 * Sends a script and a display name for the block at a position to the server, which stores both
 * on the ControlBlockEntity found there. Encoding and decoding use the same order and limits:
 * position, then the script capped by ControlBlocksMod.MAX_SCRIPT_LENGTH, then the name capped at
 * 64. handle defers the work to the main thread and drops it unless ModNetwork.mayEdit passes,
 * then sets the script and the name together.
 */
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
        // The limit is read at decode time, so it follows any /controlblocks maxScriptLength
        // change made since startup.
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
            if (!ModNetwork.mayEdit(player, pos)) return;
            BlockEntity be = player.m_9236_().m_7702_(pos);
            if (be instanceof ControlBlockEntity cbe) {
                cbe.setScript(script);
                cbe.setBlockName(blockName);
            }
        });
        context.setPacketHandled(true);
    }
}
