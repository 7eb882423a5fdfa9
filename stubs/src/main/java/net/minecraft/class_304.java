// Stand-in for Minecraft's class_304 (KeyBinding): a named key. Presses are counted per client, because every
// client of the stand-in host shares the same binding objects.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private int code;
    private final Map<class_310, Integer> presses = new HashMap<>();

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        ALL.add(this);
    }

    // wasPressed: true once per press of the active client.
    public boolean method_1436() {
        class_310 client = class_310.method_1551();
        int left = presses.getOrDefault(client, 0);
        if (left == 0) {
            return false;
        }
        presses.put(client, left - 1);
        return true;
    }

    /** Host glue: the player binds the key of this translation key to keyCode (the controls screen's part). */
    public static void bind(String translationKey, int keyCode) {
        ALL.stream().filter(binding -> binding.translationKey.equals(translationKey)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no key binding " + translationKey)).code = keyCode;
    }

    static void press(class_310 client, int keyCode) {
        for (class_304 binding : ALL) {
            if (binding.code == keyCode && keyCode != -1) {
                binding.presses.merge(client, 1, Integer::sum);
            }
        }
    }
}
