package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_1799
import net.minecraft.class_332
import net.minecraft.class_437

class GymLeagueScreen : class_437(null) {
    private companion object {
        val PANEL_DARK = 0x0E1017
        val ROW_A = 0x181A25
        val ROW_B = 0x11131B
        val CARD = 0x202635
        val CARD_HOVER = 0x28314A
        val CARD_DISABLED = 0x161922
        val BORDER = 0x303647
        val TEXT_PRIMARY = 0xF3F5FA
        val TEXT_SECONDARY = 0xA8AEC2
        val TEXT_MUTED = 0x72778D
        val GREEN = 0x72D67A
        val RED = 0xE35D5D
    }

    private val buttons = mutableListOf<ActionButton>()
    private var scrollOffset = 0
    /**
     * Every render path reads snapshot, so it must be assigned before the first render. Reading it
     * earlier throws.
     */
    private lateinit var snapshot: GuiSnapshot

    private fun renderChallenge(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        // League staff get the hub with a roster. Other players get the inbox and the challenge
        // table.
        if (isLeagueStaff()) {
            renderTrainerChallengeHub(graphics, layout, mouseX, mouseY)
        } else {
            val list = layout.list()
            var y = list.y
            if (snapshot.incomingChallenges.isNotEmpty()) {
                y = addSectionLabel(graphics, list, y, "Inbox")
                for (incoming in snapshot.incomingChallenges) {
                    y = addButton(
                        graphics,
                        list,
                        y,
                        "Accept ${incoming.challengerName}",
                        "${incoming.targetRole} challenge - expires in ${incoming.secondsRemaining}s",
                        GREEN,
                        enabled = true
                    ) { send("accept", incoming.challengerUuid) }
                }
                y += 4
            }
            // The table keeps at least 80px of height even when a long inbox pushes it past the
            // bottom of the list.
            val table = Rect(list.x, y, list.w, (list.h - (y - list.y)).coerceAtLeast(80))
            renderChallengeTable(graphics, table, mouseX, mouseY)
            // Content height for scrolling is the table start, plus the 24px header, plus 30px per
            // trainer row. For example, y=100 with 5 trainers gives 274.
            finishList(graphics, list, y + 24 + snapshot.trainers.size * 30, mouseX, mouseY)
        }
    }

    private fun renderTrainerChallengeHub(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val list = layout.list()
        var y = list.y
        graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
        y = renderTrainerStatusPanel(graphics, list, y)
        y = renderTrainerIncomingPanel(graphics, list, y, mouseX, mouseY)
        y = addSectionLabel(graphics, list, y, "League Staff")
        val roster = Rect(list.x, y, list.w, (list.h - (y - list.y)).coerceAtLeast(80))
        val previewStack = renderStaffRosterTable(graphics, roster, mouseX, mouseY)
        // The preview is drawn after the clip region is closed, so it can extend past the list
        // bounds.
        graphics.method_44380()
        previewStack?.takeIf { !it.method_7960() }?.let { renderFloatingPhotographPreview(graphics, it, mouseX, mouseY) }
        finishList(graphics, list, y + 24 + snapshot.trainers.size * 30, mouseX, mouseY)
    }

    private fun renderTrainerStatusPanel(graphics: class_332, list: Rect, y: Int): Int {
        val visibleY = y - scrollOffset
        // Drawing is skipped when off-screen, but the returned y always advances. This keeps the
        // layout below it stable while scrolling.
        if (visibleY + 48 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 48, PANEL_DARK)
            graphics.method_25294(list.x, visibleY, list.x + 4, visibleY + 48, roleAccent(snapshot.playerRole))
            drawTrimmed(graphics, "${snapshot.playerRole} Hub", list.x + 12, visibleY + 9, list.w - 24, TEXT_PRIMARY)
            drawTrimmed(
                graphics,
                "${snapshot.activeSeasonName} - ${snapshot.incomingChallenges.size} pending challenge${if (snapshot.incomingChallenges.size == 1) "" else "s"}",
                list.x + 12,
                visibleY + 25,
                list.w - 24,
                TEXT_SECONDARY
            )
        }
        // This is the 48px panel plus a 6px gap.
        return y + 48 + 6
    }

    private fun renderTrainerIncomingPanel(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int): Int {
        // With an active match, the disqualify panel replaces the request list. The return exits
        // this function.
        snapshot.activeMatch?.let { return renderDisqualifyPanel(graphics, list, y, it, mouseX, mouseY) }
        var nextY = addSectionLabel(graphics, list, y, "Challenge Requests")
        if (snapshot.incomingChallenges.isEmpty()) {
            val visibleY = nextY - scrollOffset
            if (visibleY + 42 >= list.y && visibleY <= list.y + list.h) {
                graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 42, CARD_DISABLED)
                graphics.method_25294(list.x, visibleY, list.x + 4, visibleY + 42, TEXT_MUTED)
                drawTrimmed(graphics, "No pending challenge requests.", list.x + 12, visibleY + 13, list.w - 24, TEXT_SECONDARY)
            }
            return nextY + 42 + 6
        }
        for (incoming in snapshot.incomingChallenges) {
            val visibleY = nextY - scrollOffset
            if (visibleY + 38 >= list.y && visibleY <= list.y + list.h) {
                graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 38, CARD)
                graphics.method_25294(list.x, visibleY, list.x + 4, visibleY + 38, GREEN)
                drawTrimmed(graphics, incoming.challengerName, list.x + 12, visibleY + 7, list.w - 124, TEXT_PRIMARY)
                drawTrimmed(graphics, "${incoming.targetRole} - ${incoming.secondsRemaining}s", list.x + 12, visibleY + 20, list.w - 124, TEXT_SECONDARY)
                // The button rect is stored at nextY, in unscrolled content coordinates, while it
                // is drawn at visibleY. Hit-testing of stored buttons must therefore account for
                // scrollOffset.
                val button = Rect(list.x + list.w - 92, nextY + 7, 80, 20)
                buttons += ActionButton(button, "Accept", "", GREEN, true, true) { send("accept", incoming.challengerUuid) }
                val buttonY = visibleY + 7
                val hovered = contains(Rect(button.x, buttonY, button.w, button.h), mouseX.toDouble(), mouseY.toDouble())
                // Hovering raises the fill alpha from 64 to 96.
                graphics.method_25294(button.x, buttonY, button.x + button.w, buttonY + button.h, if (hovered) alpha(GREEN, 96) else alpha(GREEN, 64))
                graphics.method_25294(button.x, buttonY, button.x + 3, buttonY + button.h, GREEN)
                drawCenteredTrimmed(graphics, "Accept", button.x, buttonY + 6, button.w, TEXT_PRIMARY)
            }
            // Each card is 38px tall with a 6px gap. The y position advances even for cards that
            // are not drawn.
            nextY += 44
        }
        return nextY + 2
    }

    private fun renderDisqualifyPanel(
        graphics: class_332,
        list: Rect,
        y: Int,
        active: OpenGymLeagueGuiPayload.ActiveMatchEntry,
        mouseX: Int,
        mouseY: Int
    ): Int {
        var nextY = addSectionLabel(graphics, list, y, "Active Battle")
        val visibleY = nextY - scrollOffset
        if (visibleY + 44 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 44, CARD)
            graphics.method_25294(list.x, visibleY, list.x + 4, visibleY + 44, RED)
            drawTrimmed(graphics, active.challengerName, list.x + 12, visibleY + 8, list.w - 128, TEXT_PRIMARY)
            drawTrimmed(graphics, "${active.targetRole} battle in progress", list.x + 12, visibleY + 22, list.w - 128, TEXT_SECONDARY)
            val button = Rect(list.x + list.w - 102, nextY + 9, 90, 22)
            buttons += ActionButton(button, "Disqualify", "", RED, true, true) { send("disqualify", active.challengerUuid) }
            val buttonY = visibleY + 9
            val hovered = contains(Rect(button.x, buttonY, button.w, button.h), mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(button.x, buttonY, button.x + button.w, buttonY + button.h, if (hovered) alpha(RED, 105) else alpha(RED, 72))
            graphics.method_25294(button.x, buttonY, button.x + 3, buttonY + button.h, RED)
            drawCenteredTrimmed(graphics, "Disqualify", button.x, buttonY + 7, button.w, TEXT_PRIMARY)
        }
        return nextY + 44 + 6
    }

    private fun renderStaffRosterTable(graphics: class_332, table: Rect, mouseX: Int, mouseY: Int): class_1799? {
        graphics.method_25294(table.x, table.y - scrollOffset, table.x + table.w, table.y - scrollOffset + table.h, PANEL_DARK)
        // The whole hub scrolls as one, so the header and every row are offset by scrollOffset.
        // table.y stays in content coordinates.
        val visibleHeaderY = table.y - scrollOffset
        graphics.method_25294(table.x, visibleHeaderY, table.x + table.w, visibleHeaderY + 24, CARD)
        graphics.method_25294(table.x, visibleHeaderY + 24 - 1, table.x + table.w, visibleHeaderY + 24, BORDER)
        val cols = challengeColumns(Rect(table.x, visibleHeaderY, table.w, table.h))
        graphics.method_51433(field_22793, "Player", cols.playerX, visibleHeaderY + 7, TEXT_SECONDARY, false)
        drawCenteredTrimmed(graphics, "Badge", cols.badgeX, visibleHeaderY + 7, cols.badgeW, TEXT_SECONDARY)
        // The Online column reuses the defeated column layout. Its square shows trainer.online
        // rather than defeat.
        drawCenteredTrimmed(graphics, "Online", cols.defeatedX, visibleHeaderY + 7, cols.defeatedW, TEXT_SECONDARY)
        drawCenteredTrimmed(graphics, "Role", cols.challengeX, visibleHeaderY + 7, cols.challengeW, TEXT_SECONDARY)
        if (snapshot.trainers.isEmpty()) {
            drawCenteredTrimmed(graphics, "No league staff are configured yet.", table.x, visibleHeaderY + 42, table.w, TEXT_MUTED)
            return null
        }
        var previewStack: class_1799? = null
        snapshot.trainers.forEachIndexed { index, trainer ->
            val rowY = visibleHeaderY + 24 + index * 30
            // Rows that lie entirely above or below the scrolled table area are skipped. Row
            // positions still come from index, so later rows are not shifted.
            if (rowY + 30 < table.y - scrollOffset || rowY > table.y - scrollOffset + table.h) return@forEachIndexed
            val hovered = contains(Rect(table.x, rowY, table.w, 30), mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(table.x, rowY, table.x + table.w, rowY + 30, if (hovered) CARD_HOVER else if (index % 2 == 0) ROW_A else ROW_B)
            graphics.method_25294(table.x, rowY, table.x + 3, rowY + 30, roleAccent(trainer.role))
            drawTrimmed(graphics, trainer.name, cols.playerX, rowY + 8, (cols.badgeX - cols.playerX - 8).coerceAtLeast(40), TEXT_PRIMARY)
            // This centers the 16px icon in the badge column. For example, badgeW=40 places it
            // 12px in.
            drawItemIcon(graphics, badgeStackForTrainer(trainer), cols.badgeX + (cols.badgeW - 16) / 2, rowY + 6)
            // This centers the 10px square in its column.
            drawDefeatedSquare(graphics, cols.defeatedX + (cols.defeatedW - 10) / 2, rowY + 9, trainer.online)
            drawCenteredTrimmed(graphics, trainer.role, cols.challengeX, rowY + 8, cols.challengeW, roleAccent(trainer.role))
            // The preview appears when the row is hovered and the stack is not empty. If several
            // rows qualify, the last one wins.
            if (hovered && !trainer.previewStack.method_7960()) previewStack = trainer.previewStack
        }
        return previewStack
    }

    private fun renderChallengeTable(graphics: class_332, table: Rect, mouseX: Int, mouseY: Int) {
        graphics.method_25294(table.x, table.y, table.x + table.w, table.y + table.h, PANEL_DARK)
        graphics.method_25294(table.x, table.y, table.x + table.w, table.y + 24, CARD)
        graphics.method_25294(table.x, table.y + 24 - 1, table.x + table.w, table.y + 24, BORDER)
        val cols = challengeColumns(table)
        graphics.method_51433(field_22793, "Player", cols.playerX, table.y + 7, TEXT_SECONDARY, false)
        drawTrimmed(graphics, "Badge", cols.badgeX, table.y + 7, cols.badgeW, TEXT_SECONDARY)
        drawCenteredTrimmed(graphics, "Defeated", cols.defeatedX, table.y + 7, cols.defeatedW, TEXT_SECONDARY)
        drawCenteredTrimmed(graphics, "Challenge", cols.challengeX, table.y + 7, cols.challengeW, TEXT_SECONDARY)
        if (snapshot.trainers.isEmpty()) {
            drawCenteredTrimmed(graphics, "No league staff are configured yet.", table.x, table.y + 42, table.w, TEXT_MUTED)
            return
        }
        val rowAreaY = table.y + 24
        var previewStack: class_1799? = null
        graphics.method_44379(table.x, rowAreaY, table.x + table.w, table.y + table.h)
        snapshot.trainers.forEachIndexed { index, trainer ->
            val rowY = rowAreaY + index * 30 - scrollOffset
            // This skips rows fully outside the row area below the header. Clipping trims rows
            // that are only partly visible.
            if (rowY + 30 < rowAreaY || rowY > table.y + table.h) return@forEachIndexed
            val rowPreview = renderChallengeRow(graphics, table, cols, index, trainer, rowY, mouseX, mouseY)
            if (rowPreview != null) {
                previewStack = rowPreview
            }
        }
        graphics.method_44380()
        // As above, the preview is drawn after clipping ends so it isn't cut off at the table
        // edge.
        previewStack?.takeIf { !it.method_7960() }?.let { renderFloatingPhotographPreview(graphics, it, mouseX, mouseY) }
    }

    private fun renderChallengeRow(
        graphics: class_332,
        table: Rect,
        cols: ChallengeColumns,
        index: Int,
        trainer: OpenGymLeagueGuiPayload.TrainerEntry,
        y: Int,
        mouseX: Int,
        mouseY: Int
    ): class_1799? {
        val hovered = contains(Rect(table.x, y, table.w, 30), mouseX.toDouble(), mouseY.toDouble())
        // Hover takes precedence over the alternating even/odd stripe.
        val rowColor = if (hovered) CARD_HOVER else if (index % 2 == 0) ROW_A else ROW_B
        val defeated = trainerDefeated(trainer)
        graphics.method_25294(table.x, y, table.x + table.w, y + 30, rowColor)
        graphics.method_25294(table.x, y, table.x + 3, y + 30, roleAccent(trainer.role))
        drawTrimmed(graphics, trainer.name, cols.playerX, y + 8, (cols.badgeX - cols.playerX - 8).coerceAtLeast(40), TEXT_PRIMARY)
        drawItemIcon(graphics, badgeStackForTrainer(trainer), cols.badgeX + (cols.badgeW - 16) / 2, y + 6)
        drawDefeatedSquare(graphics, cols.defeatedX + (cols.defeatedW - 10) / 2, y + 9, defeated)
        // A trainer is challengeable only if the flag is set and they are not yet defeated by this
        // player.
        val canChallenge = trainer.challengeable && !defeated
        // y already has scrollOffset subtracted, so adding it back stores the button in unscrolled
        // content coordinates, like the other panels. Drawing uses screenY instead.
        val button = Rect(cols.challengeX, y + 5 + scrollOffset, cols.challengeW, 20)
        if (canChallenge) {
            buttons += ActionButton(button, "Challenge", "", GREEN, true, true) { send("challenge", trainer.uuid) }
            val screenY = y + 5
            val actionHovered = contains(Rect(cols.challengeX, screenY, cols.challengeW, 20), mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(cols.challengeX, screenY, cols.challengeX + cols.challengeW, screenY + 20, if (actionHovered) alpha(GREEN, 96) else alpha(GREEN, 64))
            graphics.method_25294(cols.challengeX, screenY, cols.challengeX + 3, screenY + 20, GREEN)
            drawCenteredTrimmed(graphics, "Challenge", cols.challengeX, screenY + 6, cols.challengeW, TEXT_PRIMARY)
            // Here the preview shows only while the Challenge button is hovered, not the whole
            // row.
            if (actionHovered && !trainer.previewStack.method_7960()) return trainer.previewStack
        } else {
            // Label priority is Done, then Offline, then Locked. If none apply, the cell stays
            // blank.
            val text = when {
                defeated -> "Done"
                !trainer.online -> "Offline"
                trainer.lockReason.isNotBlank() -> "Locked"
                else -> ""
            }
            drawCenteredTrimmed(graphics, text, cols.challengeX, y + 11, cols.challengeW, TEXT_MUTED)
        }
        return null
    }
}
