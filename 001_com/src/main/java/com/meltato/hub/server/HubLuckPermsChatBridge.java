/*
 * Mirrors a player's equipped, unlocked chat cosmetics into LuckPerms user data. sync reads the
 * equipped slot map from TrainerCardStore and matches each id against the cosmetics
 * HubProviderRegistry reports. In one modifyUser edit it removes every node this class owns, then
 * adds fresh ones: a colored MiniMessage title prefix at a fixed priority, marker permissions for
 * flare, chat color, chat style and their combination, and false values for the nickname
 * permissions. The permission builders and sanitizers turn free-form cosmetic ids into permission
 * names that the clear step can recognize by prefix.
 */
package com.meltato.hub.server;

import com.meltato.hub.network.TrainerCardPayload;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.node.types.PrefixNode;
import net.minecraft.class_3222;

final class HubLuckPermsChatBridge {
    /**
     * Granted true only while a title prefix is set, so other code can test whether a title is
     * shown.
     */
    static final String TITLE_ACTIVE_PERMISSION = "meltato.hub.chat_title.active";
    private static final String FLARE_PERMISSION_PREFIX = "meltato.hub.chat_flare.";
    private static final String CHAT_COLOR_PERMISSION_PREFIX = "meltato.hub.chat_color.";
    private static final String CHAT_STYLE_PERMISSION_PREFIX = "meltato.hub.chat_style.";
    private static final String CHAT_COMBO_PERMISSION_PREFIX = "meltato.hub.chat_combo.";
    private static final String USERNAME_COLOR_PERMISSION_PREFIX = "meltato.hub.username_color.";
    private static final String USERNAME_STYLE_PERMISSION_PREFIX = "meltato.hub.username_style.";
    private static final String STYLED_NICKNAMES_USE_PERMISSION = "stylednicknames.use";
    private static final String STYLED_NICKNAMES_FORMAT_PERMISSION_PREFIX = "stylednicknames.format.";
    private static final String STYLED_NICKNAMES_FORMAT_WILDCARD_PERMISSION = "stylednicknames.format.*";
    private static final String STYLED_NICKNAMES_IGNORE_LIMIT_PERMISSION = "stylednicknames.ignore_limit";
    private static final String MELIUS_NICK_SELF_PERMISSION = "meliuscommands.nicksetself";
    /**
     * Title prefixes are recognised by this priority alone when clearing, so any other prefix a
     * user holds at exactly 50,000 is removed on every sync too.
     */
    private static final int TITLE_PREFIX_PRIORITY = 50_000;

    private HubLuckPermsChatBridge() {
    }

    /**
     * Does nothing when LuckPerms isn't loaded. Because all owned nodes are cleared before
     * re-adding, calling it again with nothing changed yields the same node set.
     */
    static void sync(class_3222 player) {
        if (player == null || !FabricLoader.getInstance().isModLoaded("luckperms")) {
            return;
        }

        try {
            Map<String, String> equipped = TrainerCardStore.equipped(player);
            List<TrainerCardPayload.CosmeticEntry> cosmetics = HubProviderRegistry.collectCosmetics(player);
            // A slot counts only if its id is present and the matching cosmetic is unlocked; a
            // locked or unknown id gives null, so that slot's nodes are cleared and not re-added.
            TrainerCardPayload.CosmeticEntry title = equippedCosmetic(cosmetics, equipped.get("CHAT_TITLE"));
            TrainerCardPayload.CosmeticEntry flare = equippedCosmetic(cosmetics, equipped.get("CHAT_FLARE"));
            TrainerCardPayload.CosmeticEntry chatColor = equippedCosmetic(cosmetics, equipped.get("CHAT_COLOR"));
            TrainerCardPayload.CosmeticEntry chatStyle = equippedCosmetic(cosmetics, equipped.get("CHAT_STYLE"));
            equippedCosmetic(cosmetics, equipped.get("USERNAME_COLOR"));
            equippedCosmetic(cosmetics, equipped.get("USERNAME_STYLE"));
            String titleText = title == null ? null : titlePrefix(player, title);

            LuckPermsProvider.get().getUserManager().modifyUser(player.method_5667(), user -> {
                // Clearing before adding drops the old cosmetic's node, e.g. a red chat color
                // permission is gone once blue is equipped.
                user.data().clear(NodeType.PREFIX.predicate(node -> node.getPriority() == TITLE_PREFIX_PRIORITY));
                user.data().clear(NodeType.PERMISSION.predicate(node -> TITLE_ACTIVE_PERMISSION.equals(node.getPermission())
                        || node.getPermission().startsWith(FLARE_PERMISSION_PREFIX)
                        || node.getPermission().startsWith(CHAT_COLOR_PERMISSION_PREFIX)
                        || node.getPermission().startsWith(CHAT_STYLE_PERMISSION_PREFIX)
                        || node.getPermission().startsWith(CHAT_COMBO_PERMISSION_PREFIX)
                        || node.getPermission().startsWith(USERNAME_COLOR_PERMISSION_PREFIX)
                        || node.getPermission().startsWith(USERNAME_STYLE_PERMISSION_PREFIX)
                        || isNicknameBypassPermission(node.getPermission())));
                // The four nickname permissions are written back as false after the clear above
                // removed any earlier true or false copies.
                user.data().add(PermissionNode.builder(STYLED_NICKNAMES_USE_PERMISSION).value(false).build());
                user.data().add(PermissionNode.builder(STYLED_NICKNAMES_FORMAT_WILDCARD_PERMISSION).value(false).build());
                user.data().add(PermissionNode.builder(STYLED_NICKNAMES_IGNORE_LIMIT_PERMISSION).value(false).build());
                user.data().add(PermissionNode.builder(MELIUS_NICK_SELF_PERMISSION).value(false).build());
                if (title != null) {
                    user.data().add(PrefixNode.builder(titleText, TITLE_PREFIX_PRIORITY).build());
                    user.data().add(PermissionNode.builder(TITLE_ACTIVE_PERMISSION).value(true).build());
                }
                if (flare != null) {
                    user.data().add(PermissionNode.builder(flarePermission(flare.id())).value(true).build());
                }
                if (chatColor != null) {
                    user.data().add(PermissionNode.builder(permission(CHAT_COLOR_PERMISSION_PREFIX, chatColor.id())).value(true).build());
                }
                if (chatStyle != null) {
                    user.data().add(PermissionNode.builder(permission(CHAT_STYLE_PERMISSION_PREFIX, chatStyle.id())).value(true).build());
                }
                // The combo node needs both color and style, and it is built from cosmeticKey
                // rather than the full sanitized id.
                if (chatColor != null && chatStyle != null) {
                    user.data().add(PermissionNode.builder(chatComboPermission(chatColor.id(), chatStyle.id())).value(true).build());
                }
            });
        } catch (Throwable ignored) {
            // Sync failures are ignored.
        }
    }

    /**
     * Uses the same prefix the clear step in sync matches, so any name built here is removed on
     * the next sync.
     */
    static String flarePermission(String cosmeticId) {
        return permission(FLARE_PERMISSION_PREFIX, cosmeticId);
    }

    /**
     * Covers every stylednicknames.format child as well as the wildcard, so all of them are
     * cleared before the false nodes are re-added.
     */
    private static boolean isNicknameBypassPermission(String permission) {
        return STYLED_NICKNAMES_USE_PERMISSION.equals(permission)
                || permission.startsWith(STYLED_NICKNAMES_FORMAT_PERMISSION_PREFIX)
                || STYLED_NICKNAMES_IGNORE_LIMIT_PERMISSION.equals(permission)
                || MELIUS_NICK_SELF_PERMISSION.equals(permission);
    }

    /**
     * The whole id is sanitized, namespace included: "ns:chat_color/Red" becomes
     * meltato.hub.chat_color.ns_chat_color_red.
     */
    private static String permission(String prefix, String cosmeticId) {
        return prefix + sanitizePermissionPart(cosmeticId);
    }

    private static String chatComboPermission(String colorId, String styleId) {
        return CHAT_COMBO_PERMISSION_PREFIX + cosmeticKey(colorId) + "." + cosmeticKey(styleId);
    }

    /**
     * Only the part after the last slash is used, so "ns:chat_color/Red Glow" with
     * "ns:chat_style/bold" gives meltato.hub.chat_combo.red_glow.bold. Ids sharing that last
     * part map to the same key.
     */
    private static String cosmeticKey(String cosmeticId) {
        if (cosmeticId == null || cosmeticId.isBlank()) {
            return "unknown";
        }
        // An id ending in a slash leaves an empty tail, which sanitizePermissionPart turns into
        // unknown.
        int slash = cosmeticId.lastIndexOf('/');
        return sanitizePermissionPart(slash >= 0 ? cosmeticId.substring(slash + 1) : cosmeticId);
    }

    /**
     * Ids are compared exactly, with no trimming or case folding; the first unlocked match wins.
     */
    private static TrainerCardPayload.CosmeticEntry equippedCosmetic(List<TrainerCardPayload.CosmeticEntry> cosmetics, String cosmeticId) {
        if (cosmeticId == null || cosmeticId.isBlank()) {
            return null;
        }
        for (TrainerCardPayload.CosmeticEntry cosmetic : cosmetics) {
            if (cosmetic.id().equals(cosmeticId) && cosmetic.unlocked()) {
                return cosmetic;
            }
        }
        return null;
    }

    private static String titlePrefix(class_3222 player, TrainerCardPayload.CosmeticEntry title) {
        // Color 0xE7C96A with the name Champion gives <c:#E7C96A>Champion</c>; escaping makes tags
        // inside a display name print literally instead of styling the prefix.
        return "<c:#" + hexColor(title.color()) + ">" + escapeMiniMessage(titleDisplayName(player, title)) + "</c>";
    }

    private static String titleDisplayName(class_3222 player, TrainerCardPayload.CosmeticEntry title) {
        // The rank title shows the live rank stat: a value of " 12 " gives Rank 12, and no
        // non-blank rank stat gives just Rank.
        if (title != null && "syvavik:chat_title/za_rank".equals(title.id())) {
            for (TrainerCardPayload.StatEntry stat : HubProviderRegistry.collectStats(player)) {
                if ("syvavik:stat/rank".equals(stat.id()) && stat.value() != null && !stat.value().isBlank()) {
                    return "Rank " + stat.value().trim();
                }
            }
            return "Rank";
        }
        return title == null ? "" : title.displayName();
    }

    private static String hexColor(int color) {
        // The mask drops the alpha byte so the result is always six digits, e.g. 0xFFE7C96A
        // becomes E7C96A.
        return String.format(Locale.ROOT, "%06X", color & 0xFFFFFF);
    }

    private static String sanitizePermissionPart(String value) {
        // Each run of characters outside a-z and 0-9 becomes one underscore and edge underscores
        // are stripped: "Red Glow!" becomes red_glow, and an id with no letters or digits becomes
        // unknown.
        String safe = value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        safe = safe.replaceAll("^_+", "").replaceAll("_+$", "");
        return safe.isBlank() ? "unknown" : safe;
    }

    private static String escapeMiniMessage(String value) {
        // Backslashes are doubled first; doing it after the bracket replacements would also double
        // the escapes just added.
        return (value == null ? "" : value)
                .replace("\\", "\\\\")
                .replace("<", "\\<")
                .replace(">", "\\>");
    }
}
