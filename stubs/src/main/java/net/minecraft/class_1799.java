// Stand-in for Minecraft's class_1799 (ItemStack): an item with a count and data components (the item's defaults
// plus the stack's own changes), with NBT and packet forms.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    /** EMPTY. */
    public static final class_1799 field_8037 = new class_1799(null, 0);
    /** CODEC: the stack's NBT form in Base64, as a string of the given ops. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            // Encodes any stack, the empty one included, as one Base64 string of its NBT form,
            // unlike the game's codec, which writes an object with id, count and components and
            // fails on the empty stack.
            return DataResult.success(ops.createString(Base64.getEncoder().encodeToString(stack.toNbt().toBytes())));
        }

        @Override
        public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).result()
                    .map(text -> {
                        try {
                            return DataResult.success(fromNbt(class_2487.fromBytes(Base64.getDecoder().decode(text))));
                        } catch (RuntimeException | java.io.IOException e) {
                            return DataResult.<class_1799>error(() -> "Bad item stack: " + e);
                        }
                    })
                    .orElseGet(() -> DataResult.error(() -> "Not an item stack: " + input));
        }
    };
    /** OPTIONAL_PACKET_CODEC: the empty stack travels as an empty compound. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56437(
            (buf, stack) -> buf.method_10794(stack.toNbt()), buf -> fromNbt(buf.method_10798()));

    private final class_1792 item;
    private int count;
    /** The stack's own component changes: a value, or REMOVED for a default taken away. */
    private final Map<class_9331<?>, Object> changes = new HashMap<>();
    private static final Object REMOVED = new Object();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** getItem. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isEmpty. */
    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount (0 when empty). */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** setCount. */
    public void method_7939(int newCount) {
        if (this != field_8037) {
            count = newCount;
        }
    }

    /** decrement. */
    public void method_7934(int amount) {
        method_7939(count - amount);
    }

    /** increment. */
    public void method_7933(int amount) {
        method_7939(count + amount);
    }

    /** getMaxCount. */
    public int method_7914() {
        return method_7960() ? 64 : item.maxCount();
    }

    /** isOf. */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** copy. */
    public class_1799 method_7972() {
        return method_46651(method_7947());
    }

    /** copyWithCount. */
    public class_1799 method_46651(int newCount) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, newCount);
        changes.forEach((type, value) -> copy.changes.put(type, value == REMOVED ? REMOVED : copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        return value instanceof class_2561 text ? text.method_27661() : value;
    }

    /** split: takes up to amount off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    /** getName: the custom name, else the item name component, else the item's translated name. */
    public class_2561 method_7964() {
        class_2561 name = method_57825(class_9334.field_49631, method_57824(class_9334.field_50239));
        return name != null ? name.method_27661() : class_2561.method_43471(method_7909().translationKey());
    }

    /** get: the component value, or null. */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) rawGet(type);
    }

    private Object rawGet(class_9331<?> type) {
        Object value = changes.containsKey(type) ? changes.get(type) : item == null ? null : item.components.get(type);
        return value == REMOVED ? null : value;
    }

    /** getOrDefault. */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    /** contains. */
    public boolean method_57826(class_9331<?> type) {
        return method_57824(type) != null;
    }

    /** set: returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        T previous = (T) rawGet(type);
        if (this != field_8037) {
            changes.put(type, value == null ? REMOVED : value);
        }
        return previous;
    }

    /** remove: returns the previous value. */
    public <T> T method_57381(class_9331<? extends T> type) {
        T previous = method_57824(type);
        if (this != field_8037) {
            changes.put(type, REMOVED);
        }
        return previous;
    }

    /** areItemsAndComponentsEqual. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.componentsEqual(b));
    }

    /** areEqual: same item, count and components. */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        return a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    private boolean componentsEqual(class_1799 other) {
        Map<class_9331<?>, Object> all = new HashMap<>(changes);
        all.putAll(other.changes);
        for (class_9331<?> type : all.keySet()) {
            if (!Objects.equals(rawGet(type), other.rawGet(type))) {
                return false;
            }
        }
        return true;
    }

    /** The NBT form {id, count, components}; the empty stack is an empty compound. */
    class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        if (method_7960()) {
            return nbt;
        }
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        class_2487 components = new class_2487();
        changes.forEach((type, value) -> {
            if (value == REMOVED) {
                // A removed default is written as "!<id>" set to true, where the game's component
                // changes write an empty compound under that key.
                components.method_10556("!" + type.id(), true);
            } else {
                components.putValue(type.id(), encode(type, value));
            }
        });
        nbt.method_10566("components", components);
        return nbt;
    }

    @SuppressWarnings("unchecked")
    private static <T> Object encode(class_9331<T> type, Object value) {
        return type.toNbt.apply((T) value);
    }

    /** Reads the NBT form; an unknown item id reads as the empty stack. */
    static class_1799 fromNbt(class_2487 nbt) {
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
        if (item == null || nbt.method_10550("count") <= 0) {
            return field_8037;
        }
        class_1799 stack = new class_1799(item, nbt.method_10550("count"));
        class_2487 components = nbt.method_10562("components");
        for (String key : components.method_10541()) {
            class_9331<?> type = class_9334.byId(key.startsWith("!") ? key.substring(1) : key);
            if (type != null) {
                stack.changes.put(type, key.startsWith("!") ? REMOVED : type.fromNbt.apply(components.getValue(key)));
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
