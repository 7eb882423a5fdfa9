package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_437

/**
 * Gym League screen; the methods shown draw the pieces of the admin prompt. Each render* method
 * takes a top y and returns the y where the next piece starts.
 */
class GymLeagueScreen : class_437(class_2561.method_43470("Gym League")) {
    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false)
    }

    private enum class BadgeSort(val label: String) {
        NAME("Name"),
        NAMESPACE("Mod"),
        ITEM_ID("ID")
    }

    private val modalButtons: MutableList<ActionButton> = mutableListOf()

    private var adminPrompt: AdminPrompt? = null
    private var primaryBox: class_342? = null
    private var secondaryBox: class_342? = null
    private var tertiaryBox: class_342? = null
    private var promptScrollOffset: Int = 0
    private var promptMaxScroll: Int = 0
    private var badgeSort: BadgeSort = BadgeSort.NAME
    private var badgeSortDropdownOpen: Boolean = false
    private var typeSearchBox: class_342? = null
    private var typeScrollOffset: Int = 0
    private var typeMaxScroll: Int = 0
    private var typeListRect: Rect? = null

    private fun renderRoleChoices(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int,
    ): Int {
        val roles = AssignRole.entries
        val gap = 4
        // Role buttons share the width left after a 12px margin on each side and 4px gaps. With
        // rect.w = 300: (300 - 24 - 12) / 4 = 66.
        val buttonW = (rect.w - 24 - gap * (roles.size - 1)) / roles.size
        roles.forEachIndexed { index, role ->
            val button = Rect(rect.x + 12 + index * (buttonW + gap), y, buttonW, 21)
            addModalButton(
                graphics,
                button,
                role.label,
                if (prompt.selectedRole == role) assignRoleAccent(role) else TEXT_MUTED,
                mouseX,
                mouseY
            ) {
                // Picking a role also resets both scroll offsets, so the lists below start again
                // from the top.
                adminPrompt = prompt.copy(selectedRole = role)
                promptScrollOffset = 0
                typeScrollOffset = 0
            }
        }
        // The button is 21 tall, plus 7px of spacing.
        return y + 28
    }

    private fun renderSeasonChoices(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        seasons: List<OpenGymLeagueGuiPayload.SeasonEntry>,
        mouseX: Int,
        mouseY: Int,
    ): Int {
        if (seasons.isEmpty()) {
            drawTrimmed(graphics, "No seasons are available.", rect.x + 12, y + 5, rect.w - 24, RED)
            return y + 24
        }
        val gap = 4
        val visible = seasons.take(4)
        // At most four seasons are shown. The divisor is kept at least 1, and each button is at
        // least 54 wide. With rect.w = 300 and four seasons: (300 - 24 - 12) / 4 = 66.
        val buttonW = (rect.w - 24 - gap * (visible.size - 1)).div(visible.size.coerceAtLeast(1)).coerceAtLeast(54)
        visible.forEachIndexed { index, season ->
            val button = Rect(rect.x + 12 + index * (buttonW + gap), y, buttonW, 21)
            val selected = prompt.seasonId == season.id
            val label = when {
                season.active -> "S${season.id} Active"
                !season.visible -> "S${season.id} Hidden"
                else -> "S${season.id}"
            }
            addModalButton(
                graphics,
                button,
                label,
                if (selected) GOLD else TEXT_MUTED,
                mouseX,
                mouseY
            ) {
                // The copy is taken from the prompt captured when this frame was drawn.
                adminPrompt = prompt.copy(seasonId = season.id)
                // Editing loads the season's Elite Four badge requirement; otherwise the typed text is kept
                secondaryBox?.method_1852(
                    if (prompt.kind == AdminPromptKind.EDIT_SEASON) {
                        season.requiredEliteFourBadges.toString()
                    } else {
                        // Writing the current text back leaves the field as typed.
                        secondaryBox?.method_1882().orEmpty()
                    }
                )
                promptScrollOffset = 0
            }
        }
        return y + 28
    }

    private fun renderTypeThemePicker(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ): Int {
        val typeButton = Rect(rect.x + 12, y, 72, 20)
        val themeButton = Rect(typeButton.x + typeButton.w + 6, y, 72, 20)
        // The search field takes the rest of the row. With rect.w = 300 it starts at x+168 and is
        // 300 - 12 - 168 = 120 wide.
        val search = Rect(themeButton.x + themeButton.w + 6, y + 2, rect.x + rect.w - 12 - (themeButton.x + themeButton.w + 6), 16)
        addModalButton(graphics, typeButton, "Type", if (!prompt.themeMode) GREEN else TEXT_MUTED, mouseX, mouseY) {
            adminPrompt = prompt.copy(themeMode = false)
            typeScrollOffset = 0
        }
        addModalButton(graphics, themeButton, "Theme", if (prompt.themeMode) GOLD else TEXT_MUTED, mouseX, mouseY) {
            adminPrompt = prompt.copy(themeMode = true)
        }
        if (!prompt.themeMode) {
            typeSearchBox?.apply {
                field_22764 = true
                field_22763 = true
                method_46421(search.x)
                method_46419(search.y)
                // The search field is kept at least 50 wide even when little room is left.
                method_25358(search.w.coerceAtLeast(50))
                method_25394(graphics, mouseX, mouseY, partialTick)
            }
        }

        var nextY = y + 25
        if (prompt.themeMode) {
            // Theme mode clears the type list area and its scroll range, so neither carries over
            // from the type view.
            typeListRect = null
            typeMaxScroll = 0
            nextY = renderPromptTextField(graphics, tertiaryBox, rect.x + 12, nextY, rect.w - 24, "Theme", mouseX, mouseY, partialTick)
        } else {
            // The search ignores surrounding spaces and case. Blank text matches every option.
            val searchText = typeSearchBox?.method_1882().orEmpty().trim().lowercase()
            val options = typeOptions().filter { option ->
                searchText.isBlank() || option.label.lowercase().contains(searchText)
            }
            val columns = 2
            val gap = 4
            val buttonW = (rect.w - 24 - gap * (columns - 1)) / columns
            val rowH = 22
            val viewportH = 72
            val list = Rect(rect.x + 12, nextY, rect.w - 24, viewportH)
            typeListRect = list
            // Rows are counted by rounding up. 9 options in 2 columns make 5 rows, 5 * 22 = 110
            // high, so typeMaxScroll = 110 - 72 = 38.
            val contentHeight = ((options.size + columns - 1) / columns) * rowH
            typeMaxScroll = (contentHeight - list.h).coerceAtLeast(0)
            // The offset is clamped again each frame, because narrowing the search can shrink the
            // maximum below the current offset.
            typeScrollOffset = typeScrollOffset.coerceIn(0, typeMaxScroll)
            // The clip set here stays active until method_44380 below. Every button drawn between
            // the two calls is cut to the list area.
            graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
            options.forEachIndexed { index, type ->
                val row = index / columns
                val col = index % columns
                // Row y moves up by the scroll offset, so scrolling shifts buttons rather than the
                // viewport.
                val button = Rect(rect.x + 12 + col * (buttonW + gap), nextY + row * rowH - typeScrollOffset, buttonW, 20)
                // Only buttons overlapping the scrolled viewport are added
                if (button.y + button.h >= list.y && button.y <= list.y + list.h) {
                    addModalTypeButton(graphics, button, type, prompt.selectedType == type.label, mouseX, mouseY) {
                        adminPrompt = prompt.copy(themeMode = false, selectedType = type.label)
                    }
                }
            }
            graphics.method_44380()
            drawBadgeViewportOutline(graphics, list)
            renderTypeScrollbar(graphics, list)
            nextY += viewportH + 6
        }
        return nextY
    }

    private fun renderPromptTextField(
        graphics: class_332,
        box: class_342?,
        x: Int,
        y: Int,
        w: Int,
        label: String,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ): Int {
        graphics.method_51433(field_22793, label, x, y, TEXT_SECONDARY, false)
        box?.apply {
            field_22764 = true
            field_22763 = true
            method_46421(x)
            method_46419(y + 11)
            method_25358(w)
            method_25394(graphics, mouseX, mouseY, partialTick)
        }
        // The label sits 11px above the field, and the whole block takes 33px.
        return y + 33
    }

    private fun renderVisibilityToggle(graphics: class_332, prompt: AdminPrompt, x: Int, y: Int, w: Int, mouseX: Int, mouseY: Int): Int {
        val left = Rect(x, y, w / 2 - 3, 20)
        val right = Rect(x + w / 2 + 3, y, w / 2 - 3, 20)
        addModalButton(graphics, left, "Visible", if (prompt.visibleSeason) GREEN else TEXT_MUTED, mouseX, mouseY) {
            adminPrompt = prompt.copy(visibleSeason = true)
        }
        addModalButton(graphics, right, "Hidden", if (!prompt.visibleSeason) GOLD else TEXT_MUTED, mouseX, mouseY) {
            adminPrompt = prompt.copy(visibleSeason = false)
        }
        return y + 27
    }

    private fun renderPlayerPicker(
        graphics: class_332,
        rect: Rect,
        y: Int,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ): Int {
        var nextY = renderPromptTextField(graphics, primaryBox, rect.x + 12, y, rect.w - 24, "Player", mouseX, mouseY, partialTick)
        val query = primaryBox?.method_1882().orEmpty().trim().lowercase()
        // Suggestions are filtered by the trimmed, lowercased query and capped by what fits in
        // rect.
        val players = playerCandidates(query).take(playerSuggestionLimit(rect))
        if (players.isNotEmpty()) {
            // A background is drawn only when there are suggestions: 18px per row.
            graphics.method_25294(rect.x + 12, nextY, rect.x + rect.w - 12, nextY + players.size * 18, PANEL_DARK)
        }
        players.forEach { player ->
            val row = Rect(rect.x + 12, nextY, rect.w - 24, 18)
            addModalPlayerRow(graphics, row, player, mouseX, mouseY) {
                primaryBox?.method_1852(player.name)
            }
            nextY += 18
        }
        return nextY + 4
    }

    private fun renderBadgePicker(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int,
        partialTick: Float,
    ): Int {
        val selected = prompt.selectedBadge
        var nextY = renderBadgeFilterRow(graphics, rect, y, mouseX, mouseY, partialTick)
        val list = promptBadgeListRect(prompt, nextY)
        val badges = badgeCandidates(prompt)
        // Each badge row is 34 tall. With 10 badges and list.h = 150, promptMaxScroll = 340 - 150
        // = 190.
        val contentHeight = badges.size * 34
        promptMaxScroll = (contentHeight - list.h).coerceAtLeast(0)
        promptScrollOffset = promptScrollOffset.coerceIn(0, promptMaxScroll)
        // A zero-height list draws no rows and registers no row buttons.
        if (list.h > 0) {
            graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
            badges.forEachIndexed { index, badge ->
                val rowY = list.y + index * 34 - promptScrollOffset
                // A partly visible row still counts. With list.y = 100 and offset 50, row 1 sits
                // at 84, and 84 + 34 ≥ 100 keeps it.
                if (rowY + 34 >= list.y && rowY <= list.y + list.h) {
                    val row = Rect(list.x, rowY, list.w, 34)
                    addModalBadgeRow(graphics, row, badge, badge.id == selected?.id, mouseX, mouseY) {
                        adminPrompt = prompt.copy(selectedBadge = badge)
                        // A new badge takes the picked badge's name unless one was typed
                        if (prompt.kind == AdminPromptKind.ADD_BADGE && primaryBox?.method_1882().isNullOrBlank()) {
                            primaryBox?.method_1852(badge.displayName)
                        }
                    }
                }
            }
            graphics.method_44380()
            drawBadgeViewportOutline(graphics, list)
        }
        // The dropdown is drawn after the list so it paints over the rows. It opens at y+20, just
        // under the 18-high sort button.
        renderBadgeSortDropdown(graphics, rect, y + 20, mouseX, mouseY)
        return list.y + list.h + 4
    }

    private fun renderBadgeFilterRow(graphics: class_332, rect: Rect, y: Int, mouseX: Int, mouseY: Int, partialTick: Float): Int {
        val sort = Rect(rect.x + 12, y, 96, 18)
        // With rect.w = 300 the search field spans x+114 to x+288, ending 12px inside the right
        // edge like the sort button's left margin.
        val search = Rect(sort.x + sort.w + 6, y + 1, rect.w - 30 - sort.w, 16)
        addModalButton(graphics, sort, "Sort: ${badgeSort.label}", GOLD, mouseX, mouseY) {
            badgeSortDropdownOpen = !badgeSortDropdownOpen
        }
        secondaryBox?.apply {
            field_22764 = true
            field_22763 = true
            method_46421(search.x)
            method_46419(search.y)
            method_25358(search.w)
            method_25394(graphics, mouseX, mouseY, partialTick)
        }
        return y + 22
    }

    /**
     * Options stack in BadgeSort order, 18px apart. Choosing one also closes the dropdown.
     */
    private fun renderBadgeSortDropdown(graphics: class_332, rect: Rect, y: Int, mouseX: Int, mouseY: Int) {
        if (!badgeSortDropdownOpen) return
        BadgeSort.entries.forEachIndexed { index, sort ->
            val option = Rect(rect.x + 12, y + index * 18, 96, 18)
            addModalButton(graphics, option, sort.label, if (badgeSort == sort) GOLD else TEXT_MUTED, mouseX, mouseY) {
                badgeSort = sort
                badgeSortDropdownOpen = false
            }
        }
    }

    private fun addModalButton(
        graphics: class_332,
        rect: Rect,
        text: String,
        accent: Int,
        mouseX: Int,
        mouseY: Int,
        action: () -> Unit
    ) {
        // The click area recorded here is exactly the rectangle drawn below.
        modalButtons.add(ActionButton(rect, text, "", accent, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else PANEL_DARK)
        // A 3px stripe on the left edge shows the accent colour.
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, accent)
        drawCenteredTrimmed(graphics, text, rect.x, rect.y + 6, rect.w, TEXT_PRIMARY)
    }

    private fun addModalTypeButton(
        graphics: class_332,
        rect: Rect,
        type: TypeOption,
        selected: Boolean,
        mouseX: Int,
        mouseY: Int,
        action: () -> Unit
    ) {
        modalButtons.add(ActionButton(rect, type.label, "", type.accent, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (selected) alpha(type.accent, 72) else if (hovered) CARD_HOVER else PANEL_DARK)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (selected) type.accent else alpha(type.accent, 140))
        // The icon occupies the area left of x+30, where the label starts.
        drawTypeIcon(graphics, type, rect.x + 7, rect.y + 1)
        drawTrimmed(graphics, type.label, rect.x + 30, rect.y + 6, rect.w - 36, TEXT_PRIMARY)
    }

}
