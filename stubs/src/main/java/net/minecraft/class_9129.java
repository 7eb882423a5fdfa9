// Stand-in for Minecraft's class_9129 (RegistryByteBuf): a growable byte buffer with a write and a read position;
// varints, strings (UTF-8 with a varint length), numbers, booleans and NBT as Minecraft's packet buffer writes them.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    /** An empty buffer to write into. */
    public class_9129() {
        this(new byte[0]);
    }

    /** A buffer holding the given bytes, to read from. */
    public class_9129(byte[] data) {
        this.bytes = data.clone();
        this.writerIndex = data.length;
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void put(int b) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(16, bytes.length * 2));
        }
        bytes[writerIndex++] = (byte) b;
    }

    private int get() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return bytes[readerIndex++] & 0xFF;
    }

    private void putLong(long value, int size) {
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            put((int) (value >>> shift));
        }
    }

    private long getLong(int size) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            value = value << 8 | get();
        }
        return value;
    }

    /** writeVarInt. */
    public class_9129 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    /** readVarInt. */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            int b = get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeVarLong. */
    public class_9129 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            put((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put((int) value);
        return this;
    }

    /** readVarLong. */
    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) {
                throw new IllegalStateException("VarLong too big");
            }
            int b = get();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    /** writeString (at most 32767 characters). */
    public class_9129 method_10814(String value) {
        return method_10788(value, 32767);
    }

    /** writeString(value, maxLength). */
    public class_9129 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            // Minecraft's buffer throws Netty's EncoderException for an oversized string; this
            // stub throws IllegalArgumentException, so code that catches the Netty type will not
            // see it.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        for (byte b : utf8) {
            put(b);
        }
        return this;
    }

    /** readString (at most 32767 characters). */
    public String method_19772() {
        return method_10800(32767);
    }

    /** readString(maxLength). */
    public String method_10800(int maxLength) {
        int length = method_10816();
        if (length > maxLength * 3 || length < 0 || length > readableBytes()) {
            // Minecraft's buffer reports a bad length, here and below, with Netty's
            // DecoderException; this stub throws IllegalStateException instead.
            throw new IllegalStateException("The received encoded string buffer length is not valid: " + length);
        }
        String value = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    /** writeBoolean. */
    public class_9129 method_52964(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return get() != 0;
    }

    /** writeLong. */
    public class_9129 method_52974(long value) {
        putLong(value, 8);
        return this;
    }

    public long readLong() {
        return getLong(8);
    }

    /** writeFloat. */
    public class_9129 method_52941(float value) {
        putLong(Float.floatToIntBits(value), 4);
        return this;
    }

    public float readFloat() {
        return Float.intBitsToFloat((int) getLong(4));
    }

    /** writeDouble. */
    public class_9129 method_52940(double value) {
        putLong(Double.doubleToLongBits(value), 8);
        return this;
    }

    public double readDouble() {
        return Double.longBitsToDouble(getLong(8));
    }

    /** writeNbt. */
    public class_9129 method_10794(class_2487 nbt) {
        // Minecraft's buffer writes the NBT tag straight into the stream; this stub puts a varint
        // byte length first, so its bytes differ from the game's.
        byte[] data = nbt.toBytes();
        method_10804(data.length);
        for (byte b : data) {
            put(b);
        }
        return this;
    }

    /** readNbt. */
    public class_2487 method_10798() {
        int length = method_10816();
        try {
            class_2487 nbt = class_2487.read(new DataInputStream(new ByteArrayInputStream(bytes, readerIndex, length)));
            readerIndex += length;
            return nbt;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
