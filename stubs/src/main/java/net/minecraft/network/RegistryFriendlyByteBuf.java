// Stand-in for Minecraft: a packet byte buffer (real bytes in a growable array with read and write indexes).
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Unlike Minecraft's class, this stub wraps no Netty buffer and carries no registry access: it
 * only keeps its own bytes.
 */
public class RegistryFriendlyByteBuf {
    private byte[] data = new byte[64];
    private int readerIndex, writerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    private void put(byte[] bytes) {
        if (writerIndex + bytes.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + bytes.length));
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
    }

    private byte[] take(int length) {
        if (length > readableBytes()) throw new IndexOutOfBoundsException("Cannot read " + length + " bytes, " + readableBytes() + " readable");
        readerIndex += length;
        return Arrays.copyOfRange(data, readerIndex - length, readerIndex);
    }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { put(new byte[] {(byte) (value & 0x7F | 0x80)}); value >>>= 7; }
        put(new byte[] {(byte) value});
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = take(1)[0];
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public RegistryFriendlyByteBuf writeInt(int value) { put(ByteBuffer.allocate(4).putInt(value).array()); return this; }
    public int readInt() { return ByteBuffer.wrap(take(4)).getInt(); }
    public RegistryFriendlyByteBuf writeBoolean(boolean value) { put(new byte[] {(byte) (value ? 1 : 0)}); return this; }
    public boolean readBoolean() { return take(1)[0] != 0; }

    /** Writes a length-prefixed UTF-8 string, refusing one longer than max characters. */
    public RegistryFriendlyByteBuf writeUtf(String value, int max) {
        if (value.length() > max) throw new IllegalArgumentException("String too long (was " + value.length() + " characters, max " + max + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        put(bytes);
        return this;
    }

    public String readUtf(int max) {
        int length = readVarInt();
        if (length < 0 || length > max * 3L) throw new IllegalArgumentException("Encoded string too long (" + length + " bytes, max " + max * 3L + ")");
        String value = new String(take(length), StandardCharsets.UTF_8);
        if (value.length() > max) throw new IllegalArgumentException("String too long (was " + value.length() + " characters, max " + max + ")");
        return value;
    }

    public RegistryFriendlyByteBuf writeByteArray(byte[] value) { writeVarInt(value.length); put(value); return this; }

    /** Reads a length-prefixed byte array, refusing one longer than max bytes. */
    public byte[] readByteArray(int max) {
        int length = readVarInt();
        if (length < 0 || length > max) throw new IllegalArgumentException("Byte array too long (" + length + " bytes, max " + max + ")");
        return take(length);
    }
}
