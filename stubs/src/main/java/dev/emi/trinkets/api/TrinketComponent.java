// Stand-in for Trinkets' TrinketComponent: the stacks worn in each slot ("group/slot"). A slot exists for every
// tag data/trinkets/tags/item/<group>/<slot>.json on the class path and accepts the item ids the tag lists.
package dev.emi.trinkets.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

import net.minecraft.class_1799;
import net.minecraft.class_7923;

public final class TrinketComponent {
    private static final String TAG_DIR = "data/trinkets/tags/item/";
    private static Map<String, Set<String>> slotTags;
    private final Map<String, class_1799> equipped = new LinkedHashMap<>();

    public boolean isEquipped(Predicate<class_1799> predicate) {
        return equipped.values().stream().anyMatch(stack -> !stack.method_7960() && predicate.test(stack));
    }

    boolean equip(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        for (Map.Entry<String, Set<String>> slot : slotTags().entrySet()) {
            class_1799 present = equipped.getOrDefault(slot.getKey(), class_1799.field_8037);
            if (present.method_7960() && slot.getValue().contains(itemId)) {
                equipped.put(slot.getKey(), stack.method_7972());
                stack.method_7939(0);
                return true;
            }
        }
        return false;
    }

    private static synchronized Map<String, Set<String>> slotTags() {
        if (slotTags == null) {
            Map<String, Set<String>> tags = new LinkedHashMap<>();
            try {
                Set<String> files = new TreeSet<>();
                for (URL root : Collections.list(TrinketComponent.class.getClassLoader().getResources(TAG_DIR))) {
                    files.addAll(tagFiles(root));
                }
                // Each tag file makes a slot here. In Trinkets, slots come from its slot and
                // entity data files, and the tag only limits what a slot accepts.
                for (String file : files) {
                    tags.put(file.substring(0, file.length() - ".json".length()), readTag(TAG_DIR + file));
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read the trinket slot tags", e);
            }
            slotTags = tags;
        }
        return slotTags;
    }

    // The "<group>/<slot>.json" files under one class-path root (a folder or a jar).
    private static List<String> tagFiles(URL root) throws IOException, URISyntaxException {
        List<String> files = new ArrayList<>();
        if (root.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            for (JarEntry entry : Collections.list(connection.getJarFile().entries())) {
                String name = entry.getName();
                if (name.startsWith(TAG_DIR) && name.endsWith(".json") && name.substring(TAG_DIR.length()).split("/").length == 2) {
                    files.add(name.substring(TAG_DIR.length()));
                }
            }
        } else {
            Path dir = Path.of(root.toURI());
            try (Stream<Path> walk = Files.walk(dir, 2)) {
                walk.filter(path -> path.toString().endsWith(".json") && dir.relativize(path).getNameCount() == 2)
                        .forEach(path -> files.add(dir.relativize(path).toString().replace('\\', '/')));
            }
        }
        return files;
    }

    private static Set<String> readTag(String resource) throws IOException {
        Set<String> ids = new HashSet<>();
        // Copies of the same tag on the class path are merged here, and any "replace" flag is
        // ignored. Minecraft lets a tag with replace set to true discard the entries loaded before
        // it.
        for (URL copy : Collections.list(TrinketComponent.class.getClassLoader().getResources(resource))) {
            try (InputStream in = copy.openStream()) {
                for (JsonElement value : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("values")) {
                    String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    // Tag references are dropped here, so an item listed only through a nested tag
                    // is never accepted. Minecraft tags include the items of each tag they
                    // reference.
                    if (!id.startsWith("#")) {
                        ids.add(id);
                    }
                }
            }
        }
        return ids;
    }
}
