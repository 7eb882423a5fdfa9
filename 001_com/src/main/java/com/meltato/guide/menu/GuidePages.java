/*
 * Builds guide pages on request and turns a page into a fresh container for the menu. page(key)
 * returns a fixed layout for each key, except the ban-list page, which is rebuilt from
 * SyvaVikBanListConfig on every call. A private Builder places the title icon at slot 4 and an
 * optional Back arrow at slot 18 that links to MAIN. Each line, link or command then takes the
 * next slot in CONTENT_SLOTS order. The result is a GuidePage whose maps tie slots to display
 * stacks, target page names and commands.
 */
package com.meltato.guide.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * The page catalogue. Each feature page shows what the feature is and its commands. A command
 * that needs no argument runs on click, the others are shown only.
 */
public final class GuidePages {
    /**
     * CONTENT_SLOTS (25 slots), TITLE_SLOT and BACK_SLOT together cover slots 0 to 26 with no
     * overlap, so the layout needs SIZE to be at least 27.
     */
    private static final int SIZE = GuideMenu.ROWS * 9;
    private static final int TITLE_SLOT = 4;
    private static final int BACK_SLOT = 18;
    // Content fills the two lower rows first, then the top row around the title.
    private static final int[] CONTENT_SLOTS = {
            9, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 21, 22, 23, 24, 25, 26, 0, 1, 2, 3, 5, 6, 7, 8
    };

    private GuidePages() {
    }

    /**
     * Slots with no entry in the page stay empty. Each stack is copied, so changes made in the
     * container do not reach the page's stacks.
     */
    public static class_1263 createContainer(GuidePage page) {
        class_1277 container = new class_1277(SIZE);
        page.items().forEach((slot, stack) -> container.method_5447(slot, stack.method_7972()));
        return container;
    }

    /**
     * The switch is an expression over every GuidePageKey, so a new key without a case here does
     * not compile.
     */
    public static GuidePage page(GuidePageKey key) {
        return switch (key) {
            // MAIN has no Back arrow. Its five links take content slots 9 to 13.
            case MAIN -> new Builder("MeltaTo Guide", "minecraft:filled_map", false)
                    .link("minecraft:name_tag", "Trainer Hub", GuidePageKey.TRAINER_HUB)
                    .link("minecraft:shield", "Gym League", GuidePageKey.GYM_LEAGUE)
                    .link("minecraft:netherite_sword", "ZA Royale", GuidePageKey.ZA_ROYALE)
                    .link("minecraft:yellow_dye", "Shop Requests", GuidePageKey.SHOP_REQUESTS)
                    .link("minecraft:compass", "Free Roam", GuidePageKey.FREE_ROAM)
                    .build();
            case TRAINER_HUB -> new Builder("Trainer Hub", "minecraft:name_tag", true)
                    .line("Trainer Card: View stats, titles, flares, frames, badges, and future cosmetics.")
                    .command("meltato", "Open Trainer Hub")
                    .line("/hub (MeltaTo client mod): Open Trainer Hub")
                    .build();
            case GYM_LEAGUE -> new Builder("Gym League", "minecraft:shield", true)
                    .line("Open badges, seasons, challenges, leaders, and league tools.")
                    .command("gymgui", "Open Gym League")
                    .line("/gym accept <player>: Accept Gym League Challenge")
                    .build();
            // The line takes slot 9, the link slot 10 and the command slot 11, following
            // CONTENT_SLOTS order.
            case ZA_ROYALE -> new Builder("ZA Royale", "minecraft:netherite_sword", true)
                    .line("Items cannot be used in ZA Royale battles.")
                    .link("minecraft:barrier", "ZA Ban List", GuidePageKey.ZA_BAN_LIST)
                    .command("syvavik help", "List the ZA Royale commands")
                    .build();
            case ZA_BAN_LIST -> banListPage();
            case SHOP_REQUESTS -> new Builder("Shop Requests", "minecraft:yellow_dye", true)
                    .line("Request a shop sharestone or review pending player shop requests.")
                    .line("/requestshop <shop name>: Request a yellow Shop Sharestone named <shop name>")
                    .command("requestshop confirm", "Submit to Staff")
                    .command("requestshop cancel", "Cancel this pending request")
                    .line("/shoprequests (MeltaTo client mod): Shop Requests")
                    .build();
            case FREE_ROAM -> new Builder("Free Roam", "minecraft:compass", true)
                    .command("freeroam", "Set your RCT gym series to free roam.")
                    .build();
        };
    }

    /**
     * Lines come in this order: Pokémon, abilities, moves, items, Tera types, then one line per
     * limited category.
     */
    private static GuidePage banListPage() {
        SyvaVikBanListConfig.BanList banList = SyvaVikBanListConfig.load();
        List<String> lines = new ArrayList<>();
        banList.bannedPokemon().forEach(raw -> lines.add("Banned Pokémon: " + SyvaVikBanListConfig.displayName(raw)));
        banList.bannedAbilities().forEach(raw -> lines.add("Banned ability: " + SyvaVikBanListConfig.displayName(raw)));
        banList.bannedMoves().forEach(raw -> lines.add("Banned move: " + SyvaVikBanListConfig.displayName(raw)));
        banList.bannedItems().forEach(raw -> lines.add("Banned item: " + SyvaVikBanListConfig.displayName(raw)));
        banList.bannedTeraTypes().forEach(raw -> lines.add("Banned Tera type: " + SyvaVikBanListConfig.displayName(raw)));
        for (SyvaVikBanListConfig.LimitedCategory category : banList.limitedCategories()) {
            // A category with allowed 2, one shared name and two Pokémon reads "<id>: up to 2 per
            // party, shared with <name> (<p1>, <p2>)". Each part uses displayName, and empty parts
            // are left out.
            StringBuilder line = new StringBuilder(SyvaVikBanListConfig.displayName(category.id()))
                    .append(": up to ").append(category.allowed()).append(" per party");
            if (!category.sharedWith().isEmpty()) {
                line.append(", shared with ").append(String.join(", ",
                        category.sharedWith().stream().map(SyvaVikBanListConfig::displayName).toList()));
            }
            if (!category.pokemon().isEmpty()) {
                line.append(" (").append(String.join(", ",
                        category.pokemon().stream().map(SyvaVikBanListConfig::displayName).toList())).append(")");
            }
            lines.add(line.toString());
        }
        // An empty config still yields one line, so the page is never blank below the title.
        if (lines.isEmpty()) {
            lines.add("No bans are configured.");
        }

        Builder page = new Builder("ZA Ban List", "minecraft:barrier", true);
        // There are 25 content slots. If every line fits, all are shown. Otherwise 24 are shown
        // and the last slot holds the count of the rest: 30 lines show 24, then "And 6 more".
        int shown = lines.size() <= CONTENT_SLOTS.length ? lines.size() : CONTENT_SLOTS.length - 1;
        lines.subList(0, shown).forEach(page::line);
        if (shown < lines.size()) {
            page.line("And " + (lines.size() - shown) + " more");
        }
        return page.build();
    }

    /**
     * Each line, link or command call takes the next CONTENT_SLOTS entry. A 26th call runs past
     * the array and throws ArrayIndexOutOfBoundsException.
     */
    private static final class Builder {
        private final String title;
        private final Map<Integer, class_1799> items = new LinkedHashMap<>();
        private final Map<Integer, String> links = new HashMap<>();
        private final Map<Integer, String> commands = new HashMap<>();
        /**
         * The index into CONTENT_SLOTS of the next free slot; it only grows.
         */
        private int next;

        Builder(String title, String icon, boolean back) {
            this.title = title;
            // The title stack is display only, with no link or command at slot 4.
            items.put(TITLE_SLOT, item(icon, title));
            if (back) {
                items.put(BACK_SLOT, item("minecraft:arrow", "Back"));
                // Back is stored by page name, the same way as every other link.
                links.put(BACK_SLOT, GuidePageKey.MAIN.name());
            }
        }

        Builder line(String text) {
            items.put(CONTENT_SLOTS[next++], item("minecraft:paper", text));
            return this;
        }

        Builder link(String icon, String text, GuidePageKey target) {
            // The link is recorded before next is advanced, so the link and its item share one
            // slot.
            links.put(CONTENT_SLOTS[next], target.name());
            items.put(CONTENT_SLOTS[next++], item(icon, text));
            return this;
        }

        Builder command(String command, String text) {
            commands.put(CONTENT_SLOTS[next], command);
            // The label shows the command with a slash, for example "/syvavik help: List the ZA
            // Royale commands". The stored command has no slash.
            items.put(CONTENT_SLOTS[next++], item("minecraft:command_block", "/" + command + ": " + text));
            return this;
        }

        GuidePage build() {
            // Map.copyOf returns unmodifiable maps and does not keep the LinkedHashMap's insertion
            // order.
            return new GuidePage(title, Map.copyOf(items), Map.copyOf(links), Map.copyOf(commands));
        }

        private static class_1799 item(String icon, String name) {
            // An icon that is not registered shows as paper.
            class_1799 stack = new class_1799(class_7923.field_41178.method_17966(class_2960.method_60654(icon)).orElse(class_1802.field_8407));
            stack.method_57379(class_9334.field_50239, class_2561.method_43470(name));
            return stack;
        }
    }
}
