// Stand-in for Minecraft's InteractionResult: how a use of a block ended.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS;

    /** Success on the client, where the hand swings; consumed on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
