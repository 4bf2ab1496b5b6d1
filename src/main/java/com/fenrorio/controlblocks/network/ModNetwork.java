package com.fenrorio.controlblocks.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("controlblocks", "main"), () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals
    );

    private static int packetId = 0;

    public static void register() {
        CHANNEL.registerMessage(packetId++, SaveScriptPacket.class,
                SaveScriptPacket::encode, SaveScriptPacket::new, SaveScriptPacket::handle);
        CHANNEL.registerMessage(packetId++, SaveModePacket.class,
                SaveModePacket::encode, SaveModePacket::new, SaveModePacket::handle);
    }

    /**
     * Only a player who may run what the script's run() runs (op level 4), within reach of the
     * block, may change it; a block that near is in a loaded chunk.
     */
    static boolean mayEdit(ServerPlayer player, BlockPos pos) {
        return player != null && player.m_20310_(4)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
