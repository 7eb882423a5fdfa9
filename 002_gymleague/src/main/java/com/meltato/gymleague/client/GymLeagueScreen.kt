package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_3532
import net.minecraft.class_437
import org.lwjgl.glfw.GLFW

class GymLeagueScreen(payload: OpenGymLeagueGuiPayload? = null) : class_437(class_2561.method_43470("Gym League")) {
    private var snapshot = GuiSnapshot.fromPayload(payload)
    private var page = Page.CHALLENGE
    private var leaderboardSort = LeaderboardSort.POSITION
    private var leaderboardDropdownOpen = false
    private var seasonDropdownOpen = false
    /**
     * Starts on the active season and is re-checked on each payload.
     */
    private var selectedSeasonId = snapshot.activeSeasonId
    /**
     * Scroll offsets are in pixels and stay within 0..their matching max.
     */
    private var scrollOffset = 0
    private var maxScroll = 0
    private var promptScrollOffset = 0
    private var promptMaxScroll = 0
    private var badgeSort = BadgeSort.NAME
    private var badgeSortDropdownOpen = false
    private var adminPrompt: AdminPrompt? = null
    private val buttons = mutableListOf<ActionButton>()
    private val modalButtons = mutableListOf<ActionButton>()

    private var primaryBox: class_342? = null
    private var secondaryBox: class_342? = null
    private var tertiaryBox: class_342? = null
    private var typeSearchBox: class_342? = null
    private var passwordBox: class_342? = null

    private var typeScrollOffset = 0
    private var typeMaxScroll = 0
    private var typeListRect: Rect? = null

    private companion object {
        private val COBBLEMON_TYPES_SMALL = class_2960.method_60655("cobblemon", "textures/gui/types_small.png")

        // Navigation accents live on each sidebar row.
        private const val SCREEN_BACKDROP = 0xf00a0f14.toInt()
        /**
         * ARGB literals above 0x7fffffff are Long in Kotlin. toInt() keeps the bit pattern as a
         * negative Int colour.
         */
        private const val PANEL = 0xf018222c.toInt()
        private const val PANEL_DARK = 0xf010171f.toInt()
        private const val CARD = 0xff202b35.toInt()
        private const val CARD_HOVER = 0xff293846.toInt()
        private const val CARD_DISABLED = 0xff17202a.toInt()
        private const val ROW_A = 0xff17212a.toInt()
        private const val ROW_B = 0xff141d26.toInt()
        private const val BADGE_BOX = 0xff2a3036.toInt()
        private const val BADGE_SLOT = 0xff1a222a.toInt()
        /**
         * This value fits in an Int (alpha 0x66), so no conversion is needed.
         */
        private const val BORDER = 0x663c5268
        private const val TEXT_PRIMARY = 0xffeaf1ea.toInt()
        private const val TEXT_SECONDARY = 0xffb7c3c8.toInt()
        private const val TEXT_MUTED = 0xff73828c.toInt()
        private const val GOLD = 0xfff2c14e.toInt()
        private const val GREEN = 0xff6dd37e.toInt()
        private const val RED = 0xffe15c5c.toInt()
        private const val MUTED_BLUE = 0xff6ca8d8.toInt()

        private const val CARD_HEIGHT = 44
        private const val CARD_GAP = 6
        private const val ADMIN_NOTICE_HEIGHT = 46
        private const val ADMIN_PASSWORD_HEIGHT = 55
        private const val ADMIN_INPUT_HEIGHT = 80
        private const val ADMIN_ROW_HEIGHT = 38
        private const val BADGE_PICKER_ROW_HEIGHT = 34
        private const val TRAINER_STATUS_HEIGHT = 48
        private const val INCOMING_EMPTY_HEIGHT = 42
        private const val INCOMING_ROW_HEIGHT = 38
        private const val DISQUALIFY_PANEL_HEIGHT = 44
        private const val ARENA_BUTTON_HEIGHT = 42
        private const val ARENA_PREVIEW_HEIGHT = 106
        private const val ARENA_STATUS_HEIGHT = 46
        private const val CHALLENGE_HEADER_HEIGHT = 24
        private const val CHALLENGE_ROW_HEIGHT = 30
        private const val LEADERBOARD_HEADER_HEIGHT = 22
        private const val LEADERBOARD_ROW_HEIGHT = 24
        private const val LEADERBOARD_BADGES_W = 44
        private const val DROPDOWN_ROW_HEIGHT = 20
        private const val SEASON_SELECTOR_HEIGHT = 22
        private const val BADGE_BOX_HEADER_HEIGHT = 31
        private const val BADGE_SECTION_LABEL_HEIGHT = 16
        private const val BADGE_SECTION_GAP = 12
        private const val BADGE_VIEW_MARGIN = 9
        private const val BADGE_VIEW_BOTTOM_GAP = 6
        private const val BADGE_GRID_MAX_COLUMNS = 6
        private const val BADGE_GRID_MIN_SLOT = 25
        private const val BADGE_GRID_MAX_SLOT = 37

        /**
         * Upper bounds for the frame on large windows.
         */
        private const val MAX_FRAME_W = 920
        private const val MAX_FRAME_H = 560
    }

    override fun method_25426() {
        primaryBox = makeBox("Target / season").also { method_37063(it) }
        secondaryBox = makeBox("Value / badge").also { method_37063(it) }
        tertiaryBox = makeBox("Type / theme").also { method_37063(it) }
        typeSearchBox = makeBox("Search type").also { method_37063(it) }
        passwordBox = makeBox("Admin password").also {
            // Caps the admin password at 64 characters.
            it.method_1880(64)
            method_37063(it)
        }
        // Place the boxes once at init, because clicks can arrive before the first render.
        updateInputBoxes(layout())
    }

    fun applyPayload(payload: OpenGymLeagueGuiPayload) {
        val previousSeason = selectedSeasonId
        snapshot = GuiSnapshot.fromPayload(payload)
        // Keep the viewer's chosen season across refreshes while the new snapshot still lists it;
        // otherwise fall back to the active season.
        selectedSeasonId = previousSeason.takeIf { id -> snapshot.seasons.any { it.id == id } } ?: snapshot.activeSeasonId
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.method_25294(0, 0, field_22789, field_22790, SCREEN_BACKDROP)
        val layout = layout()
        // Layout is recomputed every frame so the input boxes follow window resizes.
        updateInputBoxes(layout)
        renderSidebar(graphics, layout, mouseX, mouseY)
        renderHeader(graphics, layout)
        // Button lists are rebuilt by the page and prompt renderers every frame, so clicks are
        // tested against the rects from the last drawn frame.
        buttons.clear()
        modalButtons.clear()
        when (page) {
            Page.CHALLENGE -> renderChallenge(graphics, layout, mouseX, mouseY)
            Page.BADGES -> renderBadges(graphics, layout, mouseX, mouseY)
            Page.LEADERBOARD -> renderLeaderboard(graphics, layout, mouseX, mouseY)
            Page.ARENA -> renderArena(graphics, layout, mouseX, mouseY)
            Page.ADMIN -> renderAdmin(graphics, layout, mouseX, mouseY, partialTick)
        }
        renderFeedback(graphics, layout)
        renderHubBackButton(graphics, mouseX, mouseY)
        // The prompt is drawn last so it sits over the page and the back button.
        renderAdminPrompt(graphics, mouseX, mouseY, partialTick)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Only the left button triggers screen actions. Other buttons go to the default handler.
        if (button == 0) {
            // Handle the hub back button before sidebar hit-testing.
            if (hubBackAvailable() && contains(hubBackRect(), mouseX, mouseY)) {
                openHub()
                return true
            }
            if (adminPrompt != null) {
                // Modal buttons are searched newest first so that the one drawn last, on top, wins
                // when rects overlap.
                modalButtons.asReversed().firstOrNull { it.enabled && it.action != null && contains(it.rect, mouseX, mouseY) }?.let {
                    it.action?.invoke()
                    return true
                }
                // While a prompt is open, clicks never reach the sidebar or page buttons, even
                // outside the modal.
                return super.method_25402(mouseX, mouseY, button)
            }
            val layout = layout()
            visiblePages().forEachIndexed { index, pageEntry ->
                val rect = sidebarRow(layout, index)
                if (contains(rect, mouseX, mouseY)) {
                    // Switching pages closes both dropdowns and resets scroll so the new page
                    // starts at the top. Clicking the current page changes nothing but still
                    // consumes the click.
                    if (page != pageEntry) {
                        page = pageEntry
                        leaderboardDropdownOpen = false
                        seasonDropdownOpen = false
                        scrollOffset = 0
                    }
                    return true
                }
            }
            buttons.firstOrNull {
                // Scrolling buttons keep their rect in content coordinates, so shift by
                // scrollOffset to hit-test where they are drawn. For example, rect.y 200 with
                // scrollOffset 60 is tested at y 140.
                val visibleY = if (it.scrolls) it.rect.y - scrollOffset else it.rect.y
                it.enabled && it.action != null && contains(it.rect.copy(y = visibleY), mouseX, mouseY)
            }?.let { button ->
                button.action?.invoke()
                return true
            }
            // A left click that hits no button only closes the season dropdown and is consumed, so
            // it does nothing else.
            if (seasonDropdownOpen) {
                seasonDropdownOpen = false
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        adminPrompt?.let { prompt ->
            val rect = adminPromptRect()
            typeListRect?.let { list ->
                if (contains(list, mouseX, mouseY) && typeMaxScroll > 0) {
                    // The type list is checked before the wider prompt area, so the wheel scrolls
                    // whichever list is under the cursor. One notch (scrollY = -1) moves 18 px
                    // down, clamped to 0..typeMaxScroll.
                    typeScrollOffset = class_3532.method_15340(typeScrollOffset - (scrollY * 18).toInt(), 0, typeMaxScroll)
                    return true
                }
            }
            // Only badge-picking prompts scroll their body here. Other prompt kinds fall through
            // to the page scroll below.
            if (prompt.kind.needsBadge && contains(rect, mouseX, mouseY)) {
                promptScrollOffset = class_3532.method_15340(promptScrollOffset - (scrollY * 18).toInt(), 0, promptMaxScroll)
                return true
            }
            if (prompt.kind in setOf(
                    AdminPromptKind.EDIT_GYM_LEADERS,
                    AdminPromptKind.EDIT_ELITE_FOUR
                ) && contains(rect, mouseX, mouseY)
            ) {
                promptScrollOffset = class_3532.method_15340(promptScrollOffset - (scrollY * 18).toInt(), 0, promptMaxScroll)
                return true
            }
        }
        val list = layout().list()
        if (!contains(list, mouseX, mouseY)) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        // The page list moves 24 px per notch and never past 0..maxScroll.
        scrollOffset = class_3532.method_15340(scrollOffset - (scrollY * 24).toInt(), 0, maxScroll)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // The first Escape closes an open prompt. Only an Escape with no prompt closes the
            // screen.
            if (adminPrompt != null) {
                closeAdminPrompt()
                return true
            }
            method_25419()
            return true
        }
        // Tab completion applies only in the position-assignment prompt with the name box focused.
        // Otherwise Tab goes to the default handler.
        if (keyCode == GLFW.GLFW_KEY_TAB && adminPrompt?.kind == AdminPromptKind.ASSIGN_POSITION) {
            // Tab completes the player name from the first matching candidate.
            if (primaryBox?.method_25370() == true) {
                // The query is trimmed and lowercased before matching, and an empty box still
                // yields candidates.
                val query = primaryBox?.method_1882()?.trim()?.lowercase().orEmpty()
                playerCandidates(query).firstOrNull()?.let { match ->
                    primaryBox?.method_1852(match.name)
                    return true
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    private fun renderSidebar(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        fillPanel(graphics, layout.sidebarX, layout.panelY, layout.sidebarW, layout.panelH, PANEL_DARK)
        graphics.method_51433(field_22793, "Gym League", layout.sidebarX + 12, layout.panelY + 13, TEXT_PRIMARY, false)
        graphics.method_51433(field_22793, snapshot.activeSeasonName, layout.sidebarX + 12, layout.panelY + 27, GOLD, false)
        visiblePages().forEachIndexed { index, pageEntry ->
            val rect = sidebarRow(layout, index)
            val active = page == pageEntry
            val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
            val fill = when {
                active -> alpha(pageEntry.accent, 80)
                hovered -> CARD_HOVER
                else -> PANEL_DARK
            }
            graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill)
            graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (active) pageEntry.accent else alpha(pageEntry.accent, 120))
            drawSidebarIcon(graphics, pageEntry.icon, rect.x + 10, rect.y + 6, pageEntry.accent)
            drawTrimmed(graphics, pageEntry.label, rect.x + 35, rect.y + 11, rect.w - 42, if (active) TEXT_PRIMARY else TEXT_SECONDARY)
        }
    }

    private fun renderHeader(graphics: class_332, layout: Layout) {
        fillPanel(graphics, layout.mainX, layout.panelY, layout.mainW, layout.panelH, PANEL)
        graphics.method_51433(field_22793, page.label, layout.mainX + 16, layout.panelY + 14, TEXT_PRIMARY, false)
        val subtitle = when (page) {
            Page.CHALLENGE -> "League staff and badge targets for ${snapshot.activeSeasonName}"
            Page.BADGES -> "Season badge box and Elite Four progress"
            Page.LEADERBOARD -> "Sort players by badge count or league position"
            Page.ARENA -> "Teleport positions used before accepted league battles"
            Page.ADMIN -> "Permission, config allow-list, and password locked"
        }
        drawTrimmed(graphics, subtitle, layout.mainX + 16, layout.panelY + 29, layout.mainW - 32, TEXT_SECONDARY)
        graphics.method_25294(layout.mainX + 16, layout.panelY + 54, layout.mainX + layout.mainW - 16, layout.panelY + 55, BORDER)
    }

    private enum class LeaderboardSort(val label: String, val accent: Int) {
        POSITION("League Position", GREEN),
        BADGES("Badge Count", GOLD)
    }

    /** Ordering options for the badge grid. */
    private enum class BadgeSort(val label: String) {
        NAME("Name"),
        NAMESPACE("Mod"),
        ITEM_ID("ID")
    }
}
