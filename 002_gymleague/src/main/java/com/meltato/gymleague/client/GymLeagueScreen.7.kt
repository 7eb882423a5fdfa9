package com.meltato.gymleague.client

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

class GymLeagueScreen : class_437(null) {
    private var snapshot = GuiSnapshot.EMPTY
    private val buttons = mutableListOf<ActionButton>()
    private val modalButtons = mutableListOf<ActionButton>()
    private var selectedSeasonId = 0
    private var primaryBox: class_342? = null
    private var secondaryBox: class_342? = null
    private var tertiaryBox: class_342? = null
    private var passwordBox: class_342? = null
    private var scrollOffset = 0
    private var maxScroll = 0

    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false)
    }

    private fun addModalListButton(graphics: class_332, rect: Rect, text: String, accent: Int, mouseX: Int, mouseY: Int, action: () -> Unit) {
        // Modal rows are added to modalButtons on every draw call, with an empty detail.
        modalButtons.add(ActionButton(rect, text, "", accent, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, accent)
        drawTrimmed(graphics, text, rect.x + 9, rect.y + 5, rect.w - 18, TEXT_PRIMARY)
    }

    private fun addModalPlayerRow(graphics: class_332, rect: Rect, player: PlayerCandidate, mouseX: Int, mouseY: Int, action: () -> Unit) {
        modalButtons.add(ActionButton(rect, player.name, "", MUTED_BLUE, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (player.online) GREEN else TEXT_MUTED)
        // The 70 pixels reserved on the right keep the name clear of the Online/Offline label.
        drawTrimmed(graphics, player.name, rect.x + 9, rect.y + 5, rect.w - 70, TEXT_PRIMARY)
        drawTrimmed(graphics, if (player.online) "Online" else "Offline", rect.x + rect.w - 54, rect.y + 5, 46, if (player.online) GREEN else TEXT_MUTED)
    }

    private fun addModalBadgeRow(graphics: class_332, rect: Rect, badge: BadgeCandidate, selected: Boolean, mouseX: Int, mouseY: Int, action: () -> Unit) {
        modalButtons.add(ActionButton(rect, badge.displayName, "", GOLD, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        // A selected badge keeps its gold fill while hovered; selection takes priority over hover.
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (selected) alpha(GOLD, 72) else if (hovered) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (selected) GOLD else alpha(GOLD, 130))
        // This item is passed as the fallback for the badge icon.
        val fallback: class_1799 = class_1802.field_8397.method_7854()
        drawItemIcon(graphics, itemStack(badge.iconItemId, fallback), rect.x + 7, rect.y + 4)
        drawTrimmed(graphics, badge.displayName, rect.x + 29, rect.y + 4, rect.w - 38, TEXT_PRIMARY)
        drawTrimmed(graphics, "${badge.source} - ${badge.iconItemId}", rect.x + 29, rect.y + 16, rect.w - 38, TEXT_SECONDARY)
    }

    // Builds the pipe-separated target for the prompt's admin action and sends it.
    private fun submitAdminPrompt(prompt: AdminPrompt) {
        val primary = primaryBox?.method_1882().orEmpty().trim()
        val secondary = secondaryBox?.method_1882().orEmpty().trim()
        val seasonId = prompt.seasonId
        val selectBadge = prompt.selectedBadge
        val action = prompt.kind.action
        // Each kind builds its own pipe-separated target. A `return` inside any branch leaves the
        // prompt open and sends nothing.
        val target = when (prompt.kind) {
            AdminPromptKind.ADD_BADGE -> {
                val badge = selectBadge ?: return
                "$seasonId|${badge.id}|${primary.ifBlank { badge.displayName }}|${badge.iconItemId}"
            }
            AdminPromptKind.AWARD_BADGE -> {
                if (primary.isBlank() || selectBadge == null) return
                "$seasonId|$primary|${selectBadge.id}"
            }
            AdminPromptKind.GYM_LEADER, AdminPromptKind.ELITE_FOUR -> {
                if (primary.isBlank() || selectBadge == null) return
                "$seasonId|$primary|${selectBadge.id}|${selectBadge.displayName}|${selectBadge.iconItemId}|${tertiaryBox?.method_1882().orEmpty().trim()}"
            }
            AdminPromptKind.CHAMPION -> {
                if (primary.isBlank()) return
                "$seasonId|$primary"
            }
            AdminPromptKind.CREATE_SEASON -> {
                if (primary.isBlank() || secondary.isBlank()) return
                "$primary|$secondary|${if (prompt.visibleSeason) "visible" else "hidden"}"
            }
            // These kinds only open other views and never send from here.
            AdminPromptKind.SEASON_MANAGER, AdminPromptKind.EDIT_SEASON, AdminPromptKind.EDIT_GYM_LEADERS, AdminPromptKind.EDIT_ELITE_FOUR -> return
            AdminPromptKind.CHALLENGER -> {
                if (primary.isBlank()) return
                "$seasonId|$primary"
            }
            AdminPromptKind.ASSIGN_POSITION -> {
                // With no role picked, the role defaults to CHALLENGER, which needs only a player
                // name.
                val role = prompt.selectedRole ?: AssignRole.CHALLENGER
                if (primary.isBlank()) return
                // Staff roles also require a badge. Without one, the branch returns and nothing is
                // sent.
                val extra = if (role.staff) {
                    val badge = selectBadge ?: return
                    // In theme mode the theme comes from the third text box; otherwise it comes
                    // from the chosen type.
                    val theme = if (prompt.themeMode) tertiaryBox?.method_1882().orEmpty().trim() else prompt.selectedType
                    "$seasonId|$primary|${badge.id}|${badge.displayName}|${badge.iconItemId}|$theme"
                } else {
                    "$seasonId|$primary"
                }
                // The role decides the action, so this branch sends on its own.
                closeAdminPrompt()
                send(role.action, extra)
                return
            }
            AdminPromptKind.CLOSE_SEASON, AdminPromptKind.ACTIVATE_SEASON, AdminPromptKind.DEACTIVATE_SEASON -> prompt.seasonId.toString()
            AdminPromptKind.SET_REQUIRED -> {
                if (secondary.isBlank()) return
                "${prompt.seasonId}|$secondary"
            }
        }
        // Only these kinds move the screen's season selection to the prompt's season.
        when (prompt.kind) {
            AdminPromptKind.CREATE_SEASON, AdminPromptKind.ACTIVATE_SEASON, AdminPromptKind.DEACTIVATE_SEASON, AdminPromptKind.CLOSE_SEASON, AdminPromptKind.SET_REQUIRED -> selectedSeasonId = prompt.seasonId
            else -> Unit
        }
        // The prompt is closed before sending, and only once every required field passed.
        closeAdminPrompt()
        send(action, target)
    }

    private fun addAdminNotice(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int): Int {
        val visibleY = y - scrollOffset
        // The card is drawn when any part of its 46-pixel height overlaps the list. For example,
        // y=300 and scrollOffset=100 give visibleY=200.
        if (visibleY + 46 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 46, CARD_DISABLED)
            graphics.method_25294(list.x, visibleY, list.x + 4, visibleY + 46, accent)
            drawTrimmed(graphics, title, list.x + 12, visibleY + 9, list.w - 24, TEXT_PRIMARY)
            drawTrimmed(graphics, detail, list.x + 12, visibleY + 25, list.w - 24, TEXT_SECONDARY)
        }
        // The six extra pixels are the gap before the next row.
        return y + 46 + 6
    }

    private fun renderAdminPasswordPanel(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int, partialTick: Float): Int {
        val visibleY = y - scrollOffset
        // The box rect keeps the unscrolled y, because placeScrollingBox subtracts scrollOffset
        // itself.
        val boxRect = Rect(list.x + 12, y + 28, list.w - 24, 16)
        if (visibleY + 55 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 55, PANEL_DARK)
            graphics.method_25294(list.x, visibleY, list.x + 3, visibleY + 55, GOLD)
            drawTrimmed(graphics, "Password", list.x + 12, visibleY + 10, list.w - 24, TEXT_SECONDARY)
        }
        placeScrollingBox(passwordBox, list, boxRect, mouseX, mouseY, partialTick, graphics)
        return y + 55 + 6
    }

    private fun renderAdminInputPanel(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int, partialTick: Float): Int {
        val visibleY = y - scrollOffset
        // The label column is at most 92 pixels or 32% of the width. For example, list.w=200 gives
        // 64.
        val labelW = 92.coerceAtMost((list.w * 0.32).toInt())
        val boxX = list.x + 12 + labelW
        // The box never gets narrower than 80 pixels, even if it then overruns a narrow list.
        val boxW = (list.w - labelW - 24).coerceAtLeast(80)
        val targetRect = Rect(boxX, y + 28, boxW, 16)
        // The value box sits 26 pixels below the target box, inside the 80-pixel panel.
        val valueRect = Rect(boxX, y + 54, boxW, 16)
        if (visibleY + 80 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 80, PANEL_DARK)
            graphics.method_25294(list.x, visibleY, list.x + 3, visibleY + 80, MUTED_BLUE)
            drawTrimmed(graphics, "Admin Inputs", list.x + 12, visibleY + 8, list.w - 24, TEXT_PRIMARY)
            drawTrimmed(graphics, "Target", list.x + 12, visibleY + 31, labelW - 8, TEXT_SECONDARY)
            drawTrimmed(graphics, "Value", list.x + 12, visibleY + 57, labelW - 8, TEXT_SECONDARY)
        }
        placeScrollingBox(primaryBox, list, targetRect, mouseX, mouseY, partialTick, graphics)
        placeScrollingBox(secondaryBox, list, valueRect, mouseX, mouseY, partialTick, graphics)
        return y + 80 + 6
    }

    // Moves the box with the scrolled list and hides it while it is outside the list.
    private fun placeScrollingBox(box: class_342?, list: Rect, rect: Rect, mouseX: Int, mouseY: Int, partialTick: Float, graphics: class_332) {
        if (box == null) return
        val visibleY = rect.y - scrollOffset
        val visible = visibleY + rect.h >= list.y && visibleY <= list.y + list.h
        // Both flags follow the same overlap test every frame, so a box turns back on once
        // scrolled into view.
        box.field_22764 = visible
        box.field_22763 = visible
        box.method_46421(rect.x)
        box.method_46419(visibleY)
        box.method_25358(rect.w)
        // Position and width are updated even while hidden, so the box is already in place when it
        // reappears.
        if (visible) box.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    private fun addAdminSectionLabel(graphics: class_332, list: Rect, y: Int, label: String): Int {
        val visibleY = y - scrollOffset
        if (visibleY + 14 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_51433(field_22793, label, list.x + 4, visibleY + 3, GOLD, false)
            // The rule starts 7 pixels after the label text and runs to the list's right edge.
            graphics.method_25294(list.x + 4 + field_22793.method_1727(label) + 7, visibleY + 8, list.x + list.w, visibleY + 9, BORDER)
        }
        return y + 19
    }

    private fun addAdminAction(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int, action: () -> Unit): Int {
        val rect = Rect(list.x, y, list.w, 38)
        // The button is added in content coordinates on every call, whether or not it is drawn.
        buttons += ActionButton(rect, title, detail, accent, true, true, action)
        val visibleY = y - scrollOffset
        if (visibleY + rect.h >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(rect.x, visibleY, rect.x + rect.w, visibleY + rect.h, CARD)
            graphics.method_25294(rect.x, visibleY, rect.x + 4, visibleY + rect.h, accent)
            drawTrimmed(graphics, title, rect.x + 12, visibleY + 6, rect.w - 24, TEXT_PRIMARY)
            drawTrimmed(graphics, detail, rect.x + 12, visibleY + 20, rect.w - 24, TEXT_SECONDARY)
        }
        return y + 38 + 6
    }

    private fun addSectionLabel(graphics: class_332, list: Rect, y: Int, label: String): Int {
        val visibleY = y - scrollOffset
        if (visibleY + 12 >= list.y && visibleY <= list.y + list.h) graphics.method_51433(field_22793, label, list.x + 4, visibleY + 2, GOLD, false)
        return y + 17
    }

    private fun addCompactInfo(graphics: class_332, list: Rect, y: Int, text: String, accent: Int): Int {
        val visibleY = y - scrollOffset
        if (visibleY + 16 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 18, PANEL_DARK)
            graphics.method_25294(list.x, visibleY, list.x + 3, visibleY + 18, accent)
            drawTrimmed(graphics, text, list.x + 10, visibleY + 5, list.w - 20, TEXT_SECONDARY)
        }
        return y + 24
    }

    private fun addInfoCard(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int): Int {
        return addButton(graphics, list, y, title, detail, accent, false, null)
    }

    private fun addButton(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int, enabled: Boolean, action: (() -> Unit)?): Int {
        val rect = Rect(list.x, y, list.w, 44)
        buttons += ActionButton(rect, title, detail, accent, enabled, true, action)
        val visibleY = y - scrollOffset
        if (visibleY + rect.h >= list.y && visibleY <= list.y + list.h) {
            // A card with no action gets the disabled fill even when enabled is true.
            val fill = if (enabled && action != null) CARD else CARD_DISABLED
            graphics.method_25294(rect.x, visibleY, rect.x + rect.w, visibleY + rect.h, fill)
            graphics.method_25294(rect.x, visibleY, rect.x + 4, visibleY + rect.h, if (enabled) accent else TEXT_MUTED)
            // The icon is the title's first letter in upper case, or "*" for an empty title.
            drawTextIcon(graphics, title.firstOrNull()?.uppercaseChar()?.toString() ?: "*", rect.x + 11, visibleY + 9, accent)
            drawTrimmed(graphics, title, rect.x + 36, visibleY + 8, rect.w - 48, if (enabled) TEXT_PRIMARY else TEXT_MUTED)
            drawTrimmed(graphics, detail, rect.x + 36, visibleY + 22, rect.w - 48, TEXT_SECONDARY)
        }
        return y + 44 + 6
    }

    private fun finishList(graphics: class_332, list: Rect, contentBottom: Int, mouseX: Int, mouseY: Int) {
        // maxScroll is how far the content reaches past the list's bottom. For example,
        // contentBottom=500, list.y=40 and h=300 give 160.
        maxScroll = (contentBottom - list.y - list.h).coerceAtLeast(0)
        // Re-clamping keeps the offset valid when the content shrinks between frames.
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)
        if (maxScroll > 0) renderTableScrollbar(graphics, list, mouseX, mouseY)
    }

    private fun finishTable(table: Rect, rows: Int) {
        // The viewport is at least 1 pixel tall, so a tiny table still yields a sane range.
        val viewportH = (table.h - 22).coerceAtLeast(1)
        // Rows are 24 pixels each. For example, h=142 gives a viewport of 120, so 10 rows give
        // maxScroll=120.
        maxScroll = (rows * 24 - viewportH).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)
    }

    private fun finishBadgeBox(graphics: class_332, viewport: Rect, boxHeight: Int, mouseX: Int, mouseY: Int) {
        maxScroll = (boxHeight - viewport.h).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)
        if (maxScroll > 0) renderTableScrollbar(graphics, viewport, mouseX, mouseY)
    }

    private fun renderTableScrollbar(graphics: class_332, rect: Rect, mouseX: Int, mouseY: Int) {
        // This guard also keeps the division by maxScroll below from dividing by zero.
        if (maxScroll <= 0) return
        // The thumb's share of the track is the viewport's share of the content, with a 20-pixel
        // minimum. For example, h=200 and maxScroll=200 give 100.
        val barH = ((rect.h.toFloat() / (rect.h + maxScroll)) * rect.h).toInt().coerceAtLeast(20)
        // For example, scrollOffset=100 of 200 with a 100-pixel thumb on a 200-pixel track puts
        // the thumb 50 pixels down.
        val barY = rect.y + ((scrollOffset.toFloat() / maxScroll) * (rect.h - barH)).toInt()
        graphics.method_25294(rect.x + rect.w - 3, rect.y, rect.x + rect.w - 1, rect.y + rect.h, 0x66000000)
        // The thumb turns gold whenever the mouse is anywhere over the scrolled area, not only
        // over the thumb.
        graphics.method_25294(rect.x + rect.w - 3, barY, rect.x + rect.w - 1, barY + barH, if (contains(rect, mouseX.toDouble(), mouseY.toDouble())) GOLD else TEXT_MUTED)
    }

    private fun renderFeedback(graphics: class_332, layout: Layout) {
        // A blank status message hides the feedback strip entirely.
        if (snapshot.statusMessage.isBlank()) return
        val rect = layout.feedback()
        // Errors get a red tint; anything else is treated as success and tinted green.
        val fill = if (snapshot.statusIsError) alpha(RED, 90) else alpha(GREEN, 68)
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (snapshot.statusIsError) RED else GREEN)
        drawTrimmed(graphics, snapshot.statusMessage, rect.x + 9, rect.y + 6, rect.w - 18, TEXT_PRIMARY)
    }
}
