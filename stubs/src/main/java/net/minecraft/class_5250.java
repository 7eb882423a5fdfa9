// Stand-in for Minecraft's class_5250 (MutableText): a text with a style and appended siblings.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A translation key is resolved against en_us files read once from the class path, not against the
 * game's selected language.
 */
public class class_5250 implements class_2561 {
    private static Map<String, String> translations;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** append. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(literal). */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** formatted. */
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    /** formatted with several formattings. */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    /** styled. */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    /** fillStyle: the given style wins where it sets something. */
    public class_5250 method_27696(class_2583 styleOverride) {
        style = styleOverride.withParent(style);
        return this;
    }

    /** getSiblings. */
    public List<class_2561> method_10855() {
        return siblings;
    }

    /** getStyle. */
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(literal != null ? literal : translate(key, args));
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        // Returns the plain string; the real toString gives a debug form of the content, siblings
        // and style.
        return getString();
    }

    private static String translate(String key, Object[] args) {
        String pattern = translations().getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int end = i + 1;
            int index = -1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                end++;
            }
            if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                end += 2;
            } else if (pattern.charAt(i + 1) == 's') {
                index = next++;
                end = i + 2;
            } else if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
                continue;
            } else {
                out.append(c);
                continue;
            }
            // A missing argument becomes an empty string here; the real text then shows the whole
            // untranslated pattern instead.
            Object arg = index >= 0 && index < args.length ? args[index] : "";
            out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
            i = end - 1;
        }
        return out.toString();
    }

    /** Reads every assets/<namespace>/lang/en_us.json found on the class path, once. */
    private static synchronized Map<String, String> translations() {
        // Only en_us is read, and only from assets folders on the class path; the real game loads
        // the selected language over en_us from its resource packs.
        if (translations == null) {
            translations = new HashMap<>();
            try {
                Enumeration<URL> roots = class_5250.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) root.openConnection();
                        connection.setUseCaches(false);
                        try (JarFile jar = connection.getJarFile()) {
                            for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                                if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                    load(jar.getInputStream(entry));
                                }
                            }
                        }
                    } else if (root.getProtocol().equals("file")) {
                        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                            for (Path namespace : namespaces) {
                                Path lang = namespace.resolve("lang/en_us.json");
                                if (Files.isRegularFile(lang)) {
                                    load(Files.newInputStream(lang));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                System.err.println("[lang] could not read the lang files: " + e);
            }
        }
        return translations;
    }

    private static void load(InputStream in) throws java.io.IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
        }
    }
}
