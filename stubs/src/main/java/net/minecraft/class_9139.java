// Stand-in for Minecraft's class_9139 (PacketCodec): writes a value into a buffer and reads it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** unit: writes nothing and always reads the given value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return method_56437((buf, ignored) -> {
        }, buf -> value);
    }

    /** ofStatic: from an encoder (buffer first) and a decoder. */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }
}
