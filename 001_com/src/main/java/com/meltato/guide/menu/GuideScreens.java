package com.meltato.guide.menu;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

/**
 * Opens the guide as a server-side chest menu.
 */
public final class GuideScreens {
    private GuideScreens() {
    }

    public static void open(class_3222 player, GuidePageKey key) {
        // The page is built on each open, so the ban list shows the file as it is now.
        GuidePage page = GuidePages.page(key);
        player.method_17355(new class_747(
                (syncId, inventory, p) -> new GuideMenu(syncId, inventory, page),
                class_2561.method_43470(page.title())
        ));
    }

    /**
     * A target that names no page is ignored.
     */
    public static void open(class_3222 player, String target) {
        for (GuidePageKey key : GuidePageKey.values()) {
            if (key.name().equals(target)) {
                open(player, key);
                return;
            }
        }
    }
}
