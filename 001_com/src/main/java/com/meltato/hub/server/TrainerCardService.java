/*
 * Handles trainer-card actions sent by a client and answers each one with a TrainerCardPayload
 * snapshot. handle maps the action string to a handler. Each handler validates input against the
 * cosmetics or stats that HubProviderRegistry collects, writes the change to TrainerCardStore,
 * calls refreshRuntimeCosmetics so chat, nickname and nametag mods pick it up, and then sends a
 * snapshot with a status message. A self snapshot carries the full catalog. A public snapshot is
 * limited to the other player's unlocked, equipped cosmetics and visible stats, and it requires
 * the same world and interaction range. forceUnlock grants a cosmetic directly by id, matched
 * case-insensitively, with no price or condition.
 */
package com.meltato.hub.server;

import com.meltato.hub.network.TrainerCardActionPayload;
import com.meltato.hub.network.TrainerCardPayload;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

public final class TrainerCardService {
    /**
     * selectedBadgeIds splits on the regex "\\|", which must stay in step with this separator.
     */
    private static final String BADGE_SEPARATOR = "|";

    private TrainerCardService() {
    }

    public static void handle(class_3222 player, TrainerCardActionPayload payload) {
        // A null payload becomes "", which reaches the default branch, so no payload field is read
        // when the payload is null.
        String action = payload == null ? "" : payload.action();
        switch (action) {
            case "equip" -> equip(player, payload.slot(), payload.cosmeticId());
            case "clear" -> clear(player, payload.slot());
            case "buy_cosmetic" -> buyCosmetic(player, payload.cosmeticId());
            case "set_public_stat" -> setPublicStat(player, payload.statId(), payload.enabled());
            // The nickname text travels in the cosmeticId field.
            case "set_nickname" -> setNickname(player, payload.cosmeticId());
            case "request_view" -> sendPublicSnapshot(player, payload.targetId(), "", false);
            case "request_self",
                    "request" -> sendSelfSnapshot(player, "", false);
            // An unknown action is treated as a plain request for the player's own card.
            default -> sendSelfSnapshot(player, "", false);
        }
    }

    public static void openSelf(class_3222 player) {
        sendSelfSnapshot(player, "", false);
    }

    public static ForceUnlockResult forceUnlock(class_3222 target, String cosmeticId) {
        if (target == null) {
            return new ForceUnlockResult(false, "", "", false, "That player is unavailable.");
        }
        // Trimming and lower-casing let " Meltato_Hub:Nickname/Custom " match the id
        // "meltato_hub:nickname/custom".
        String normalizedId = normalizeCosmeticId(cosmeticId);
        if (normalizedId.isBlank()) {
            return new ForceUnlockResult(false, "", "", false, "Choose a cosmetic ID to unlock.");
        }

        for (TrainerCardPayload.CosmeticEntry cosmetic : HubProviderRegistry.collectCosmeticsForUnlock(target)) {
            if (!normalizeCosmeticId(cosmetic.id()).equals(normalizedId)) {
                continue;
            }
            // added is true only if the manual unlock key was not already stored.
            boolean added = TrainerCardStore.addUnlockIfMissing(target, TrainerCardUnlocks.manualUnlockKey(cosmetic.id()));
            if ("meltato_hub:nickname/custom".equals(cosmetic.id())) {
                // The custom nickname also gets the "nickname:custom" key. Combining with |= makes
                // newlyUnlocked true if either key was new.
                added |= TrainerCardStore.addUnlockIfMissing(target, "nickname:custom");
            }
            // Cosmetics are refreshed even when nothing new was added.
            refreshRuntimeCosmetics(target);
            return new ForceUnlockResult(true, cosmetic.id(), cosmetic.displayName(), added, "");
        }

        // An unknown id is echoed back in its normalized form.
        return new ForceUnlockResult(false, normalizedId, "", false, "Unknown cosmetic: " + normalizedId);
    }

    public static List<String> forceUnlockCosmeticIds(class_3222 target) {
        if (target == null) {
            return List.of();
        }
        // Blank ids and duplicates are dropped, and the rest are sorted case-insensitively, so
        // "b", "A", "a" gives ["A", "a", "b"], with ties keeping their order.
        return HubProviderRegistry.collectCosmeticsForUnlock(target).stream()
                .map(TrainerCardPayload.CosmeticEntry::id)
                .filter(id -> id != null && !id.isBlank())
                .distinct()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .toList();
    }

    private static void equip(class_3222 player, String slot, String cosmeticId) {
        List<TrainerCardPayload.CosmeticEntry> cosmetics = HubProviderRegistry.collectCosmetics(player);
        if (slot == null || slot.isBlank()) {
            sendSelfSnapshot(player, "Select a cosmetic slot first.", true);
            return;
        }
        // A blank cosmetic id acts as a clear of the slot.
        if (cosmeticId == null || cosmeticId.isBlank()) {
            clear(player, slot);
            return;
        }
        if ("TRAINER_CARD_BADGE".equals(slot)) {
            toggleBadge(player, cosmetics, cosmeticId);
            return;
        }
        for (TrainerCardPayload.CosmeticEntry cosmetic : cosmetics) {
            // The id must match exactly, the cosmetic must list this slot, and it must be
            // unlocked. Otherwise the loop falls through to the locked-or-unavailable error.
            if (cosmetic.id().equals(cosmeticId)
                    && cosmetic.slots().contains(slot)
                    && cosmetic.unlocked()) {
                TrainerCardStore.setEquipped(player, slot, cosmeticId);
                refreshRuntimeCosmetics(player);
                sendSelfSnapshot(player, "Equipped " + cosmetic.displayName() + ".", false);
                return;
            }
        }
        sendSelfSnapshot(player, "That cosmetic is locked or unavailable.", true);
    }

    private static void buyCosmetic(class_3222 player, String cosmeticId) {
        if (cosmeticId == null || cosmeticId.isBlank()) {
            sendSelfSnapshot(player, "Select a cosmetic first.", true);
            return;
        }
        for (TrainerCardPayload.CosmeticEntry cosmetic : HubProviderRegistry.collectCosmetics(player)) {
            if (!cosmetic.id().equals(cosmeticId)) {
                continue;
            }
            // TrainerCardUnlocks.purchase decides the outcome. Its message is shown, flagged as an
            // error when the purchase did not succeed.
            TrainerCardUnlocks.PurchaseResult result = TrainerCardUnlocks.purchase(player, cosmetic);
            sendSelfSnapshot(player, result.message(), !result.success());
            return;
        }
        sendSelfSnapshot(player, "That cosmetic is unavailable.", true);
    }

    // Badges are multi-select: the slot stores a separator-joined list that is toggled per badge.
    private static void toggleBadge(
            class_3222 player,
            List<TrainerCardPayload.CosmeticEntry> cosmetics,
            String cosmeticId
    ) {
        // A single pass collects every unlocked badge id and also finds the requested badge among
        // them.
        TrainerCardPayload.CosmeticEntry selected = null;
        Set<String> unlockedBadgeIds = new HashSet<>();
        for (TrainerCardPayload.CosmeticEntry cosmetic : cosmetics) {
            if (cosmetic.slots().contains("TRAINER_CARD_BADGE") && cosmetic.unlocked()) {
                unlockedBadgeIds.add(cosmetic.id());
                if (cosmetic.id().equals(cosmeticId)) {
                    selected = cosmetic;
                }
            }
        }
        if (selected == null) {
            sendSelfSnapshot(player, "That badge is locked or unavailable.", true);
            return;
        }

        List<String> badgeIds = new ArrayList<>(selectedBadgeIds(TrainerCardStore.equipped(player).get("TRAINER_CARD_BADGE")));
        // Stored badges that are no longer unlocked are dropped here, so they disappear the next
        // time any badge is toggled.
        badgeIds.removeIf(id -> !unlockedBadgeIds.contains(id));
        // With "a|b" stored, toggling b leaves "a" and reports Removed. Toggling c then gives
        // "a|c" and reports Added.
        boolean removed = badgeIds.remove(cosmeticId);
        if (!removed) {
            badgeIds.add(cosmeticId);
        }
        // Removing the last badge joins to "", which is the same value a clear stores.
        TrainerCardStore.setEquipped(player, "TRAINER_CARD_BADGE", String.join(BADGE_SEPARATOR, badgeIds));
        refreshRuntimeCosmetics(player);
        sendSelfSnapshot(player, (removed ? "Removed " : "Added ") + selected.displayName() + ".", false);
    }

    private static void clear(class_3222 player, String slot) {
        if (slot == null || slot.isBlank()) {
            sendSelfSnapshot(player, "Select a cosmetic slot first.", true);
            return;
        }
        // A clear stores "" rather than deleting the slot key.
        TrainerCardStore.setEquipped(player, slot, "");
        refreshRuntimeCosmetics(player);
        sendSelfSnapshot(player, "Cleared " + displaySlot(slot) + ".", false);
    }

    private static void setPublicStat(class_3222 player, String statId, boolean visible) {
        if (statId == null || statId.isBlank()) {
            sendSelfSnapshot(player, "Select a public stat first.", true);
            return;
        }
        List<TrainerCardPayload.StatEntry> stats = HubProviderRegistry.collectStats(player);
        // Only stat ids returned by collectStats may have their visibility changed.
        boolean known = stats.stream().anyMatch(stat -> stat.id().equals(statId));
        if (!known) {
            sendSelfSnapshot(player, "That public stat is not available.", true);
            return;
        }
        TrainerCardStore.setPublicStatVisible(player, statId, visible);
        sendSelfSnapshot(player, (visible ? "Showing " : "Hiding ") + labelFor(stats, statId) + ".", false);
    }

    private static void setNickname(class_3222 player, String nickname) {
        // Clearing is allowed without the unlock. Blank here also covers a value made only of
        // spaces and line breaks.
        if (!nicknameIsBlank(nickname) && !TrainerCardUnlocks.canSetNickname(player)) {
            sendSelfSnapshot(player, "Unlock Custom Nickname before setting a nickname.", true);
            return;
        }
        TrainerCardStore.setNickname(player, nickname);
        refreshRuntimeCosmetics(player);
        // The message is chosen from the value read back from the store, not from the raw input.
        String saved = TrainerCardStore.nickname(player);
        sendSelfSnapshot(player, saved.isBlank() ? "Cleared nickname." : "Nickname updated.", false);
    }

    private static void sendSelfSnapshot(class_3222 player, String statusMessage, boolean statusIsError) {
        // Clients that cannot receive the trainer-card payload type get no reply.
        if (!ServerPlayNetworking.canSend(player, TrainerCardPayload.TYPE)) {
            return;
        }
        List<TrainerCardPayload.CosmeticEntry> cosmetics = HubProviderRegistry.collectCosmetics(player);
        List<TrainerCardPayload.StatEntry> stats = HubProviderRegistry.collectStats(player);
        Map<String, String> equipped = visibleEquipped(player);
        Map<String, Boolean> publicStats = TrainerCardStore.publicStatVisibility(player, stats);
        // The true flag and the "catalog" mode mark the owner's own view. sendPublicSnapshot sends
        // false and "public" instead.
        ServerPlayNetworking.send(player, new TrainerCardPayload(
                player.method_5667(),
                player.method_7334().getName(),
                true,
                "catalog",
                statusMessage,
                statusIsError,
                cosmetics,
                stats,
                equipped,
                publicStats
        ));
    }

    // Sends another player's card, limited to unlocked equipped cosmetics and stats they made public.
    private static void sendPublicSnapshot(class_3222 viewer, UUID targetId, String statusMessage, boolean statusIsError) {
        if (!ServerPlayNetworking.canSend(viewer, TrainerCardPayload.TYPE)) {
            return;
        }
        // The target is looked up by UUID on the viewer's server (field_13995). A null id is
        // treated like an offline player.
        class_3222 target = targetId == null ? null : viewer.field_13995.method_3760().method_14602(targetId);
        if (target == null) {
            sendPublicError(viewer, targetId, "Trainer", "That trainer is no longer online.");
            return;
        }
        // Players in different worlds or out of range get an error payload rather than the card.
        if (!canViewPublicCard(viewer, target)) {
            sendPublicError(viewer, target.method_5667(), target.method_7334().getName(), "That trainer is no longer in interaction range.");
            return;
        }

        List<TrainerCardPayload.CosmeticEntry> allCosmetics = HubProviderRegistry.collectCosmetics(target);
        Map<String, String> equipped = visibleEquipped(target);
        Set<String> equippedIds = equippedCosmeticIds(equipped);
        // Only cosmetics that are both equipped and unlocked are exposed. Everything else in the
        // target's catalog stays hidden.
        List<TrainerCardPayload.CosmeticEntry> publicCosmetics = allCosmetics.stream()
                .filter(cosmetic -> equippedIds.contains(cosmetic.id()) && cosmetic.unlocked())
                .toList();
        Set<String> publicCosmeticIds = new HashSet<>();
        for (TrainerCardPayload.CosmeticEntry cosmetic : publicCosmetics) {
            publicCosmeticIds.add(cosmetic.id());
        }
        Map<String, String> publicEquipped = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : equipped.entrySet()) {
            // The badge list is filtered id by id, and the slot is omitted entirely when no public
            // badge remains.
            if ("TRAINER_CARD_BADGE".equals(entry.getKey())) {
                List<String> badgeIds = selectedBadgeIds(entry.getValue()).stream()
                        .filter(publicCosmeticIds::contains)
                        .toList();
                if (!badgeIds.isEmpty()) {
                    publicEquipped.put(entry.getKey(), String.join(BADGE_SEPARATOR, badgeIds));
                }
                continue;
            }
            // A non-badge slot is shared only if its value is one of the public cosmetic ids.
            if (publicCosmeticIds.contains(entry.getValue())) {
                publicEquipped.put(entry.getKey(), entry.getValue());
            }
        }
        // Hidden stats are removed before visibility is computed, so the viewer receives only
        // entries for shown stats.
        List<TrainerCardPayload.StatEntry> publicStats = HubProviderRegistry.collectStats(target).stream()
                .filter(stat -> TrainerCardStore.isPublicStatVisible(target, stat.id()))
                .toList();
        Map<String, Boolean> statVisibility = TrainerCardStore.publicStatVisibility(target, publicStats);
        ServerPlayNetworking.send(viewer, new TrainerCardPayload(
                target.method_5667(),
                target.method_7334().getName(),
                false,
                "public",
                statusMessage,
                statusIsError,
                publicCosmetics,
                publicStats,
                publicEquipped,
                statVisibility
        ));
    }

    private static void sendPublicError(class_3222 viewer, UUID targetId, String targetName, String message) {
        // A null target id is replaced with EMPTY_TARGET. Empty lists and maps make the card show
        // only the error.
        ServerPlayNetworking.send(viewer, new TrainerCardPayload(
                targetId == null ? TrainerCardActionPayload.EMPTY_TARGET : targetId,
                targetName,
                false,
                "public",
                message,
                true,
                List.of(),
                List.of(),
                Map.of(),
                Map.of()
        ));
    }

    public static boolean canViewPublicCard(class_3222 viewer, class_3222 target) {
        if (viewer == null || target == null) {
            return false;
        }
        // Worlds are compared by reference, so players in different dimensions can never view each
        // other's cards.
        if (target.method_37908() != viewer.method_37908()) {
            return false;
        }
        // The range is Cobblemon's PvP battle distance, or 32 if reading the config throws.
        return PlayerExtensionsKt.canInteractWith(viewer, target, interactionDistance());
    }

    private static float interactionDistance() {
        try {
            return Cobblemon.INSTANCE.getConfig().getBattlePvPMaxDistance();
        } catch (Exception ignored) {
            return 32.0F;
        }
    }

    private static Set<String> equippedCosmeticIds(Map<String, String> equipped) {
        Set<String> ids = new HashSet<>();
        if (equipped == null) {
            return ids;
        }
        for (Map.Entry<String, String> entry : equipped.entrySet()) {
            if ("TRAINER_CARD_BADGE".equals(entry.getKey())) {
                // The badge slot contributes each id in its list rather than the joined string.
                ids.addAll(selectedBadgeIds(entry.getValue()));
                continue;
            }
            if (entry.getValue() != null && !entry.getValue().isBlank()) {
                ids.add(entry.getValue());
            }
        }
        return ids;
    }

    private static Map<String, String> visibleEquipped(class_3222 player) {
        Map<String, String> equipped = TrainerCardStore.equipped(player);
        if (!TrainerCardUnlocks.canSetNickname(player)) {
            // Without the nickname unlock, the NICKNAME entry is removed before equipped data is
            // sent or filtered.
            equipped.remove("NICKNAME");
        }
        return equipped;
    }

    private static boolean nicknameIsBlank(String nickname) {
        // Line breaks count as spaces, so "\n\r " is blank.
        return nickname == null || nickname.replace('\n', ' ').replace('\r', ' ').trim().isBlank();
    }

    private static List<String> selectedBadgeIds(String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        List<String> ids = new ArrayList<>();
        // Parts are trimmed, and blanks and repeats are dropped in first-seen order, so " a |
        // |a|b" gives [a, b].
        for (String part : raw.split("\\|")) {
            String id = part.trim();
            if (!id.isBlank() && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static String labelFor(List<TrainerCardPayload.StatEntry> stats, String statId) {
        return stats.stream()
                .filter(stat -> stat.id().equals(statId))
                .map(TrainerCardPayload.StatEntry::label)
                .findFirst()
                .orElse("stat");
    }

    private static String displaySlot(String slot) {
        if (slot == null || slot.isBlank()) {
            return "slot";
        }
        // "USERNAME_COLOR" becomes "Username Color". A slot made only of underscores produces no
        // words, so it is returned unchanged.
        String[] parts = slot.toLowerCase(java.util.Locale.ROOT).replace('_', ' ').split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.isEmpty() ? slot : builder.toString();
    }

    private static String normalizeCosmeticId(String cosmeticId) {
        return cosmeticId == null ? "" : cosmeticId.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Order is LuckPerms chat, then Styled Nicknames, then the SyvaVik nametag. Each step is
     * optional, skipped for a null player, and swallows its own failures.
     */
    public static void refreshRuntimeCosmetics(class_3222 player) {
        syncLuckPermsChat(player);
        HubStyledNicknamesBridge.sync(player);
        // The nametag step runs only when the syvavik mod is loaded. Its manager is reached
        // through a static INSTANCE field.
        if (player == null || !FabricLoader.getInstance().isModLoaded("syvavik")) {
            return;
        }
        try {
            Class<?> managerClass = Class.forName("com.syvavik.duel.SyvaVikNametagManager");
            Object instance = managerClass.getField("INSTANCE").get(null);
            managerClass.getMethod("applyRecordNametag", class_3222.class).invoke(instance, player);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static void syncLuckPermsChat(class_3222 player) {
        if (player == null || !FabricLoader.getInstance().isModLoaded("luckperms")) {
            return;
        }
        try {
            // The bridge is loaded by name only after luckperms is confirmed present. Its sync
            // method is found with getDeclaredMethod and made accessible, so it need not be
            // public.
            Class<?> bridgeClass = Class.forName("com.meltato.hub.server.HubLuckPermsChatBridge");
            Method syncMethod = bridgeClass.getDeclaredMethod("sync", class_3222.class);
            syncMethod.setAccessible(true);
            syncMethod.invoke(null, player);
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
    }

    /**
     * cosmeticId holds the resolved catalog id on success, or the normalized input when the
     * cosmetic is unknown. newlyUnlocked reports whether any unlock key was actually stored.
     * message is "" on success.
     */
    public record ForceUnlockResult(
            boolean success,
            String cosmeticId,
            String displayName,
            boolean newlyUnlocked,
            String message
    ) {
    }
}
