// Stand-in for Minecraft's class_52 (LootTable): the type of loot-table keys, and the drops a table gives, read from
// data/<namespace>/loot_table/<path>.json on the class path.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class class_52 {
    private class_52() {
    }

    /**
     * The stacks the table gives: for each pool, "rolls" times one stack of each minecraft:item entry (a fixed number of
     * rolls only; conditions and functions are not evaluated). No file gives no drops, as the empty table does.
     */
    static List<class_1799> drops(class_5321<class_52> key) {
        class_2960 id = key.method_29177();
        List<class_1799> drops = new ArrayList<>();
        try (InputStream in = class_52.class.getClassLoader()
                .getResourceAsStream("data/" + id.method_12836() + "/loot_table/" + id.method_12832() + ".json")) {
            if (in == null) {
                return drops;
            }
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                JsonObject poolObject = pool.getAsJsonObject();
                int rolls = poolObject.has("rolls") ? poolObject.get("rolls").getAsInt() : 1;
                for (int roll = 0; roll < rolls; roll++) {
                    for (JsonElement entry : poolObject.getAsJsonArray("entries")) {
                        JsonObject entryObject = entry.getAsJsonObject();
                        if (entryObject.get("type").getAsString().equals("minecraft:item")) {
                            class_7923.field_41178.method_17966(class_2960.method_60654(entryObject.get("name").getAsString()))
                                    .ifPresent(item -> drops.add(new class_1799(item)));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read loot table " + id, e);
        }
        return drops;
    }
}
