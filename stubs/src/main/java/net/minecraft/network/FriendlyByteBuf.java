// Stand-in for Minecraft: byte buffer with var-int and UTF encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int write, read;

    public int readableBytes() { return write - read; }
    public void writeBoolean(boolean b) { writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public void writeLong(long v) { writeFixed(v, 8); }
    public long readLong() { return readFixed(8); }
    public void writeVarInt(int v) { writeVarLong(v & 0xFFFFFFFFL); }
    public int readVarInt() { return (int) readVar(5); }
    public long readVarLong() { return readVar(10); }
    public void writeUtf(String s) { writeUtf(s, 32767); }
    public String readUtf() { return readUtf(32767); }
    public void writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public void writeResourceLocation(ResourceLocation id) { writeUtf(id.toString()); }
    private void writeByte(int b) { if (write == bytes.length) bytes = Arrays.copyOf(bytes, write * 2); bytes[write++] = (byte) b; }
    private void writeFixed(long v, int n) { for (int i = n - 1; i >= 0; i--) writeByte((int) (v >>> i * 8)); }
    private long readFixed(int n) { long v = 0; for (int i = 0; i < n; i++) v = v << 8 | readByte() & 0xFF; return v; }
    public void writeVarLong(long v) { for (; (v & ~0x7FL) != 0; v >>>= 7) writeByte((int) v & 0x7F | 0x80); writeByte((int) v); }
    private static void check(boolean ok, String problem) { if (!ok) throw new DecoderException(problem); }
    /**
     * Running out of bytes throws DecoderException here, while the Netty buffer under Minecraft's
     * throws IndexOutOfBoundsException.
     */
    private byte readByte() { check(read < write, "No bytes left"); return bytes[read++]; }

    /**
     * A bad id throws DecoderException here; Minecraft's parse throws ResourceLocationException.
     */
    public ResourceLocation readResourceLocation() {
        ResourceLocation id = ResourceLocation.tryParse(readUtf());
        check(id != null, "Bad resource location");
        return id;
    }

    private long readVar(int maxBytes) {
        long v = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = readByte();
            v |= (long) (b & 0x7F) << i * 7;
            if (b >= 0) return v;
        }
        throw new DecoderException("VarInt too big");
    }

    public void writeUtf(String s, int max) {
        byte[] utf = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > max || utf.length > max * 3) throw new EncoderException("String too big (was " + s.length() + " characters, max " + max + ")");
        writeVarInt(utf.length);
        for (byte b : utf) writeByte(b);
    }

    public String readUtf(int max) {
        int length = readVarInt();
        check(length >= 0 && length <= max * 3 && length <= readableBytes(), "Bad string length " + length);
        String s = new String(bytes, read, length, StandardCharsets.UTF_8);
        read += length;
        check(s.length() <= max, "String longer than " + max);
        return s;
    }
}
