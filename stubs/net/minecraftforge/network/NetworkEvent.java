// Stand-in for Forge's NetworkEvent: its Context tells a packet handler who sent the packet. The
// host has one thread, so queued work runs at once.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public void enqueueWork(Runnable work) { work.run(); }

        public ServerPlayer getSender() { return sender; }

        /** The host has no other handler to fall back on, so this is not asked. */
        public void setPacketHandled(boolean handled) { }
    }
}
