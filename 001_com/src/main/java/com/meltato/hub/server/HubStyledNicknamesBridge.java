/*
 * Builds a formatted display name for a player and hands it to the Styled Nicknames mod through
 * reflection. sync reads the stored hub nickname, which counts only when canSetNickname allows it,
 * and the equipped USERNAME_COLOR and USERNAME_STYLE cosmetic ids. It resolves those ids against
 * the unlocked cosmetics, then styledNickname escapes the name and wraps it in a colour tag and
 * then a style tag. When there is neither a nickname nor a style, null is sent in place of a name.
 * Reflection and linkage failures are swallowed, so a missing or changed mod leaves the name
 * untouched.
 */
package com.meltato.hub.server;

import com.meltato.hub.network.TrainerCardPayload;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

final class HubStyledNicknamesBridge {
    private HubStyledNicknamesBridge() {
    }

    // Pushes the hub nickname and username cosmetics into Styled Nicknames via reflection, so the mod stays optional.
    static void sync(class_3222 player) {
        if (player == null || !FabricLoader.getInstance().isModLoaded("styled-nicknames")) {
            return;
        }
        try {
            // The nickname becomes "" when canSetNickname is false, so a stored nickname is
            // ignored until the unlock is held.
            String nickname = TrainerCardUnlocks.canSetNickname(player) ? TrainerCardStore.nickname(player) : "";
            Map<String, String> equipped = TrainerCardStore.equipped(player);
            List<TrainerCardPayload.CosmeticEntry> cosmetics = HubProviderRegistry.collectCosmetics(player);
            // equippedCosmetic yields null for an unequipped id or for a locked entry, so a
            // cosmetic that is equipped but locked adds no styling.
            TrainerCardPayload.CosmeticEntry usernameColor = equippedCosmetic(cosmetics, equipped.get("USERNAME_COLOR"));
            TrainerCardPayload.CosmeticEntry usernameStyle = equippedCosmetic(cosmetics, equipped.get("USERNAME_STYLE"));
            boolean hasHubName = !nickname.isBlank();
            boolean hasStyle = usernameColor != null || usernameStyle != null;
            // With no nickname and only a colour equipped, the account name from
            // method_7334().getName() is styled instead. With neither, styledName stays null.
            String styledName = hasHubName || hasStyle
                    ? styledNickname(hasHubName ? nickname : player.method_7334().getName(), usernameColor, usernameStyle)
                    : null;
            // The class and methods are looked up on every call. A missing class throws
            // ClassNotFoundException, which the catch below absorbs.
            Class<?> holderClass = Class.forName("eu.pb4.stylednicknames.NicknameHolder");
            Method ofMethod = holderClass.getMethod("of", class_3222.class);
            Object holder = ofMethod.invoke(null, player);
            Method setMethod = holderClass.getMethod("styledNicknames$set", String.class, boolean.class);
            // Passes the built string, or null, together with the literal false to
            // styledNicknames$set on the holder returned by of.
            setMethod.invoke(holder, styledName, false);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    private static String styledNickname(
            String rawName,
            TrainerCardPayload.CosmeticEntry usernameColor,
            TrainerCardPayload.CosmeticEntry usernameStyle
    ) {
        // Escaping runs before any tags are added, so angle brackets typed into a nickname stay
        // literal and only the tags built here take effect.
        String text = escapeMiniMessage(rawName);
        if (usernameColor != null) {
            // For color 0x12FF3456 with name Ash, this gives "<c:#FF3456>Ash</c>".
            text = "<c:#" + hexColor(usernameColor.color()) + ">" + text + "</c>";
        }
        if (usernameStyle != null) {
            String style = styleTag(usernameStyle.id());
            if (!style.isBlank()) {
                // The style wraps outside the colour, for example
                // "<bold><c:#FF3456>Ash</c></bold>". A style id with an unrecognised suffix wraps
                // nothing.
                text = "<" + style + ">" + text + "</" + style + ">";
            }
        }
        return text;
    }

    private static String styleTag(String cosmeticId) {
        // The match is on the lower-cased suffix, so "x:username/Bold" gives "bold". A null id
        // becomes "" and falls through to "".
        String id = cosmeticId == null ? "" : cosmeticId.toLowerCase(java.util.Locale.ROOT);
        if (id.endsWith("/bold")) {
            return "bold";
        }
        if (id.endsWith("/italic")) {
            return "italic";
        }
        if (id.endsWith("/underline")) {
            return "underline";
        }
        return "";
    }

    private static TrainerCardPayload.CosmeticEntry equippedCosmetic(
            List<TrainerCardPayload.CosmeticEntry> cosmetics,
            String cosmeticId
    ) {
        if (cosmeticId == null || cosmeticId.isBlank()) {
            return null;
        }
        for (TrainerCardPayload.CosmeticEntry cosmetic : cosmetics) {
            // The id match is exact and case-sensitive. The first unlocked entry with that id
            // wins, and a locked duplicate is skipped.
            if (cosmetic.id().equals(cosmeticId) && cosmetic.unlocked()) {
                return cosmetic;
            }
        }
        return null;
    }

    private static String hexColor(int color) {
        // The mask drops the top byte, and %06X zero-pads to six uppercase digits, so 0xFF gives
        // "0000FF".
        return String.format(java.util.Locale.ROOT, "%06X", color & 0xFFFFFF);
    }

    // Escapes characters that MiniMessage-style formatting would otherwise interpret as tags.
    private static String escapeMiniMessage(String value) {
        // Backslashes are doubled first, so the backslashes added for < and > are not doubled
        // again. For example, "a<b" becomes "a\<b".
        return (value == null ? "" : value)
                .replace("\\", "\\\\")
                .replace("<", "\\<")
                .replace(">", "\\>");
    }
}
