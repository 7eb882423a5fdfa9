// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, per direction. A payload crosses
// between the sides of the stand-in host by being encoded with it and decoded anew.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");

    private final String name;
    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    /** Throws IllegalArgumentException when the id is registered already. */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.containsKey(id.comp_2242())) {
            throw new IllegalArgumentException("Payload type " + id + " is already registered as " + name);
        }
        codecs.put(id.comp_2242(), codec);
    }

    /** Stand-in: whether the id has a codec in this direction. */
    public boolean isRegistered(class_8710.class_9154<?> id) {
        return codecs.containsKey(id.comp_2242());
    }

    /**
     * Stand-in: what the other side receives for the payload: written into a fresh buffer with the registered
     * codec and read back as a new object. Throws when the id has no codec or the reader leaves bytes unread.
     */
    public class_8710 transfer(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        @SuppressWarnings("unchecked")
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered as " + name);
        }
        class_9129 written = new class_9129();
        codec.encode(written, payload);
        class_9129 received = new class_9129(written.toByteArray());
        class_8710 copy = codec.decode(received);
        if (received.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than its decoder read: "
                    + received.readableBytes() + " bytes left");
        }
        return copy;
    }
}
