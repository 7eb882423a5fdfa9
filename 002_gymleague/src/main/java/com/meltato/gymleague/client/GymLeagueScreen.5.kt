package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

@Suppress("MemberVisibilityCanBePrivate", "unused")
class GymLeagueScreen : class_437(class_2561.method_43470("Gym League")) {
    companion object {
        private val PANEL = 0x8B191D22.toInt()
        private val CARD = 0x66293036
        private val CARD_HOVER = 0x7D3A4450
        private val TEXT_PRIMARY = 0xFFECEAE5.toInt()
        private val TEXT_SECONDARY = 0xFFB8BDC5.toInt()
        private val TEXT_MUTED = 0xFF8E949D.toInt()
        private val GOLD = 0xFFE0BD63.toInt()
        private val GREEN = 0xFF73C081.toInt()
        private val RED = 0xFFD07A7A.toInt()
        private val MUTED_BLUE = 0xFF8FAACF.toInt()
    }

    private lateinit var snapshot: GuiSnapshot
    private var promptScrollOffset = 0
    private var promptMaxScroll = 0
    private var adminPrompt: AdminPrompt? = null
    private var primaryBox: class_342? = null
    private var secondaryBox: class_342? = null
    private var tertiaryBox: class_342? = null
    private var typeSearchBox: class_342? = null
    private var typeListRect: Rect? = null
    private var typeMaxScroll = 0

    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false)
    }

    private fun renderAdminPrompt(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val activePrompt = adminPrompt ?: return
        val r = adminPromptRect()
        // The call in finally undoes what these two calls set up, and it runs even if drawing
        // throws, so the state is restored on every path.
        graphics.method_51448().method_22903()
        // This offset is 400 on the third axis, applied to the backdrop, panel and all prompt
        // content drawn inside this try.
        graphics.method_51448().method_22904(0.0, 0.0, 400.0)
        try {
            graphics.method_25294(0, 0, field_22789, field_22790, 0xB0000000.toInt())
            fillPanel(graphics, r.x, r.y, r.w, r.h, PANEL)
            // Reset on every frame before the kind-specific content draws, so a list area or
            // scroll limit from an earlier frame does not carry over to a kind that draws no type
            // list.
            typeListRect = null
            typeMaxScroll = 0

            // Close is anchored 68 from the right edge: 56 wide plus a 12 margin. Apply sits 62 to
            // its left, which is 56 wide plus a 6 gap.
            val closeRect = Rect(r.x + r.w - 68, r.y + 8, 56, 20)
            val applyRect = Rect(closeRect.x - 62, r.y + 8, 56, 20)
            // The title gets the space left of Apply, minus a 12 left inset and an 8 gap. For a
            // 300-wide panel: 300 - 68 - 62 - 20 = 150.
            drawTrimmed(graphics, activePrompt.kind.title, r.x + 12, r.y + 14, applyRect.x - r.x - 20, TEXT_PRIMARY)
            // Only the label depends on the confirmation flag. Both labels submit through the same
            // call.
            addModalButton(graphics, applyRect, if (activePrompt.kind.confirmation) "Confirm" else "Apply", GREEN, mouseX, mouseY) {
                submitAdminPrompt(activePrompt)
            }
            addModalButton(graphics, closeRect, "Cancel", RED, mouseX, mouseY) {
                closeAdminPrompt()
            }

            var y = r.y + 36
            when (activePrompt.kind) {
                AdminPromptKind.CHALLENGER -> {
                    y = renderPlayerPicker(graphics, r, y, mouseX, mouseY, partialTick)
                    drawTrimmed(graphics, "Season ${activePrompt.seasonId} selected automatically.", r.x + 12, y + 2, r.w - 24, TEXT_SECONDARY)
                    y += 16
                }
                AdminPromptKind.GYM_LEADER,
                AdminPromptKind.ELITE_FOUR -> {
                    y = renderPlayerPicker(graphics, r, y, mouseX, mouseY, partialTick)
                    y = renderBadgePicker(graphics, r, y, activePrompt, mouseX, mouseY, partialTick)
                }
                AdminPromptKind.CHAMPION -> {
                    y = renderPlayerPicker(graphics, r, y, mouseX, mouseY, partialTick)
                    drawTrimmed(graphics, "Season ${activePrompt.seasonId} selected automatically.", r.x + 12, y + 2, r.w - 24, TEXT_SECONDARY)
                    y += 16
                }
                AdminPromptKind.AWARD_BADGE -> {
                    y = renderPlayerPicker(graphics, r, y, mouseX, mouseY, partialTick)
                    y = renderBadgePicker(graphics, r, y, activePrompt, mouseX, mouseY, partialTick)
                }
                AdminPromptKind.CREATE_SEASON -> {
                    y = renderPromptTextField(graphics, primaryBox, r.x + 12, y, r.w - 24, "Season ID", mouseX, mouseY, partialTick)
                    y = renderPromptTextField(graphics, secondaryBox, r.x + 12, y, r.w - 24, "Badges required for E4", mouseX, mouseY, partialTick)
                    y = renderVisibilityToggle(graphics, activePrompt, r.x + 12, y, r.w - 24, mouseX, mouseY)
                }
                AdminPromptKind.ACTIVATE_SEASON,
                AdminPromptKind.DEACTIVATE_SEASON,
                AdminPromptKind.CLOSE_SEASON -> {
                    drawWrapped(graphics, confirmationText(activePrompt), r.x + 12, y + 4, r.w - 24, TEXT_SECONDARY, 4)
                    // Fixed advance that leaves room for up to the 4 lines passed to drawWrapped.
                    y += 58
                }
                AdminPromptKind.SET_REQUIRED -> {
                    y = renderPromptTextField(graphics, secondaryBox, r.x + 12, y, r.w - 24, "Required badges", mouseX, mouseY, partialTick)
                    drawTrimmed(graphics, "Selected: ${seasonStatusText(activePrompt.seasonId)}", r.x + 12, y + 3, r.w - 24, TEXT_SECONDARY)
                    y += 18
                }
                AdminPromptKind.SEASON_MANAGER -> {
                    y = renderSeasonManagerRoot(graphics, r, y, activePrompt, mouseX, mouseY)
                }
                AdminPromptKind.EDIT_SEASON -> {
                    y = renderEditSeasonPrompt(graphics, r, y, activePrompt, mouseX, mouseY)
                }
                AdminPromptKind.ASSIGN_POSITION -> {
                    y = renderAssignPositionPrompt(graphics, r, y, activePrompt, mouseX, mouseY, partialTick)
                }
                AdminPromptKind.EDIT_GYM_LEADERS -> {
                    y = renderStaffEditPrompt(graphics, r, y, activePrompt, AssignRole.GYM_LEADER, mouseX, mouseY)
                }
                AdminPromptKind.EDIT_ELITE_FOUR -> {
                    y = renderStaffEditPrompt(graphics, r, y, activePrompt, AssignRole.ELITE_FOUR, mouseX, mouseY)
                }
                AdminPromptKind.ADD_BADGE -> {
                    y = renderPromptTextField(graphics, primaryBox, r.x + 12, y, r.w - 24, "Display name", mouseX, mouseY, partialTick)
                    y = renderBadgePicker(graphics, r, y, activePrompt, mouseX, mouseY, partialTick)
                }
            }
        } finally {
            graphics.method_51448().method_22909()
        }
    }

    private fun renderSeasonManagerRoot(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int
    ): Int {
        // Subtracting 30 covers the 12 insets on each side and a 6 gap. The right button takes the
        // remainder, so an odd pixel goes to it. For w=301: left 135, right 301 - 24 - 135 - 6 =
        // 136.
        val width = (rect.w - 30) / 2
        val editRect = Rect(rect.x + 12, y, width, 28)
        val createRect = Rect(editRect.x + editRect.w + 6, y, rect.w - 24 - editRect.w - 6, 28)
        addModalButton(graphics, editRect, "Edit Season", GOLD, mouseX, mouseY) {
            // Boxes are preloaded from the selected season. If the season is missing from the
            // snapshot, the requirement box is cleared instead.
            adminPrompt = prompt.copy(kind = AdminPromptKind.EDIT_SEASON, seasonId = prompt.seasonId)
            primaryBox?.method_1852(prompt.seasonId.toString())
            secondaryBox?.method_1852(seasonById(prompt.seasonId)?.requiredEliteFourBadges?.toString() ?: "")
        }
        addModalButton(graphics, createRect, "Create Season", GREEN, mouseX, mouseY) {
            openAdminPrompt(AdminPromptKind.CREATE_SEASON)
        }
        drawWrapped(graphics, "Edit Season supports the active season, the next hidden/inactive season, and previous seasons with a guarded reopen action.", rect.x + 12, y + 40, rect.w - 24, TEXT_SECONDARY, 3)
        return y + 78
    }

    private fun renderEditSeasonPrompt(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int
    ): Int {
        var top = renderSeasonChoices(graphics, rect, y, prompt, editableSeasonChoices(), mouseX, mouseY)
        val actionW = rect.w - 24
        // The second column starts at 12 + half + 6, written below as 18 + half.
        val half = (actionW - 6) / 2
        addModalButton(graphics, Rect(rect.x + 12, top, half, 22), "Set E4 Requirement", GOLD, mouseX, mouseY) {
            adminPrompt = prompt.copy(kind = AdminPromptKind.SET_REQUIRED, parent = prompt)
            secondaryBox?.method_1852(seasonById(prompt.seasonId)?.requiredEliteFourBadges?.toString() ?: "")
        }
        addModalButton(graphics, Rect(rect.x + 18 + half, top, half, 22), "Award Badge", GREEN, mouseX, mouseY) {
            adminPrompt = prompt.copy(kind = AdminPromptKind.AWARD_BADGE, parent = prompt)
            primaryBox?.method_1852("")
            secondaryBox?.method_1852("")
        }
        top += 28
        addModalButton(graphics, Rect(rect.x + 12, top, half, 22), "Edit Gym Leaders", GREEN, mouseX, mouseY) {
            adminPrompt = prompt.copy(kind = AdminPromptKind.EDIT_GYM_LEADERS, parent = prompt)
            // promptScrollOffset is shared by every prompt, so a new staff list always starts at
            // the top.
            promptScrollOffset = 0
        }
        addModalButton(graphics, Rect(rect.x + 18 + half, top, half, 22), "Edit Elite Four", MUTED_BLUE, mouseX, mouseY) {
            adminPrompt = prompt.copy(kind = AdminPromptKind.EDIT_ELITE_FOUR, parent = prompt)
            promptScrollOffset = 0
        }
        top += 28
        addModalButton(graphics, Rect(rect.x + 12, top, actionW, 22), "Adjust Player Roles", MUTED_BLUE, mouseX, mouseY) {
            adminPrompt = prompt.copy(
                kind = AdminPromptKind.ASSIGN_POSITION,
                selectedRole = AssignRole.CHALLENGER,
                parent = prompt
            )
            primaryBox?.method_1852("")
            secondaryBox?.method_1852("")
            tertiaryBox?.method_1852("")
            typeSearchBox?.method_1852("")
        }
        top += 28
        val selectedSeason = seasonById(prompt.seasonId)
        // A season below the active id counts as a reopen candidate. An unknown season is never
        // one.
        val reopenCandidate = selectedSeason != null && selectedSeason.id < snapshot.activeSeasonId
        val selectedActive = selectedSeason?.active ?: false
        // Active takes precedence over reopen. Re-open and Activate both lead to ACTIVATE_SEASON,
        // and only the label and the warning below differ.
        val primaryLabel = if (selectedActive) "De-activate Season" else if (reopenCandidate) "Re-open Season" else "Activate Season"
        val primaryKind = if (selectedActive) AdminPromptKind.DEACTIVATE_SEASON else AdminPromptKind.ACTIVATE_SEASON
        addModalButton(graphics, Rect(rect.x + 12, top, half, 22), primaryLabel, MUTED_BLUE, mouseX, mouseY) {
            adminPrompt = prompt.copy(kind = primaryKind, parent = prompt)
        }
        addModalButton(graphics, Rect(rect.x + 18 + half, top, half, 22), "Close Season", RED, mouseX, mouseY) {
            adminPrompt = prompt.copy(kind = AdminPromptKind.CLOSE_SEASON, parent = prompt)
        }
        if (reopenCandidate) {
            drawTrimmed(graphics, "Re-opening a previous season is intentional and will make it active again.", rect.x + 12, top + 28, rect.w - 24, RED)
        }
        return top + 46
    }

    private fun renderAssignPositionPrompt(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float
    ): Int {
        var top = renderPlayerPicker(graphics, rect, y, mouseX, mouseY, partialTick)
        top = renderRoleChoices(graphics, rect, top, prompt, mouseX, mouseY)
        top = renderSeasonChoices(graphics, rect, top, prompt, assignmentSeasonChoices(), mouseX, mouseY)
        // A missing role is treated as Challenger, which shows no type/theme or badge pickers.
        if ((prompt.selectedRole ?: AssignRole.CHALLENGER).staff) {
            top = renderTypeThemePicker(graphics, rect, top, prompt, mouseX, mouseY, partialTick)
            top = renderBadgePicker(graphics, rect, top, prompt, mouseX, mouseY, partialTick)
        }
        return top
    }

    private fun renderStaffEditPrompt(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        role: AssignRole,
        mouseX: Int,
        mouseY: Int
    ): Int {
        val label = if (role == AssignRole.ELITE_FOUR) "Elite Four" else "Gym Leader"
        // Trainers are matched on the role's display text, case-insensitive. This is not
        // AssignRole.label, which is "Gym"/"E4".
        val roleValues = snapshot.trainers
            .filter { it.role.equals(label, ignoreCase = true) }
            .sortedBy { it.name }
        // The viewport runs from y down to 12 above the panel's bottom edge.
        val viewport = Rect(rect.x + 12, y, rect.w - 24, rect.y + rect.h - 12 - y)
        val rowHeight = 48
        // Example: 5 trainers * 48 = 240 against a 180-high viewport gives a maximum scroll of 60.
        // The offset is clamped every frame because the list can shrink between frames.
        promptMaxScroll = (roleValues.size * rowHeight - viewport.h).coerceAtLeast(0)
        promptScrollOffset = promptScrollOffset.coerceIn(0, promptMaxScroll)
        // This returns before the paired calls around the loop, so neither of them runs on an
        // empty list.
        if (roleValues.isEmpty()) {
            drawCenteredTrimmed(graphics, "No ${role.label} players are assigned.", viewport.x, viewport.y + 18, viewport.w, TEXT_MUTED)
            promptMaxScroll = 0
            return viewport.y + viewport.h
        }

        graphics.method_44379(viewport.x, viewport.y, viewport.x + viewport.w, viewport.y + viewport.h)
        roleValues.forEachIndexed { index, trainer ->
            val cardY = viewport.y + index * rowHeight - promptScrollOffset
            // Rows lying entirely above or below the viewport are skipped. With offset 60 and
            // rowHeight 48, row 0 spans -60..-12 relative to the top and is skipped.
            if (cardY + rowHeight < viewport.y || cardY > viewport.y + viewport.h) return@forEachIndexed
            // A card is 4 shorter than its row, leaving a gap between cards.
            val card = Rect(viewport.x, cardY, viewport.w, rowHeight - 4)
            val hovered = contains(card, mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(card.x, card.y, card.x + card.w, card.y + card.h, if (hovered) CARD_HOVER else CARD)
            graphics.method_25294(card.x, card.y, card.x + 3, card.y + card.h, assignRoleAccent(role))
            // Text width stops 192 short of the card edge, 10 short of where the buttons begin at
            // w - 182.
            drawTrimmed(graphics, trainer.name, card.x + 10, card.y + 5, card.w - 192, TEXT_PRIMARY)
            val detail = "${if (trainer.badgeName.isBlank()) "No badge" else trainer.badgeName} - ${if (trainer.theme.isBlank()) "No type/theme" else trainer.theme}"
            drawTrimmed(graphics, detail, card.x + 10, card.y + 20, card.w - 192, TEXT_SECONDARY)
            addModalButton(graphics, Rect(card.x + card.w - 182, card.y + 12, 42, 20), "Edit", GOLD, mouseX, mouseY) {
                openRoleAdjustPrompt(prompt, trainer, role)
            }
            // Elite Four rows get an extra "To Gym" move. Both layouts end their Challenger button
            // 6 from the card's right edge.
            if (role == AssignRole.ELITE_FOUR) {
                addModalButton(graphics, Rect(card.x + card.w - 134, card.y + 12, 54, 20), "To Gym", GREEN, mouseX, mouseY) {
                    sendRoleChangeFromTrainer(trainer, AssignRole.GYM_LEADER, prompt.seasonId)
                }
                addModalButton(graphics, Rect(card.x + card.w - 74, card.y + 12, 68, 20), "Challenger", RED, mouseX, mouseY) {
                    // The payload is the season id and the trainer name joined by "|".
                    send(AssignRole.CHALLENGER.action, "${prompt.seasonId}|${trainer.name}")
                }
            } else {
                // Gym rows have no move to Elite Four, so one wider Challenger button fills the
                // space from w - 119 to w - 6.
                addModalButton(graphics, Rect(card.x + card.w - 119, card.y + 12, 113, 20), "Challenger", RED, mouseX, mouseY) {
                    send(AssignRole.CHALLENGER.action, "${prompt.seasonId}|${trainer.name}")
                }
            }
        }
        // Paired with the call before the loop and reached only when the list is non-empty.
        graphics.method_44380()
        drawBadgeViewportOutline(graphics, viewport)
        return viewport.y + viewport.h
    }

}
