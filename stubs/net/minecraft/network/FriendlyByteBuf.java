// Stand-in for Minecraft's FriendlyByteBuf: positions, ints and UTF strings over netty's bytes.
// Like the host, it refuses a string longer than the maximum it is given.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;

import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) {
        this.buf = buf;
    }

    /**
     * Writes three ints; Minecraft packs the position into one long.
     */
    public void m_130064_(BlockPos pos) {
        buf.writeInt(pos.x()).writeInt(pos.y()).writeInt(pos.z());
    }

    public BlockPos m_130135_() {
        return new BlockPos(buf.readInt(), buf.readInt(), buf.readInt());
    }

    /**
     * The length prefix is a plain int, where Minecraft writes a VarInt and also refuses UTF-8
     * bytes over three times maxLength.
     */
    public void m_130072_(String text, int maxLength) {
        if (text.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length).writeBytes(bytes);
    }

    public String m_130136_(int maxLength) {
        int size = buf.readInt();
        if (size > maxLength * 3)
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + size + " > " + maxLength * 3 + ")");
        String text = buf.readCharSequence(size, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength)
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public void writeInt(int value) { buf.writeInt(value); }
    public int readInt() { return buf.readInt(); }
    public void writeByte(int value) { buf.writeByte(value); }
    public byte readByte() { return buf.readByte(); }
}
