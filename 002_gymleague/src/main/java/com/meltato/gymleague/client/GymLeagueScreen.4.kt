package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

class GymLeagueScreen : class_437(class_2561.method_43470("Gym League")) {
    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false)
    }

    private var snapshot: GuiSnapshot

    private var selectedSeasonId = 0
    private var scrollOffset = 0
    private var promptScrollOffset = 0
    private var promptMaxScroll = 0
    private var badgeSortDropdownOpen = false
    private var adminPrompt: AdminPrompt? = null
    private val buttons = mutableListOf<ActionButton>()

    private var primaryBox: class_342? = null
    private var secondaryBox: class_342? = null
    private var tertiaryBox: class_342? = null
    private var typeSearchBox: class_342? = null
    private var passwordBox: class_342? = null
    private var typeScrollOffset = 0
    private var typeMaxScroll = 0
    private var typeListRect: Rect? = null

    private fun drawLeaderboardBadgeHeader(graphics: class_332, table: Rect) {
        val label = "Badges"
        val contentWidth = 18 + 1 + field_22793.method_1727(label)
        // Centers the icon (18), gap (1) and label as one block in the 44px badge column. If the
        // block is wider than 44, the start moves left of the column; a 30px label gives (44 - 49)
        // / 2 = -2.
        val startX = leaderboardBadgesX(table) + (44 - contentWidth) / 2
        val stack = class_1802.field_8397.method_7854()
        drawItemIcon(graphics, stack, startX, table.y + 3)
        // 19 = icon width 18 + 1px gap, matching contentWidth.
        graphics.method_51433(field_22793, label, startX + 19, table.y + 7, TEXT_SECONDARY, false)
    }

    private fun renderLeaderboardRow(graphics: class_332, table: Rect, index: Int, entry: OpenGymLeagueGuiPayload.LeaderboardEntry, y: Int, mouseX: Int, mouseY: Int) {
        val rowRect = Rect(table.x, y, table.w, 24)
        val hover = contains(rowRect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(table.x, y, table.x + table.w, y + 24, if (hover) CARD_HOVER else if (index % 2 == 0) ROW_A else ROW_B)
        // The first row is the top rank, so it gets a gold stripe and gold rank text. Ranks are
        // shown 1-based.
        graphics.method_25294(table.x, y, table.x + 3, y + 24, if (index == 0) GOLD else alpha(MUTED_BLUE, 0x90))
        drawTrimmed(graphics, "#${index + 1}", table.x + 8, y + 6, 24, if (index == 0) GOLD else TEXT_SECONDARY)
        val roleAccent = roleAccent(entry.role)
        // The name never gets less than 40px, even when the role column crowds it.
        drawTrimmed(graphics, entry.name, table.x + 34, y + 6, (leaderboardRoleX(table) - table.x - 42).coerceAtLeast(40), TEXT_PRIMARY)
        drawTrimmed(graphics, entry.role, leaderboardRoleX(table), y + 6, (leaderboardBadgesX(table) - leaderboardRoleX(table) - 8).coerceAtLeast(42), roleAccent)
        drawCenteredTrimmed(graphics, entry.badges.toString(), leaderboardBadgesX(table), y + 6, 44, TEXT_SECONDARY)
        // The Elite Four column is anchored 42px from the table's right edge, independent of the
        // other columns.
        drawTrimmed(graphics, "${entry.eliteFourDefeated}/${snapshot.eliteFourTotal}", table.x + table.w - 42, y + 6, 38, TEXT_SECONDARY)
    }

    private fun renderArena(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val list = layout.list
        var y = list.y
        // Every return path pairs this with method_44380 before finishList.
        graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)

        y = renderArenaPositionButtons(graphics, list, y, mouseX, mouseY)
        y = renderArenaPreviewRow(graphics, list, y, mouseX, mouseY)

        // Both positions are required. Perfect also needs a non-empty preview stack.
        val necessaryReady = snapshot.arenaLeaderPosition != null && snapshot.arenaChallengerPosition != null
        val perfect = necessaryReady && !snapshot.arenaPreviewStack.method_7960()
        val title = when {
            perfect -> "Perfect"
            necessaryReady -> "Necessary Set-up Complete"
            else -> "Necessary Set-up Incomplete"
        }
        val detail = when {
            perfect -> "Arena positions and preview are configured."
            necessaryReady -> "Arena positions are configured. Add a preview for the complete setup."
            else -> "Set both arena positions before accepting league battles."
        }
        val setupAccent = if (perfect) GREEN else if (necessaryReady) GOLD else RED
        y = renderArenaStatusRow(graphics, list, y, title, detail, setupAccent)

        graphics.method_44380()
        finishList(graphics, list, y, mouseX, mouseY)
    }

    private fun renderArenaPositionButtons(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int): Int {
        val gap = 6
        val width = (list.w - gap) / 2
        val leaderRect = Rect(list.x, y, width, 42)
        val leaderDetail = snapshot.arenaLeaderPosition?.label ?: "No coords set"
        renderArenaPositionButton(graphics, leaderRect, y, "Gym Leader Position", leaderDetail, GREEN, mouseX, mouseY) {
            send("arena_set_leader", "")
        }

        // The right button takes the remainder, so odd widths still fill the row. With list.w =
        // 301, the left is 147 and the right is 148.
        val challengerRect = Rect(list.x + width + gap, y, list.w - width - gap, 42)
        val challengerDetail = snapshot.arenaChallengerPosition?.label ?: "No coords set"
        renderArenaPositionButton(graphics, challengerRect, y, "Challenger Position", challengerDetail, GOLD, mouseX, mouseY) {
            send("arena_set_challenger", "")
        }
        // 42px buttons plus a 6px gap.
        return y + 42 + 6
    }

    private fun renderArenaPositionButton(
        graphics: class_332,
        rect: Rect,
        y: Int,
        title: String,
        detail: String,
        accent: Int,
        mouseX: Int,
        mouseY: Int,
        action: () -> Unit
    ) {
        // The button is registered with the unscrolled rect, in list content coordinates, while
        // drawing uses the rect shifted by scrollOffset. It is registered before the visibility
        // check, so it stays in the list even when scrolled out of view.
        val drawnRect = rect.copy(y = y - scrollOffset)
        buttons.add(ActionButton(rect, title, "", accent, true, true, action))
        // Skip drawing when the button is scrolled outside the list area
        if (drawnRect.y + rect.h < layout().list.y || drawnRect.y > layout().list.y + layout().list.h) return
        val hover = contains(drawnRect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, drawnRect.y, rect.x + rect.w, drawnRect.y + rect.h, if (hover) alpha(accent, 0x3A) else CARD)
        graphics.method_25294(rect.x, drawnRect.y, rect.x + 4, drawnRect.y + rect.h, accent)
        val textX = rect.x + 12
        drawTrimmed(graphics, if (hover) "Set as Current Position" else title, textX, drawnRect.y + 8, rect.w - (textX - rect.x) - 10, TEXT_PRIMARY)
        drawTrimmed(graphics, detail, textX, drawnRect.y + 24, rect.w - (textX - rect.x) - 10, TEXT_SECONDARY)
    }

    private fun renderArenaPreviewRow(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int): Int {
        val drawnY = y - scrollOffset
        val rowHeight = 106
        // Off-screen rows still advance y by their full height plus the 6 gap, so the rows below
        // keep their positions.
        if (drawnY + rowHeight < list.y || drawnY > list.y + list.h) return y + rowHeight + 6

        graphics.method_25294(list.x, drawnY, list.x + list.w, drawnY + rowHeight, CARD)
        graphics.method_25294(list.x, drawnY, list.x + 4, drawnY + rowHeight, MUTED_BLUE)
        val buttonWidth = 84
        // buttonRect keeps the unscrolled y, and drawing re-applies scrollOffset below. For
        // example, with y = 200, scrollOffset = 50 and list.x + list.w = 400, the rect spans x 304
        // to 388 at y 211, but it is drawn at y 161.
        val buttonRect = Rect(list.x + list.w - 96, y + 11, buttonWidth, 24)
        val held = snapshot.heldPreviewStack
        // Setting requires a non-empty held stack that passes isExposurePhotograph.
        val canSet = !held.method_7960() && isExposurePhotograph(held)
        buttons.add(ActionButton(buttonRect, "Set", "", MUTED_BLUE, canSet, true) { send("arena_set_preview", "") })
        val drawnButtonY = y - scrollOffset + 11
        val hover = contains(Rect(buttonRect.x, drawnButtonY, buttonRect.w, buttonRect.h), mouseX.toDouble(), mouseY.toDouble())
        val fill = if (!canSet) CARD_DISABLED else if (hover) alpha(MUTED_BLUE, 0x60) else alpha(MUTED_BLUE, 0x3A)
        graphics.method_25294(buttonRect.x, drawnButtonY, buttonRect.x + buttonRect.w, drawnButtonY + buttonRect.h, fill)
        graphics.method_25294(buttonRect.x, drawnButtonY, buttonRect.x + 4, drawnButtonY + buttonRect.h, if (canSet) MUTED_BLUE else TEXT_MUTED)
        drawCenteredTrimmed(graphics, if (snapshot.arenaPreviewStack.method_7960()) "Set Held" else "Replace", buttonRect.x, drawnButtonY + 8, buttonRect.w, if (canSet) TEXT_PRIMARY else TEXT_MUTED)

        drawTrimmed(graphics, "Gym Preview", list.x + 14, drawnY + 10, buttonRect.x - list.x - 24, TEXT_PRIMARY)

        val imageGap = 8
        val maxImageWidth = buttonRect.x - 10 - (list.x + 14)
        // The lower bound is applied last, so a narrow list still gets 42px squares even if they
        // overlap the button. maxImageWidth is list.w - 120, so with list.w = 300 it is 180, (180
        // - 8) / 2 = 86, clamped to 64.
        val imageSize = ((maxImageWidth - imageGap) / 2).coerceAtMost(64).coerceAtLeast(42)
        val currentRect = Rect(list.x + 14, drawnY + 30, imageSize, imageSize)
        val heldRect = Rect(currentRect.x + imageSize + imageGap, drawnY + 30, imageSize, imageSize)
        renderPhotoSquare(graphics, currentRect, "No preview set", snapshot.arenaPreviewStack)
        // Only a held photograph is previewed. Any other held item shows the empty-stack
        // placeholder.
        renderPhotoSquare(graphics, heldRect, "Must be holding a photo", if (canSet) snapshot.heldPreviewStack else class_1799.field_8037)

        return y + rowHeight + 6
    }

    private fun renderArenaStatusRow(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int): Int {
        val drawnY = y - scrollOffset
        val height = 46
        if (drawnY + height < list.y || drawnY > list.y + list.h) return y + height + 6
        graphics.method_25294(list.x, drawnY, list.x + list.w, drawnY + height, PANEL_DARK)
        graphics.method_25294(list.x, drawnY, list.x + 4, drawnY + height, accent)
        drawTrimmed(graphics, title, list.x + 12, drawnY + 8, list.w - 24, accent)
        drawTrimmed(graphics, detail, list.x + 12, drawnY + 24, list.w - 24, accent)
        return y + height + 6
    }

    private fun renderAdmin(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int, partialTick: Float) {
        val list = layout.list
        var y = list.y
        graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
        // The permission check comes before the lock check, so without permission the password
        // panel is never shown.
        if (!snapshot.canSeeAdminPanel) {
            y = addAdminNotice(graphics, list, y, "No Admin Permission", "The server did not grant the admin panel permission.", RED)
            graphics.method_44380()
            finishList(graphics, list, y, mouseX, mouseY)
            return
        }

        if (!snapshot.adminUnlocked) {
            y = addAdminNotice(graphics, list, y, "Locked", "Enter the configured admin password below.", GOLD)
            y = renderAdminPasswordPanel(graphics, list, y, mouseX, mouseY, partialTick)
            y = addAdminAction(graphics, list, y, "Unlock Admin Panel", "Requires permission, config allow-list, and password.", GREEN) {
                // Sends an empty string when the password box does not exist.
                send("admin_unlock", passwordBox?.method_1882() ?: "")
            }
            graphics.method_44380()
            finishList(graphics, list, y, mouseX, mouseY)
            return
        }

        y = addAdminSectionLabel(graphics, list, y, "Player Management")
        y = addAdminAction(graphics, list, y, "Assign Player Position", "Find a player, choose a role, then fill the required role details.", GREEN) {
            openAdminPrompt(AdminPromptKind.ASSIGN_POSITION)
        }

        y = addAdminSectionLabel(graphics, list, y, "Seasons and Badges")
        y = addAdminAction(graphics, list, y, "Season Manager", "Create a season or edit active, next, and guarded previous season setup.", GOLD) { openAdminPrompt(AdminPromptKind.SEASON_MANAGER) }

        y = addAdminSectionLabel(graphics, list, y, "Maintenance")
        y = addAdminAction(graphics, list, y, "Reload Config", "Reload settings, seasons, and players from disk.", RED) { send("admin_reload", "") }

        graphics.method_44380()
        finishList(graphics, list, y, mouseX, mouseY)
    }

    private fun openAdminPrompt(kind: AdminPromptKind) {
        // Falls back to the active season, never below 1, when no season has been selected.
        val selectedId = if (selectedSeasonId > 0) selectedSeasonId else snapshot.activeSeasonId.coerceAtLeast(1)
        // One past the highest existing id, or 1 when there are no seasons.
        val nextId = (snapshot.seasons.maxOfOrNull { it.id } ?: 0) + 1
        val initialRole = when (kind) {
            AdminPromptKind.GYM_LEADER -> AssignRole.GYM_LEADER
            AdminPromptKind.ELITE_FOUR -> AssignRole.ELITE_FOUR
            AdminPromptKind.CHAMPION -> AssignRole.CHAMPION
            AdminPromptKind.CHALLENGER -> AssignRole.CHALLENGER
            // Assign Position starts on Challenger. Kinds not listed here get no initial role.
            AdminPromptKind.ASSIGN_POSITION -> AssignRole.CHALLENGER
            else -> null
        }
        adminPrompt = AdminPrompt(kind, selectedId, true, initialRole = initialRole)
        // Scroll, type-list and dropdown state from any earlier prompt is cleared so the new
        // prompt starts at the top.
        promptScrollOffset = 0
        typeScrollOffset = 0
        typeMaxScroll = 0
        typeListRect = null
        badgeSortDropdownOpen = false
        primaryBox?.method_1852(when (kind) {
            AdminPromptKind.CREATE_SEASON -> nextId.toString()
            AdminPromptKind.ACTIVATE_SEASON,
            AdminPromptKind.DEACTIVATE_SEASON,
            AdminPromptKind.CLOSE_SEASON,
            AdminPromptKind.SET_REQUIRED -> selectedId.toString()
            AdminPromptKind.SEASON_MANAGER,
            AdminPromptKind.EDIT_SEASON -> selectedId.toString()
            else -> ""
        })
        secondaryBox?.method_1852(when (kind) {
            // Prefills with the selected season's own requirement, otherwise the global value
            // clamped to at least 0.
            AdminPromptKind.CREATE_SEASON,
            AdminPromptKind.SET_REQUIRED -> seasonById(selectedId)?.requiredEliteFourBadges?.toString()
                ?: snapshot.requiredEliteFourBadges.coerceAtLeast(0).toString()
            else -> ""
        })
        tertiaryBox?.method_1852("")
        typeSearchBox?.method_1852("")
    }

    private fun closeAdminPrompt() {
        // Closing returns to the parent prompt if there is one, otherwise leaves prompt mode
        // entirely.
        val parent = adminPrompt?.parent
        adminPrompt = parent
        promptScrollOffset = 0
        promptMaxScroll = 0
        typeScrollOffset = 0
        typeMaxScroll = 0
        typeListRect = null
        badgeSortDropdownOpen = false
        if (parent == null) {
            primaryBox?.method_1852("")
            secondaryBox?.method_1852("")
            tertiaryBox?.method_1852("")
            typeSearchBox?.method_1852("")
        } else {
            // The fields are restored from the parent's season. The secondary box goes blank when
            // that season is not in the snapshot.
            primaryBox?.method_1852(parent.seasonId.toString())
            if (secondaryBox != null) {
                secondaryBox?.method_1852(seasonById(parent.seasonId)?.requiredEliteFourBadges?.toString() ?: "")
            }
            tertiaryBox?.method_1852("")
            typeSearchBox?.method_1852("")
        }
    }

}
