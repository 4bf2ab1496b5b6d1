// Stand-in for Minecraft's CompoundTag: a typed map (type ids 1 byte/boolean, 3 int, 6 double,
// 8 string) that missing keys read as "" / 0 / false, written to a file in NBT's layout.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void m_128359_(String key, String value) { tags.put(key, value); }
    public void m_128405_(String key, int value) { tags.put(key, value); }
    public void m_128347_(String key, double value) { tags.put(key, value); }
    public void m_128379_(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }

    public String m_128461_(String key) { return m_128425_(key, 8) ? (String) tags.get(key) : ""; }
    public int m_128451_(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }
    public double m_128459_(String key) { return tags.get(key) instanceof Number n ? n.doubleValue() : 0; }
    public boolean m_128471_(String key) { return m_128451_(key) != 0; }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /**
     * Type 99 matches no entry here, while Minecraft accepts any numeric tag for it.
     */
    public boolean m_128425_(String key, int type) {
        return tags.containsKey(key) && typeOf(tags.get(key)) == type;
    }

    /** Copies every entry of the other tag into this one. */
    public CompoundTag m_128391_(CompoundTag other) {
        tags.putAll(other.tags);
        return this;
    }

    private static int typeOf(Object value) {
        return value instanceof Byte ? 1 : value instanceof Integer ? 3 : value instanceof Double ? 6 : 8;
    }

    /**
     * Only the entries and an end byte are written, uncompressed; Minecraft's NbtIo first writes
     * the root tag's type byte and name, and its compressed form is gzipped.
     */
    public void write(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, Object> e : tags.entrySet()) {
                int type = typeOf(e.getValue());
                out.writeByte(type);
                out.writeUTF(e.getKey());
                switch (type) {
                    case 1 -> out.writeByte((Byte) e.getValue());
                    case 3 -> out.writeInt((Integer) e.getValue());
                    case 6 -> out.writeDouble((Double) e.getValue());
                    default -> out.writeUTF((String) e.getValue());
                }
            }
            out.writeByte(0);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        CompoundTag tag = new CompoundTag();
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            for (int type = in.readByte(); type != 0; type = in.readByte()) {
                String key = in.readUTF();
                tag.tags.put(key, switch (type) {
                    case 1 -> in.readByte();
                    case 3 -> in.readInt();
                    case 6 -> in.readDouble();
                    default -> in.readUTF();
                });
            }
        }
        return tag;
    }
}
