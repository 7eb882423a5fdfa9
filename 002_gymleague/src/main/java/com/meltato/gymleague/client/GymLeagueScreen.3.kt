package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

class GymLeagueScreen : class_437(class_2561.method_43473()) {
    private enum class LeaderboardSort(val label: String, val accent: Int) {
        POSITION("League Position", GREEN),
        BADGES("Badge Count", GOLD),
    }

    private lateinit var snapshot: GuiSnapshot
    private val buttons = mutableListOf<ActionButton>()
    private var selectedSeasonId = 0
    private var leaderboardSort = LeaderboardSort.POSITION
    private var seasonDropdownOpen = false
    private var leaderboardDropdownOpen = false
    /**
     * One offset is shared by the badge box and the leaderboard table.
     */
    private var scrollOffset = 0

    private fun renderBadges(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val list = layout.list()
        // With no seasons in the snapshot, a single entry is built from the active season, so the
        // list is never empty and seasons.first() below cannot throw.
        val seasons = snapshot.seasons.ifEmpty {
            listOf(
                OpenGymLeagueGuiPayload.SeasonEntry(
                    snapshot.activeSeasonId,
                    snapshot.activeSeasonName,
                    snapshot.requiredEliteFourBadges,
                    true,
                    true,
                    false,
                ),
            )
        }
        // A selected id that matches no listed season falls back to the first one. It is then
        // written back so clicks and later frames agree with what is shown.
        val selectedSeason = seasons.firstOrNull { it.id == selectedSeasonId } ?: seasons.first()
        selectedSeasonId = selectedSeason.id

        val seasonButton = Rect(list.x, list.y, 112, 22)
        renderSeasonSelector(graphics, seasonButton, selectedSeason, mouseX, mouseY)

        // The status strip is at least 80 wide, even if that runs past the list edge.
        val statusRect = Rect(
            x = seasonButton.x + seasonButton.w + 8,
            y = seasonButton.y,
            w = (list.w - seasonButton.w - 8).coerceAtLeast(80),
            h = seasonButton.h,
        )
        val statusLabel = if (selectedSeason.id == snapshot.activeSeasonId) "Active season" else "Viewing archived season"
        drawCompactLine(
            graphics,
            statusRect,
            "$statusLabel - E4 ${eliteFourDefeatedForSeason(selectedSeasonId)}/${eliteFourTotal()}",
            MUTED_BLUE,
        )

        val sections = badgeSectionsForSeason(selectedSeasonId)
        val boxY = seasonButton.y + seasonButton.h + 9
        // Keep at least 48 pixels of viewport even when the panel is short.
        val viewportHeight = (layout.panelY + layout.panelH - 6 - boxY).coerceAtLeast(48)
        val viewport = Rect(list.x, boxY, list.w, viewportHeight)
        val boxHeight = badgeBoxHeight(list.w, sections)
        val badgeBox = Rect(list.x, boxY, list.w, boxHeight)
        // Clamp the scroll each frame so a stale offset from a taller season or the other view
        // cannot scroll past the end. For example, boxHeight 300 and viewport 200 allow 0..100,
        // and content shorter than the viewport allows only 0.
        scrollOffset = scrollOffset.coerceIn(0, (boxHeight - viewportHeight).coerceAtLeast(0))
        renderBadgeBox(graphics, badgeBox, viewport, sections, mouseX, mouseY)
        finishBadgeBox(graphics, viewport, boxHeight, mouseX, mouseY)
        // Draw the dropdown last so it sits on top of the badge box.
        if (seasonDropdownOpen) {
            renderSeasonDropdown(graphics, seasonButton, seasons, mouseX, mouseY)
        }
    }

    private fun renderSeasonSelector(
        graphics: class_332,
        rect: Rect,
        season: OpenGymLeagueGuiPayload.SeasonEntry,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Click targets are registered during rendering, so a control that is not drawn this frame
        // cannot be clicked.
        buttons.add(
            ActionButton(rect, "Season", "", GOLD, true, false) {
                seasonDropdownOpen = !seasonDropdownOpen
                // Opening one dropdown closes the other so only one overlay is ever open.
                leaderboardDropdownOpen = false
            },
        )
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered || seasonDropdownOpen) CARD_HOVER else PANEL_DARK)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, GOLD)
        drawTrimmed(graphics, "Season ${season.id}", rect.x + 10, rect.y + 6, rect.w - 30, TEXT_PRIMARY)
        drawDropdownArrow(graphics, rect.x + rect.w - 17, rect.y + 8, seasonDropdownOpen, GOLD)
    }

    private fun renderSeasonDropdown(
        graphics: class_332,
        anchor: Rect,
        seasons: List<OpenGymLeagueGuiPayload.SeasonEntry>,
        mouseX: Int,
        mouseY: Int,
    ) {
        seasons.forEachIndexed { index, season ->
            val rect = Rect(anchor.x, anchor.y + anchor.h + index * 20, anchor.w, 20)
            buttons.add(
                ActionButton(rect, "Season ${season.id}", "", GOLD, true, false) {
                    selectedSeasonId = season.id
                    seasonDropdownOpen = false
                    // Reset the scroll because the new season's badge box can have a different
                    // height.
                    scrollOffset = 0
                },
            )
            val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
            val selected = season.id == selectedSeasonId
            graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered || selected) CARD_HOVER else PANEL_DARK)
            graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (selected) GOLD else alpha(GOLD, 150))
            drawTrimmed(graphics, "Season ${season.id}", rect.x + 10, rect.y + 5, rect.w - 20, if (selected) GOLD else TEXT_PRIMARY)
        }
    }

    private fun drawCompactLine(graphics: class_332, rect: Rect, text: String, accent: Int) {
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, alpha(accent, 34))
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, accent)
        drawTrimmed(graphics, text, rect.x + 10, rect.y + 6, rect.w - 20, TEXT_SECONDARY)
    }

    private fun renderBadgeBox(
        graphics: class_332,
        box: Rect,
        viewport: Rect,
        sections: List<BadgeSection>,
        mouseX: Int,
        mouseY: Int,
    ) {
        // Content is drawn shifted up by the scroll offset. Everything below uses this y, not
        // box.y.
        val translationY = box.y - scrollOffset
        // Clip all badge drawing to the viewport.
        graphics.method_44379(viewport.x, viewport.y, viewport.x + viewport.w, viewport.y + viewport.h)
        // The viewport is filled as well as the scrolled box, so the area below a box shorter than
        // the viewport still gets the background.
        graphics.method_25294(box.x, viewport.y, box.x + box.w, viewport.y + viewport.h, BADGE_BOX)
        graphics.method_25294(box.x, translationY, box.x + box.w, translationY + box.h, BADGE_BOX)

        val allBadges = sections.flatMap { it.badges }
        // The first non-empty section's title and progress sit in the box header. Later sections
        // draw their own titles inside the loop.
        val firstTitle = sections.firstOrNull { it.badges.isNotEmpty() }?.title ?: "Gym Leader Badges"
        graphics.method_51433(field_22793, firstTitle, box.x + 12, translationY + 9, TEXT_SECONDARY, false)
        sections.firstOrNull { it.badges.isNotEmpty() }?.let { section ->
            drawRightAligned(
                graphics,
                badgeSectionProgress(section),
                box.x + box.w - 12,
                translationY + 9,
                TEXT_SECONDARY,
            )
        }
        if (allBadges.isEmpty()) {
            drawCenteredTrimmed(graphics, "No badges set for this season.", box.x, translationY + 50, box.w, TEXT_MUTED)
            // Close the clip before the early return, or it would stay open for everything drawn
            // after the badge box.
            graphics.method_44380()
            drawBadgeViewportOutline(graphics, viewport)
            return
        }

        // The first grid starts 31 below the top, leaving room for that header line.
        var sectionY = translationY + 31
        sections.filter { it.badges.isNotEmpty() }.forEachIndexed { sectionIndex, section ->
            if (sectionIndex > 0) {
                graphics.method_51433(field_22793, section.title, box.x + 12, sectionY, TEXT_SECONDARY, false)
                drawRightAligned(graphics, badgeSectionProgress(section), box.x + box.w - 12, sectionY, TEXT_SECONDARY)
                sectionY += 16
            }

            val grid = badgeGrid(box, section.badges.size)
            section.badges.forEachIndexed { index, badge ->
                val row = index / grid.columns
                val col = index % grid.columns
                val rowStart = row * grid.columns
                // The last row may be partial and is centred on its own width. With 7 badges in 4
                // columns, row 1 holds 3 badges and is 3*slot + 2*gap wide.
                val badgesInRow = (section.badges.size - rowStart).coerceAtMost(grid.columns)
                val rowWidth = badgesInRow * grid.slot + (badgesInRow - 1).coerceAtLeast(0) * grid.gap
                val rowX = box.x + (box.w - rowWidth) / 2
                val x = rowX + col * (grid.slot + grid.gap)
                val y = sectionY + row * (grid.slot + grid.gap)
                val centerX = x + grid.slot / 2
                val centerY = y + grid.slot / 2
                // Slots wholly outside the viewport are skipped. The clip alone would hide them
                // but still draw them.
                if (centerY + grid.slot / 2 >= viewport.y && centerY - grid.slot / 2 <= viewport.y + viewport.h) {
                    renderBadgeSlot(graphics, badge, centerX, centerY, grid.slot, mouseX, mouseY)
                }
            }
            val rows = rowsFor(section.badges.size, grid.columns)
            // Advance by the section's rows with gaps only between them, plus 12 before the next
            // section title.
            sectionY += rows * grid.slot + (rows - 1).coerceAtLeast(0) * grid.gap + 12
        }
        graphics.method_44380()
        drawBadgeViewportOutline(graphics, viewport)
    }

    private fun badgeSectionProgress(section: BadgeSection): String =
        "${section.badges.count { it.earned }}/${section.badges.size}"

    private fun renderBadgeSlot(
        graphics: class_332,
        badge: BadgeDisplay,
        centerX: Int,
        centerY: Int,
        slot: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        // The radius is at least 10 so the 16-pixel item icon, drawn at centre minus 8, fits
        // inside the ring.
        val radius = (slot / 2).coerceAtLeast(10)
        // Hover uses squared distance against the circle, not the square slot.
        val hovered = (mouseX - centerX) * (mouseX - centerX) + (mouseY - centerY) * (mouseY - centerY) <= radius * radius
        if (badge.earned) {
            fillCircle(graphics, centerX, centerY, radius, alpha(GOLD, if (hovered) 110 else 86))
            // The inner fill is 3 smaller, leaving a 3-pixel gold ring for earned badges and 2 for
            // unearned ones.
            fillCircle(graphics, centerX, centerY, radius - 3, BADGE_SLOT)
            drawItemIcon(graphics, itemStack(badge.iconItemId, class_1802.field_8397.method_7854()), centerX - 8, centerY - 8)
        } else {
            fillCircle(graphics, centerX, centerY, radius, alpha(TEXT_MUTED, if (hovered) 90 else 62))
            fillCircle(graphics, centerX, centerY, radius - 2, BADGE_BOX)
        }
    }

    private fun renderLeaderboard(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val sortButton = layout.sortButton()
        renderSortButton(graphics, sortButton, mouseX, mouseY)

        val rect = layout.table()
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, PANEL_DARK)
        renderLeaderboardHeader(graphics, rect)
        val sorted = sortedLeaderboardEntries()
        if (sorted.isEmpty()) {
            drawCenteredTrimmed(graphics, "No players have Gym League data yet.", rect.x, rect.y + 42, rect.w, TEXT_MUTED)
            finishTable(rect, sorted.size)
            return
        }
        val rowStartY = rect.y + 22
        // Rows are clipped below the 22-pixel header so scrolled rows never cover it.
        graphics.method_44379(rect.x, rowStartY, rect.x + rect.w, rect.y + rect.h)
        sorted.forEachIndexed { index, entry ->
            val rowY = rowStartY + index * 24 - scrollOffset
            // Only rows overlapping the visible table area are drawn.
            if (rowY + 24 >= rowStartY && rowY <= rect.y + rect.h) {
                renderLeaderboardRow(graphics, rect, index, entry, rowY, mouseX, mouseY)
            }
        }
        graphics.method_44380()
        finishTable(rect, sorted.size)
        renderTableScrollbar(graphics, rect, mouseX, mouseY)
        // Dropdown after table (and scrollbar) so its opaque BG sits on top of rows and rail.
        if (leaderboardDropdownOpen) {
            renderLeaderboardDropdown(graphics, sortButton, mouseX, mouseY)
        }
    }

    private fun renderSortButton(graphics: class_332, rect: Rect, mouseX: Int, mouseY: Int) {
        buttons.add(
            ActionButton(rect, "Sort", "", leaderboardSort.accent, true, false) {
                leaderboardDropdownOpen = !leaderboardDropdownOpen
                seasonDropdownOpen = false
            },
        )
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else PANEL_DARK)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, leaderboardSort.accent)
        drawTrimmed(graphics, "Sort: ${leaderboardSort.label}", rect.x + 10, rect.y + 6, rect.w - 28, TEXT_PRIMARY)
        graphics.method_51433(field_22793, if (leaderboardDropdownOpen) "^" else "v", rect.x + rect.w - 16, rect.y + 6, TEXT_SECONDARY, false)
    }

    private fun renderLeaderboardDropdown(graphics: class_332, anchor: Rect, mouseX: Int, mouseY: Int) {
        LeaderboardSort.entries.forEachIndexed { index, option ->
            val rect = Rect(anchor.x, anchor.y + anchor.h + index * 20, anchor.w, 20)
            buttons.add(
                ActionButton(rect, option.label, "", option.accent, true, false) {
                    leaderboardSort = option
                    leaderboardDropdownOpen = false
                    // Reset the scroll so the reordered list starts from its top.
                    scrollOffset = 0
                },
            )
            val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
            val selected = option == leaderboardSort
            graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered || selected) CARD_HOVER else PANEL_DARK)
            graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (selected) GOLD else option.accent)
            drawTrimmed(graphics, option.label, rect.x + 10, rect.y + 5, rect.w - 20, if (selected) GOLD else TEXT_PRIMARY)
        }
    }

    private fun renderLeaderboardHeader(graphics: class_332, rect: Rect) {
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + 22, CARD)
        // This 1-pixel border is the header's last line. Rows start at y + 22, directly under it.
        graphics.method_25294(rect.x, rect.y + 22 - 1, rect.x + rect.w, rect.y + 22, BORDER)
        graphics.method_51433(field_22793, "#", rect.x + 8, rect.y + 7, TEXT_SECONDARY, false)
        graphics.method_51433(field_22793, "Player", rect.x + 34, rect.y + 7, TEXT_SECONDARY, false)
        graphics.method_51433(field_22793, "Role", leaderboardRoleX(rect), rect.y + 7, TEXT_SECONDARY, false)
        drawLeaderboardBadgeHeader(graphics, rect)
        graphics.method_51433(field_22793, "E4", rect.x + rect.w - 42, rect.y + 7, TEXT_SECONDARY, false)
    }

}
