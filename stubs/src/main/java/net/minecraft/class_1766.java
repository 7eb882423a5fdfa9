// Stand-in for Minecraft's class_1766 (MiningToolItem): a tool that mines the blocks of one block tag at its speed and
// is the right tool for their drops. The tag is read from data/<namespace>/tags/block/<path>.json in every class path
// root: "values" of block ids or {"id": ..., "required": false} (nested #tags are not followed).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

public class class_1766 extends class_1792 {
    private final class_2960 effectiveBlocks;
    private final float speed;

    public class_1766(class_2960 effectiveBlocks, float speed, class_1793 settings) {
        super(settings);
        this.effectiveBlocks = effectiveBlocks;
        this.speed = speed;
    }

    /** getMiningSpeed: the tool's speed on the blocks of its tag, else 1. */
    public float method_7865(class_1799 stack, class_2680 state) {
        return method_7856(stack, state) ? speed : 1.0F;
    }

    /** isCorrectForDrops: whether the block is in the tool's tag. */
    public boolean method_7856(class_1799 stack, class_2680 state) {
        String block = class_7923.field_41175.method_10221(state.method_26204()).toString();
        String file = "data/" + effectiveBlocks.method_12836() + "/tags/block/" + effectiveBlocks.method_12832() + ".json";
        try {
            for (URL url : Collections.list(class_1766.class.getClassLoader().getResources(file))) {
                try (InputStream in = url.openStream()) {
                    for (JsonElement value : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("values")) {
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.equals(block)) {
                            return true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read block tag " + effectiveBlocks, e);
        }
        return false;
    }
}
