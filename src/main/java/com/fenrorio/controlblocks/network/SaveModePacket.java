/*
 * Carries a block position, an execution mode and a repeat interval from a client to the server,
 * which applies them to a ControlBlockEntity. The buffer constructor reads fields in the same
 * order encode writes them: position, mode name (at most 20 characters), then interval. handle
 * queues the update onto the main thread and gives up unless ModNetwork.mayEdit passes. Only a
 * block entity of the right type at that position is changed.
 */
package com.fenrorio.controlblocks.network;

import com.fenrorio.controlblocks.blockentity.ControlBlockEntity;
import com.fenrorio.controlblocks.script.ExecutionMode;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class SaveModePacket {
    private final BlockPos pos;
    private final ExecutionMode mode;
    private final int interval;

    public SaveModePacket(BlockPos pos, ExecutionMode mode, int interval) {
        this.pos = pos;
        this.mode = mode;
        this.interval = interval;
    }

    public SaveModePacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        // valueOf throws IllegalArgumentException for a name that is not an ExecutionMode
        // constant, so an unknown mode fails while decoding.
        this.mode = ExecutionMode.valueOf(buf.m_130136_(20));
        this.interval = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130072_(mode.name(), 20);
        buf.writeInt(interval);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (!ModNetwork.mayEdit(player, pos)) return;
            BlockEntity be = player.m_9236_().m_7702_(pos);
            if (be instanceof ControlBlockEntity cbe) {
                cbe.setExecutionMode(mode);
                // At least 1 tick, as the settings screen sends.
                cbe.setRepeatInterval(Math.max(1, interval));
            }
        });
        context.setPacketHandled(true);
    }
}
