// Stand-in for Minecraft's client: the open screen, the clipboard, the font, the client's copy of
// the level and the player. It takes the server's block entity updates.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class Minecraft implements ClientGamePacketListener {
    private static Minecraft instance;
    private final int guiWidth;
    private final int guiHeight;
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final Font font = new Font();
    public final Level f_91073_;
    public final ServerPlayer f_91074_;
    public Screen f_91080_;

    public Minecraft(Level level, ServerPlayer player, int guiWidth, int guiHeight) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /** Opens a screen, or closes the open one with null. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = f_91073_.m_7702_(packet.pos());
        if (be != null) be.m_142466_(packet.tag());
    }
}
