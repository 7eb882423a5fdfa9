// Stand-in for Minecraft's class_2487 (NbtCompound): named NBT values, with a binary save/load format
// (type byte per value; see write/read) used for saved data, item stacks and packets.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class class_2487 implements class_2520 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte method_10711() {
        return 10;
    }

    @Override
    public class_2487 method_10707() {
        class_2487 copy = new class_2487();
        values.forEach((key, value) -> copy.values.put(key, value instanceof class_2520 element ? element.method_10707()
                : value instanceof int[] array ? array.clone() : value));
        return copy;
    }

    /** getKeys. */
    public Set<String> method_10541() {
        return values.keySet();
    }

    /** contains. */
    public boolean method_10545(String key) {
        return values.containsKey(key);
    }

    /** remove. */
    public void method_10551(String key) {
        values.remove(key);
    }

    /** put. */
    public class_2520 method_10566(String key, class_2520 element) {
        Object old = values.put(key, element);
        // Strings and numbers are held as plain Java values here, not as element objects, so
        // replacing one gives null where Minecraft returns the old element.
        return old instanceof class_2520 e ? e : null;
    }

    /** putString. */
    public void method_10582(String key, String value) {
        values.put(key, value);
    }

    /** putInt. */
    public void method_10569(String key, int value) {
        values.put(key, value);
    }

    /** putFloat. */
    public void method_10548(String key, float value) {
        values.put(key, value);
    }

    /** putBoolean (stored as a byte). */
    public void method_10556(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    /** putUuid (stored as four ints). */
    public void method_25927(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        values.put(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** getString: "" when missing or not a string. */
    public String method_10558(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /** getInt: 0 when missing or not a number. */
    public int method_10550(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    /** getFloat. */
    public float method_10583(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0f;
    }

    /** getBoolean. */
    public boolean method_10577(String key) {
        return values.get(key) instanceof Number n && n.byteValue() != 0;
    }

    /** containsUuid. */
    public boolean method_25928(String key) {
        return values.get(key) instanceof int[] array && array.length == 4;
    }

    /** getUuid; throws when the key holds no uuid. */
    public UUID method_25926(String key) {
        if (!(values.get(key) instanceof int[] a) || a.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        }
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    Object getValue(String key) {
        return values.get(key);
    }

    void putValue(String key, Object value) {
        values.put(key, value);
    }

    /** getCompound: a new empty compound when missing. */
    public class_2487 method_10562(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** getList(key, element type): an empty list when missing or of another element type. */
    public class_2499 method_10554(String key, int type) {
        if (values.get(key) instanceof class_2499 list && (list.isEmpty() || list.elementType() == type)) {
            return list;
        }
        return new class_2499();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_2487 other) || !other.values.keySet().equals(values.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object mine = entry.getValue();
            Object theirs = other.values.get(entry.getKey());
            if (mine instanceof int[] a ? !(theirs instanceof int[] b && java.util.Arrays.equals(a, b)) : !mine.equals(theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the keys feed the hash here; Minecraft hashes the whole map, values included.
        return values.keySet().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        // Raw Java values are printed, so a byte shows as 1 and a float as 1.0, without
        // Minecraft's SNBT type suffixes (1b, 1.0f) or its [I;...] form for int arrays.
        values.forEach((key, value) -> out.append(out.length() > 1 ? "," : "").append(key).append(':')
                .append(value instanceof String s ? '"' + s + '"' : value instanceof int[] a ? java.util.Arrays.toString(a) : value));
        return out.append('}').toString();
    }

    // Binary form: per entry a type byte, the key, the value; type 0 ends the compound.

    static void writeValue(DataOutput out, Object value) throws IOException {
        switch (value) {
            case Byte b -> out.writeByte(b);
            case Integer i -> out.writeInt(i);
            case Long l -> out.writeLong(l);
            case Float f -> out.writeFloat(f);
            case Double d -> out.writeDouble(d);
            case String s -> out.writeUTF(s);
            case int[] a -> {
                out.writeInt(a.length);
                for (int i : a) {
                    out.writeInt(i);
                }
            }
            case class_2499 list -> list.write(out);
            case class_2487 compound -> compound.write(out);
            default -> throw new IOException("Unknown NBT value " + value);
        }
    }

    static byte typeOf(Object value) {
        return switch (value) {
            case Byte b -> 1;
            case Integer i -> 3;
            case Long l -> 4;
            case Float f -> 5;
            case Double d -> 6;
            case String s -> 8;
            case class_2499 list -> 9;
            case class_2487 compound -> 10;
            case int[] a -> 11;
            default -> throw new IllegalArgumentException("Unknown NBT value " + value);
        };
    }

    static Object readValue(DataInput in, byte type) throws IOException {
        return switch (type) {
            case 1 -> in.readByte();
            case 3 -> in.readInt();
            case 4 -> in.readLong();
            case 5 -> in.readFloat();
            case 6 -> in.readDouble();
            case 8 -> in.readUTF();
            case 9 -> class_2499.read(in);
            case 10 -> read(in);
            case 11 -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                yield a;
            }
            // The short, byte-array and long-array types (2, 7, 12) are rejected here, though
            // Minecraft's format reads them.
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            out.writeByte(typeOf(entry.getValue()));
            out.writeUTF(entry.getKey());
            writeValue(out, entry.getValue());
        }
        out.writeByte(0);
    }

    public byte[] toBytes() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try {
            write(new java.io.DataOutputStream(bytes));
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static class_2487 fromBytes(byte[] bytes) throws IOException {
        return read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes)));
    }

    public static class_2487 read(DataInput in) throws IOException {
        class_2487 compound = new class_2487();
        // No size or nesting-depth limit applies here, unlike Minecraft's reader, which refuses
        // oversized or too deeply nested data.
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            compound.values.put(key, readValue(in, type));
        }
        return compound;
    }
}
