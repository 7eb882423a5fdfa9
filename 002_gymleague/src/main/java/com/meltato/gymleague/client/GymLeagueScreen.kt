/*
 * Draws the Gym League client screen by hand each frame from an immutable GuiSnapshot of the
 * server's OpenGymLeagueGuiPayload: a sidebar, a header, one page body, a status strip, an
 * optional hub button and an optional modal admin prompt. Each render pass clears and refills
 * buttons and modalButtons with rectangles and callbacks, and the mouse handlers hit-test whatever
 * the last frame recorded. Scrolling content is laid out in unscrolled coordinates and shifted by
 * scrollOffset when drawn. Each page's end recomputes maxScroll. Actions leave only through send,
 * as an action name plus a pipe-separated target. applyPayload swaps in the server's reply.
 */
package com.meltato.gymleague.client

import com.meltato.gymleague.network.GymLeagueGuiActionPayload
import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.sqrt
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_3532
import net.minecraft.class_437
import net.minecraft.class_7923
import org.lwjgl.glfw.GLFW

/** Client-only UI for the league hub and admin setup. */
class GymLeagueScreen(payload: OpenGymLeagueGuiPayload? = null) : class_437(class_2561.method_43470("Gym League")) {
    /**
     * Every renderer reads from this snapshot and nothing edits it in place. It is only ever
     * replaced whole, by applyPayload, so the view changes only when a new payload arrives from
     * the server.
     */
    private var snapshot = GuiSnapshot.fromPayload(payload)
    /**
     * CHALLENGE is the starting page because visiblePages never filters it out. Only a sidebar
     * click in method_25402 changes this, and that click also closes both dropdowns and resets
     * scrollOffset to 0, so a new page never opens at the old page's scroll position.
     */
    private var page = Page.CHALLENGE
    private var leaderboardSort = LeaderboardSort.POSITION
    /**
     * The sort button toggles this, and picking an option clears it. Opening the season selector
     * also clears it. A click outside the dropdown leaves it open, because method_25402 closes
     * only the season dropdown on a miss.
     */
    private var leaderboardDropdownOpen = false
    /**
     * The season selector toggles this, and picking a season clears it. The leaderboard sort
     * button and any page change also clear it. A click that hits nothing on the page clears it
     * too, and that click is consumed.
     */
    private var seasonDropdownOpen = false
    /**
     * This is the season shown on the Badges page and the default season for admin prompts.
     * renderBadges snaps it to an existing season every frame. applyPayload keeps it across
     * refreshes only while the new snapshot still lists that id.
     */
    private var selectedSeasonId = snapshot.activeSeasonId
    /**
     * This is shared by every page body. Rows subtract it when drawn, and scrolling button rects
     * are stored without it. The wheel handler clamps it into 0..maxScroll, and maxScroll is
     * whatever the last finishList, finishTable or finishBadgeBox call left behind.
     */
    private var scrollOffset = 0
    private var maxScroll = 0
    /**
     * This is the scroll state of the modal's badge list or staff list. renderBadgePicker or
     * renderStaffEditPrompt sets promptMaxScroll each frame, and the wheel handler clamps into it.
     */
    private var promptScrollOffset = 0
    private var promptMaxScroll = 0
    private var badgeSort = BadgeSort.NAME
    private var badgeSortDropdownOpen = false
    /**
     * This is non-null while the modal is open. While it is set, sidebar and page clicks are not
     * handled. Each step inside a prompt stores a copy with changed fields, and the parent chain
     * is what Cancel and Escape walk back along.
     */
    private var adminPrompt: AdminPrompt? = null
    /**
     * buttons is refilled during each page render. Its rects are in content coordinates when
     * scrolls is true, so the click handler has to apply scrollOffset to them.
     */
    private val buttons = mutableListOf<ActionButton>()
    /**
     * modalButtons is refilled only while the prompt renders. Its rects are always in screen
     * coordinates, and the click handler searches them newest-first.
     */
    private val modalButtons = mutableListOf<ActionButton>()

    /**
     * The five boxes are created once in method_25426 and shared across every prompt. primaryBox
     * holds a player name, season id or display name. secondaryBox holds a required-badge count,
     * or serves as the badge search field in badge pickers. tertiaryBox holds a free theme.
     */
    private var primaryBox: class_342? = null
    private var secondaryBox: class_342? = null
    private var tertiaryBox: class_342? = null
    private var typeSearchBox: class_342? = null
    private var passwordBox: class_342? = null

    /**
     * typeListRect is set only when the type grid was drawn this frame. renderAdminPrompt resets
     * it first, so the wheel handler cannot scroll a grid that is no longer shown.
     */
    private var typeScrollOffset = 0
    private var typeMaxScroll = 0
    private var typeListRect: Rect? = null

    private companion object {
        /**
         * This sprite sheet is read by drawTypeIcon. It holds one 18-pixel square per TypeOption,
         * side by side.
         */
        private val COBBLEMON_TYPES_SMALL = class_2960.method_60655("cobblemon", "textures/gui/types_small.png")

        // Navigation accents live on each sidebar row.
        private const val SCREEN_BACKDROP = 0xf00a0f14.toInt()
        private const val PANEL = 0xf018222c.toInt()
        private const val PANEL_DARK = 0xf010171f.toInt()
        private const val CARD = 0xff202b35.toInt()
        private const val CARD_HOVER = 0xff293846.toInt()
        private const val CARD_DISABLED = 0xff17202a.toInt()
        private const val ROW_A = 0xff17212a.toInt()
        private const val ROW_B = 0xff141d26.toInt()
        private const val BADGE_BOX = 0xff2a3036.toInt()
        private const val BADGE_SLOT = 0xff1a222a.toInt()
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

        private const val MAX_FRAME_W = 920
        private const val MAX_FRAME_H = 560

        /**
         * This merges one name into a case-insensitive map. The key is the trimmed name in lower
         * case. A later add keeps the map position, takes the newer spelling, and stays online
         * once any add found the name online. Example: " Ash " with online {"ash"} stores ("Ash",
         * true), and a later "ASH" stores ("ASH", true) in the same slot.
         */
        private fun addPlayerCandidate(candidates: LinkedHashMap<String, PlayerCandidate>, online: Set<String>, name: String) {
            val clean = name.trim()
            // Blank names are dropped, so an empty leaderboard or trainer name never becomes a
            // selectable candidate.
            if (clean.isBlank()) return
            val key = clean.lowercase(Locale.ROOT)
            val isOnline = online.any { it.equals(clean, ignoreCase = true) }
            candidates[key] = PlayerCandidate(clean, isOnline || candidates[key]?.online == true)
        }
    }

    /**
     * Screen setup creates all five text boxes and adds each to the screen with method_37063. It
     * then hides them straight away through updateInputBoxes, because only a prompt or panel that
     * places a box should make it visible.
     */
    override fun method_25426() {
        primaryBox = makeBox("Target / season").also { method_37063(it) }
        secondaryBox = makeBox("Value / badge").also { method_37063(it) }
        tertiaryBox = makeBox("Type / theme").also { method_37063(it) }
        typeSearchBox = makeBox("Search type").also { method_37063(it) }
        passwordBox = makeBox("Admin password").also {
            it.method_1880(64)
            method_37063(it)
        }
        updateInputBoxes(layout())
    }

    /**
     * This takes a fresh server payload while the screen stays open. Page, sort, scroll and any
     * open prompt are left untouched, and only the data and the season choice are refreshed.
     */
    fun applyPayload(payload: OpenGymLeagueGuiPayload) {
        val previousSeason = selectedSeasonId
        snapshot = GuiSnapshot.fromPayload(payload)
        // Example: selectedSeasonId 2, with new seasons {1, 3} and active season 3, gives 3. With
        // seasons {1, 2, 3} the selection stays 2.
        selectedSeasonId = previousSeason.takeIf { id -> snapshot.seasons.any { it.id == id } } ?: snapshot.activeSeasonId
    }

    /**
     * Drawing order matters here. The backdrop and sidebar come first, then the page body, which
     * also re-registers this frame's buttons. The feedback strip and hub button come next, and the
     * admin prompt comes last so it covers everything else.
     */
    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.method_25294(0, 0, field_22789, field_22790, SCREEN_BACKDROP)
        val layout = layout()
        // Hiding every box before any page or prompt draws means a box left out of this frame's
        // layout cannot stay visible or keep taking input.
        updateInputBoxes(layout)
        renderSidebar(graphics, layout, mouseX, mouseY)
        renderHeader(graphics, layout)
        // The lists are cleared only after the sidebar and header, which add no buttons. Page
        // renderers then append in draw order, and the click handler depends on that order.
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
        renderAdminPrompt(graphics, mouseX, mouseY, partialTick)
    }

    /**
     * A left click is routed in priority order: hub back button, modal prompt, sidebar rows, page
     * buttons, then closing an open season dropdown. Other mouse buttons, and clicks nothing
     * claims, go to the base handler.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (button == 0) {
            // Handle the hub back button before sidebar hit-testing.
            if (adminPrompt == null && hubBackAvailable() && contains(hubBackRect(), mouseX, mouseY)) {
                openHub()
                return true
            }
            // While a prompt is open it captures all clicks. Page buttons under the dim overlay
            // are never reached, even when the prompt misses.
            if (adminPrompt != null) {
                // The search runs newest-first, so a control drawn later on top of another one
                // wins. An example is the badge sort options, which overlap the badge list.
                modalButtons.asReversed().firstOrNull { it.enabled && it.action != null && contains(it.rect, mouseX, mouseY) }?.let {
                    it.action?.invoke()
                    return true
                }
                // Clicks that miss every modal button fall through to the base handler. They
                // cannot reach the sidebar or page buttons.
                return super.method_25402(mouseX, mouseY, button)
            }
            val layout = layout()
            // The same visiblePages and sidebarRow calls that render uses give the same rows here.
            // Index 2 is the rect at panelY + 118.
            visiblePages().forEachIndexed { index, pageEntry ->
                val rect = sidebarRow(layout, index)
                if (contains(rect, mouseX, mouseY)) {
                    if (page != pageEntry) {
                        page = pageEntry
                        leaderboardDropdownOpen = false
                        seasonDropdownOpen = false
                        scrollOffset = 0
                    }
                    return true
                }
            }
            // For scrolling buttons the stored y has scrollOffset subtracted, and the pointer must
            // also be inside layout.list(). Example: a rect at content y 300 with scrollOffset 120
            // is hit at screen y 180. A row pushed above the list top by scrolling is not
            // clickable.
            buttons.firstOrNull {
                val visibleY = if (it.scrolls) it.rect.y - scrollOffset else it.rect.y
                it.enabled && it.action != null && (!it.scrolls || contains(layout.list(), mouseX, mouseY)) && contains(it.rect.copy(y = visibleY), mouseX, mouseY)
            }?.let { button ->
                button.action?.invoke()
                return true
            }
            // Reaching this point means no button was hit, so the click only dismisses the season
            // dropdown and is consumed.
            if (seasonDropdownOpen) {
                seasonDropdownOpen = false
                return true
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Modal lists get the wheel first while a prompt is open. The type grid takes priority over
     * the badge or staff list in the same dialog. Each notch moves 18 pixels in the prompt and 24
     * on the page.
     */
    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        adminPrompt?.let { prompt ->
            val rect = adminPromptRect()
            typeListRect?.let { list ->
                if (contains(list, mouseX, mouseY) && typeMaxScroll > 0) {
                    typeScrollOffset = class_3532.method_15340(typeScrollOffset - (scrollY * 18).toInt(), 0, typeMaxScroll)
                    return true
                }
            }
            // The badge list and the staff list both use promptScrollOffset, and their renderers
            // set promptMaxScroll. The pointer only needs to be inside the dialog, not inside the
            // list itself.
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
        // When a prompt is open but no modal list claimed the wheel, this still scrolls the page
        // list under the overlay if the pointer is over it.
        val list = layout().list()
        if (!contains(list, mouseX, mouseY)) return super.method_25401(mouseX, mouseY, scrollX, scrollY)
        // Example: scrollOffset 50, maxScroll 200 and one notch down (scrollY -1) gives 50 + 24 =
        // 74. The clamp stops at 0 and 200.
        scrollOffset = class_3532.method_15340(scrollOffset - (scrollY * 24).toInt(), 0, maxScroll)
        return true
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // With a prompt open, Escape pops to the parent prompt instead of closing the screen.
        // Nested prompts therefore need several presses to leave.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (adminPrompt != null) {
                closeAdminPrompt()
                return true
            }
            method_25419()
            return true
        }
        // Tab completion only runs in the Assign Player Position prompt, and only while primaryBox
        // has focus. Otherwise Tab goes to the base handler.
        if (keyCode == GLFW.GLFW_KEY_TAB && adminPrompt?.kind == AdminPromptKind.ASSIGN_POSITION) {
            // Tab completes the player name from the first matching candidate.
            if (primaryBox?.method_25370() == true) {
                // The query is matched as a substring. playerCandidates sorts online players
                // first, so the completion prefers an online match over an earlier offline one.
                val query = primaryBox?.method_1882()?.trim()?.lowercase().orEmpty()
                playerCandidates(query).firstOrNull()?.let { match ->
                    primaryBox?.method_1852(match.name)
                    return true
                }
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * The sidebar is drawn from the same visiblePages list the click handler walks. A page hidden
     * by permissions has neither a row nor a click target.
     */
    private fun renderSidebar(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        fillPanel(graphics, layout.sidebarX, layout.panelY, layout.sidebarW, layout.panelH, PANEL_DARK)
        graphics.method_51433(field_22793, "Gym League", layout.sidebarX + 12, layout.panelY + 13, TEXT_PRIMARY, false)
        graphics.method_51433(field_22793, snapshot.activeSeasonName, layout.sidebarX + 12, layout.panelY + 27, GOLD, false)
        visiblePages().forEachIndexed { index, pageEntry ->
            val rect = sidebarRow(layout, index)
            val active = page == pageEntry
            val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
            // The active row is tinted with the page accent at alpha 80, a hovered row gets the
            // hover card colour, and the rest blend into the panel.
            val fill = when {
                active -> alpha(pageEntry.accent, 80)
                hovered -> CARD_HOVER
                else -> PANEL_DARK
            }
            graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill)
            // This is a 3-pixel accent strip at the row's left edge. It is full opacity for the
            // active page and partly transparent otherwise.
            graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (active) pageEntry.accent else alpha(pageEntry.accent, 120))
            drawSidebarIcon(graphics, pageEntry.icon, rect.x + 10, rect.y + 6, pageEntry.accent)
            drawTrimmed(graphics, pageEntry.label, rect.x + 35, rect.y + 11, rect.w - 42, if (active) TEXT_PRIMARY else TEXT_SECONDARY)
        }
    }

    /**
     * The header fills the whole main panel, then draws the page title and a trimmed subtitle. The
     * rule at panelY + 54 sits just above where layout.list() starts, at panelY + 64.
     */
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

    /**
     * League staff get the trainer hub. Other players see an inbox of incoming challenges, only
     * when non-empty, above a challenge table of all trainers.
     */
    private fun renderChallenge(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        if (isLeagueStaff()) {
            renderTrainerChallengeHub(graphics, layout, mouseX, mouseY)
        } else {
            val list = layout.list()
            var y = list.y
            if (snapshot.incomingChallenges.isNotEmpty()) {
                y = addSectionLabel(graphics, list, y, "Inbox")
                for (incoming in snapshot.incomingChallenges) {
                    // Each inbox card is a scrolling button that sends accept with the
                    // challenger's UUID as the target.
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
            // The table takes whatever list height the inbox left, but never less than 80 pixels.
            // Its rows may then run past the list bottom.
            val table = Rect(list.x, y, list.w, (list.h - (y - list.y)).coerceAtLeast(80))
            renderChallengeTable(graphics, table, mouseX, mouseY)
            // The content bottom is estimated as a 24-pixel header plus 30 pixels per trainer
            // below the inbox. Example: no inbox, list.y 92, list.h 346 and 10 trainers gives 416,
            // so maxScroll is 0. With list.h 200 it would be 124.
            finishList(graphics, list, y + 24 + snapshot.trainers.size * 30, mouseX, mouseY)
        }
    }

    /**
     * The staff view stacks a status panel, either an active-battle or challenge-request panel,
     * and the staff roster. All of it is clipped to the list area.
     */
    private fun renderTrainerChallengeHub(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val list = layout.list()
        var y = list.y
        graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
        y = renderTrainerStatusPanel(graphics, list, y)
        y = renderTrainerIncomingPanel(graphics, list, y, mouseX, mouseY)
        y = addSectionLabel(graphics, list, y, "League Staff")
        val roster = Rect(list.x, y, list.w, (list.h - (y - list.y)).coerceAtLeast(80))
        val previewStack = renderStaffRosterTable(graphics, roster, mouseX, mouseY)
        // The clip is closed before the floating photo preview, so the preview can extend beyond
        // the list. renderFloatingPhotographPreview also keeps it on screen.
        graphics.method_44380()
        previewStack?.takeIf { !it.method_7960() }?.let { renderFloatingPhotographPreview(graphics, it, mouseX, mouseY) }
        finishList(graphics, list, y + 24 + snapshot.trainers.size * 30, mouseX, mouseY)
    }

    /**
     * The panel is drawn only when its 48-pixel body overlaps the list. The returned y always
     * advances by 48 plus a 6-pixel gap, so later rows keep their positions when it is off screen.
     */
    private fun renderTrainerStatusPanel(graphics: class_332, list: Rect, y: Int): Int {
        val visibleY = y - scrollOffset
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
        return y + 48 + 6
    }

    /**
     * This returns the next content y. An empty inbox shows a 42-pixel placeholder card, and
     * otherwise each request takes a 38-pixel card plus a 6-pixel gap.
     */
    private fun renderTrainerIncomingPanel(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int): Int {
        // An active match replaces the request list entirely with the disqualify panel.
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
                // The button rect uses unscrolled nextY so the click handler can apply
                // scrollOffset. It is drawn at visibleY + 7, and the button is only registered
                // when its card is on screen.
                val button = Rect(list.x + list.w - 92, nextY + 7, 80, 20)
                buttons += ActionButton(button, "Accept", "", GREEN, true, true) { send("accept", incoming.challengerUuid) }
                val buttonY = visibleY + 7
                val hovered = contains(Rect(button.x, buttonY, button.w, button.h), mouseX.toDouble(), mouseY.toDouble())
                graphics.method_25294(button.x, buttonY, button.x + button.w, buttonY + button.h, if (hovered) alpha(GREEN, 96) else alpha(GREEN, 64))
                graphics.method_25294(button.x, buttonY, button.x + 3, buttonY + button.h, GREEN)
                drawCenteredTrimmed(graphics, "Accept", button.x, buttonY + 6, button.w, TEXT_PRIMARY)
            }
            nextY += 44
        }
        return nextY + 2
    }

    /**
     * This shows the match in progress with a Disqualify button that sends disqualify with the
     * challenger's UUID. It advances y by the label, a 44-pixel card and a 6-pixel gap.
     */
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

    /**
     * The whole roster, header included, moves with scrollOffset, and rows are 30 pixels tall
     * below a 24-pixel header. It returns the preview stack of the hovered trainer, if that stack
     * is not empty, so the caller can draw it above the clip.
     */
    private fun renderStaffRosterTable(graphics: class_332, table: Rect, mouseX: Int, mouseY: Int): class_1799? {
        graphics.method_25294(table.x, table.y - scrollOffset, table.x + table.w, table.y - scrollOffset + table.h, PANEL_DARK)
        val visibleHeaderY = table.y - scrollOffset
        graphics.method_25294(table.x, visibleHeaderY, table.x + table.w, visibleHeaderY + 24, CARD)
        graphics.method_25294(table.x, visibleHeaderY + 24 - 1, table.x + table.w, visibleHeaderY + 24, BORDER)
        val cols = challengeColumns(Rect(table.x, visibleHeaderY, table.w, table.h))
        graphics.method_51433(field_22793, "Player", cols.playerX, visibleHeaderY + 7, TEXT_SECONDARY, false)
        drawCenteredTrimmed(graphics, "Badge", cols.badgeX, visibleHeaderY + 7, cols.badgeW, TEXT_SECONDARY)
        drawCenteredTrimmed(graphics, "Online", cols.defeatedX, visibleHeaderY + 7, cols.defeatedW, TEXT_SECONDARY)
        drawCenteredTrimmed(graphics, "Role", cols.challengeX, visibleHeaderY + 7, cols.challengeW, TEXT_SECONDARY)
        if (snapshot.trainers.isEmpty()) {
            drawCenteredTrimmed(graphics, "No league staff are configured yet.", table.x, visibleHeaderY + 42, table.w, TEXT_MUTED)
            return null
        }
        var previewStack: class_1799? = null
        snapshot.trainers.forEachIndexed { index, trainer ->
            val rowY = visibleHeaderY + 24 + index * 30
            // Rows wholly outside the scrolled table rect are skipped. The parent clip still trims
            // rows that are partly out.
            if (rowY + 30 < table.y - scrollOffset || rowY > table.y - scrollOffset + table.h) return@forEachIndexed
            val hovered = contains(Rect(table.x, rowY, table.w, 30), mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(table.x, rowY, table.x + table.w, rowY + 30, if (hovered) CARD_HOVER else if (index % 2 == 0) ROW_A else ROW_B)
            graphics.method_25294(table.x, rowY, table.x + 3, rowY + 30, roleAccent(trainer.role))
            drawTrimmed(graphics, trainer.name, cols.playerX, rowY + 8, (cols.badgeX - cols.playerX - 8).coerceAtLeast(40), TEXT_PRIMARY)
            drawItemIcon(graphics, badgeStackForTrainer(trainer), cols.badgeX + (cols.badgeW - 16) / 2, rowY + 6)
            drawDefeatedSquare(graphics, cols.defeatedX + (cols.defeatedW - 10) / 2, rowY + 9, trainer.online)
            drawCenteredTrimmed(graphics, trainer.role, cols.challengeX, rowY + 8, cols.challengeW, roleAccent(trainer.role))
            if (hovered && !trainer.previewStack.method_7960()) previewStack = trainer.previewStack
        }
        return previewStack
    }

    /**
     * Unlike the staff roster, the header here stays fixed. Only rows scroll, inside their own
     * clip below the header, and the hovered Challenge button's photo preview is drawn after that
     * clip ends.
     */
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
            if (rowY + 30 < rowAreaY || rowY > table.y + table.h) return@forEachIndexed
            val rowPreview = renderChallengeRow(graphics, table, cols, index, trainer, rowY, mouseX, mouseY)
            if (rowPreview != null) {
                previewStack = rowPreview
            }
        }
        graphics.method_44380()
        previewStack?.takeIf { !it.method_7960() }?.let { renderFloatingPhotographPreview(graphics, it, mouseX, mouseY) }
    }

    /**
     * This draws one trainer row and, when the trainer can be challenged, registers its Challenge
     * button. It returns the trainer's preview stack only while that button is hovered and the
     * stack is not empty.
     */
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
        val rowColor = if (hovered) CARD_HOVER else if (index % 2 == 0) ROW_A else ROW_B
        val defeated = trainerDefeated(trainer)
        graphics.method_25294(table.x, y, table.x + table.w, y + 30, rowColor)
        graphics.method_25294(table.x, y, table.x + 3, y + 30, roleAccent(trainer.role))
        drawTrimmed(graphics, trainer.name, cols.playerX, y + 8, (cols.badgeX - cols.playerX - 8).coerceAtLeast(40), TEXT_PRIMARY)
        drawItemIcon(graphics, badgeStackForTrainer(trainer), cols.badgeX + (cols.badgeW - 16) / 2, y + 6)
        drawDefeatedSquare(graphics, cols.defeatedX + (cols.defeatedW - 10) / 2, y + 9, defeated)
        // A trainer already beaten in the active season cannot be challenged again, even if the
        // server marks them challengeable.
        val canChallenge = trainer.challengeable && !defeated
        // y is already scrolled, so adding scrollOffset back stores the rect in content
        // coordinates. Example: row at screen y 170 with scrollOffset 40 stores y 215, and the
        // click handler shifts that back to 175, which is y + 5.
        val button = Rect(cols.challengeX, y + 5 + scrollOffset, cols.challengeW, 20)
        if (canChallenge) {
            buttons += ActionButton(button, "Challenge", "", GREEN, true, true) { send("challenge", trainer.uuid) }
            val screenY = y + 5
            val actionHovered = contains(Rect(cols.challengeX, screenY, cols.challengeW, 20), mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(cols.challengeX, screenY, cols.challengeX + cols.challengeW, screenY + 20, if (actionHovered) alpha(GREEN, 96) else alpha(GREEN, 64))
            graphics.method_25294(cols.challengeX, screenY, cols.challengeX + 3, screenY + 20, GREEN)
            drawCenteredTrimmed(graphics, "Challenge", cols.challengeX, screenY + 6, cols.challengeW, TEXT_PRIMARY)
            if (actionHovered && !trainer.previewStack.method_7960()) return trainer.previewStack
        } else {
            // The first matching reason wins: a defeated trainer shows Done even when offline. A
            // trainer blocked for no listed reason gets an empty cell.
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

    /**
     * The Badges page shows a season selector, a status line with Elite Four progress, and a
     * scrollable badge box split into Gym Leader and Elite Four sections. The dropdown is drawn
     * last so it overlaps the box.
     */
    private fun renderBadges(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val list = layout.list()
        // With no seasons in the payload, one entry is built from the active season fields, so the
        // selector and lookups always have at least one season.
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
        // A stale selection falls back to the first season, and the result is written back so
        // later frames and admin prompts use a valid id.
        val selectedSeason = seasons.firstOrNull { it.id == selectedSeasonId } ?: seasons.first()
        selectedSeasonId = selectedSeason.id

        val seasonButton = Rect(list.x, list.y, 112, 22)
        renderSeasonSelector(graphics, seasonButton, selectedSeason, mouseX, mouseY)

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
        // The viewport runs from below the selector to 6 pixels above the panel bottom, with a
        // floor of 48. Example: list.y 92 gives boxY 123, and with panelY + panelH 452 the height
        // is 452 - 6 - 123 = 323.
        val viewportHeight = (layout.panelY + layout.panelH - 6 - boxY).coerceAtLeast(48)
        val viewport = Rect(list.x, boxY, list.w, viewportHeight)
        val boxHeight = badgeBoxHeight(list.w, sections)
        val badgeBox = Rect(list.x, boxY, list.w, boxHeight)
        // The offset is clamped before drawing so a shorter box after a season switch does not
        // render scrolled past its end. finishBadgeBox then stores the matching maxScroll for the
        // wheel.
        scrollOffset = scrollOffset.coerceIn(0, (boxHeight - viewportHeight).coerceAtLeast(0))
        renderBadgeBox(graphics, badgeBox, viewport, sections, mouseX, mouseY)
        finishBadgeBox(graphics, viewport, boxHeight, mouseX, mouseY)
        // Draw the dropdown last so it sits on top of the badge box.
        if (seasonDropdownOpen) {
            renderSeasonDropdown(graphics, seasonButton, seasons, mouseX, mouseY)
        }
    }

    /**
     * The selector button does not scroll, so its rect is used as-is for hit testing. Opening it
     * closes the leaderboard sort dropdown.
     */
    private fun renderSeasonSelector(
        graphics: class_332,
        rect: Rect,
        season: OpenGymLeagueGuiPayload.SeasonEntry,
        mouseX: Int,
        mouseY: Int,
    ) {
        buttons.add(
            ActionButton(rect, "Season", "", GOLD, true, false) {
                seasonDropdownOpen = !seasonDropdownOpen
                leaderboardDropdownOpen = false
            },
        )
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered || seasonDropdownOpen) CARD_HOVER else PANEL_DARK)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, GOLD)
        drawTrimmed(graphics, "Season ${season.id}", rect.x + 10, rect.y + 6, rect.w - 30, TEXT_PRIMARY)
        drawDropdownArrow(graphics, rect.x + rect.w - 17, rect.y + 8, seasonDropdownOpen, GOLD)
    }

    /**
     * Options stack 20 pixels apart directly under the anchor. Picking one changes the season,
     * closes the list and resets scroll to the top of the new badge box.
     */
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

    /**
     * This draws a one-line status strip: a faint fill of the accent at alpha 34, a solid 3-pixel
     * accent edge and trimmed text.
     */
    private fun drawCompactLine(graphics: class_332, rect: Rect, text: String, accent: Int) {
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, alpha(accent, 34))
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, accent)
        drawTrimmed(graphics, text, rect.x + 10, rect.y + 6, rect.w - 20, TEXT_SECONDARY)
    }

    /**
     * Badges are laid out in box coordinates moved up by scrollOffset and clipped to the viewport.
     * The first non-empty section's title and progress share the header row. Each later section
     * adds its own 16-pixel label, and every grid is followed by 12 pixels of space.
     */
    private fun renderBadgeBox(
        graphics: class_332,
        box: Rect,
        viewport: Rect,
        sections: List<BadgeSection>,
        mouseX: Int,
        mouseY: Int,
    ) {
        val translationY = box.y - scrollOffset
        // Clip all badge drawing to the viewport.
        graphics.method_44379(viewport.x, viewport.y, viewport.x + viewport.w, viewport.y + viewport.h)
        // The first fill covers the viewport even when the box is shorter than it. The second fill
        // follows the scrolled box.
        graphics.method_25294(box.x, viewport.y, box.x + box.w, viewport.y + viewport.h, BADGE_BOX)
        graphics.method_25294(box.x, translationY, box.x + box.w, translationY + box.h, BADGE_BOX)

        val allBadges = sections.flatMap { it.badges }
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
        // With no badges in any section, a message replaces the grids and the clip is closed
        // before returning.
        if (allBadges.isEmpty()) {
            drawCenteredTrimmed(graphics, "No badges set for this season.", box.x, translationY + 50, box.w, TEXT_MUTED)
            graphics.method_44380()
            drawBadgeViewportOutline(graphics, viewport)
            return
        }

        // Grids begin 31 pixels below the box top. That header height is also part of the 43 that
        // badgeBoxHeight starts from.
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
                // Each row is centred on its own, so a short last row sits in the middle. Example:
                // 5 badges in 3 columns with slot 37 and gap 9 leaves 2 in row two, 2*37 + 9 = 83
                // wide, starting at box.x + (582 - 83) / 2 = box.x + 249.
                val badgesInRow = (section.badges.size - rowStart).coerceAtMost(grid.columns)
                val rowWidth = badgesInRow * grid.slot + (badgesInRow - 1).coerceAtLeast(0) * grid.gap
                val rowX = box.x + (box.w - rowWidth) / 2
                val x = rowX + col * (grid.slot + grid.gap)
                val y = sectionY + row * (grid.slot + grid.gap)
                val centerX = x + grid.slot / 2
                val centerY = y + grid.slot / 2
                // Slots wholly outside the viewport are skipped. Partly visible ones are drawn and
                // trimmed by the clip.
                if (centerY + grid.slot / 2 >= viewport.y && centerY - grid.slot / 2 <= viewport.y + viewport.h) {
                    renderBadgeSlot(graphics, badge, centerX, centerY, grid.slot, mouseX, mouseY)
                }
            }
            // This advance must stay equal to what badgeBoxHeight adds per section, or the scroll
            // range stops matching the drawn content.
            val rows = rowsFor(section.badges.size, grid.columns)
            sectionY += rows * grid.slot + (rows - 1).coerceAtLeast(0) * grid.gap + 12
        }
        graphics.method_44380()
        drawBadgeViewportOutline(graphics, viewport)
    }

    /**
     * The progress label is earned over total within one section, for example "3/8".
     */
    private fun badgeSectionProgress(section: BadgeSection): String =
        "${section.badges.count { it.earned }}/${section.badges.size}"

    /**
     * Hover uses the circle, not the square slot: the pointer counts only when its squared
     * distance from the centre is at most radius squared. Slot 37 gives radius 18. Earned badges
     * show a gold ring 3 pixels wide around their icon, and unearned ones show a grey ring 2
     * pixels wide and no icon.
     */
    private fun renderBadgeSlot(
        graphics: class_332,
        badge: BadgeDisplay,
        centerX: Int,
        centerY: Int,
        slot: Int,
        mouseX: Int,
        mouseY: Int,
    ) {
        val radius = (slot / 2).coerceAtLeast(10)
        val hovered = (mouseX - centerX) * (mouseX - centerX) + (mouseY - centerY) * (mouseY - centerY) <= radius * radius
        if (badge.earned) {
            fillCircle(graphics, centerX, centerY, radius, alpha(GOLD, if (hovered) 110 else 86))
            fillCircle(graphics, centerX, centerY, radius - 3, BADGE_SLOT)
            drawItemIcon(graphics, itemStack(badge.iconItemId, class_1802.field_8397.method_7854()), centerX - 8, centerY - 8)
        } else {
            fillCircle(graphics, centerX, centerY, radius, alpha(TEXT_MUTED, if (hovered) 90 else 62))
            fillCircle(graphics, centerX, centerY, radius - 2, BADGE_BOX)
        }
    }

    /**
     * The leaderboard is a table at panelY + 94 with a fixed 22-pixel header and 24-pixel rows
     * clipped below it. The scrollbar and the sort dropdown are drawn after the rows.
     */
    private fun renderLeaderboard(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val sortButton = layout.sortButton()
        renderSortButton(graphics, sortButton, mouseX, mouseY)

        val rect = layout.table()
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, PANEL_DARK)
        renderLeaderboardHeader(graphics, rect)
        val sorted = sortedLeaderboardEntries()
        if (sorted.isEmpty()) {
            drawCenteredTrimmed(graphics, "No players have Gym League data yet.", rect.x, rect.y + 42, rect.w, TEXT_MUTED)
            // Even when empty, the scroll bounds are updated so a stale maxScroll from another
            // list cannot be used.
            finishTable(rect, sorted.size)
            return
        }
        val rowStartY = rect.y + 22
        graphics.method_44379(rect.x, rowStartY, rect.x + rect.w, rect.y + rect.h)
        sorted.forEachIndexed { index, entry ->
            val rowY = rowStartY + index * 24 - scrollOffset
            // Example: rowStartY 116, index 5 and scrollOffset 30 gives 116 + 120 - 30 = 206. Rows
            // wholly above the header or below the table are skipped.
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

    /**
     * This button is not scrolled. It toggles the sort list and closes the season dropdown, and
     * its accent follows the current sort.
     */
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

    /**
     * The options come straight from LeaderboardSort.entries, in declaration order. Choosing one
     * resets scroll so the new first place is in view.
     */
    private fun renderLeaderboardDropdown(graphics: class_332, anchor: Rect, mouseX: Int, mouseY: Int) {
        LeaderboardSort.entries.forEachIndexed { index, option ->
            val rect = Rect(anchor.x, anchor.y + anchor.h + index * 20, anchor.w, 20)
            buttons.add(
                ActionButton(rect, option.label, "", option.accent, true, false) {
                    leaderboardSort = option
                    leaderboardDropdownOpen = false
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
        graphics.method_25294(rect.x, rect.y + 22 - 1, rect.x + rect.w, rect.y + 22, BORDER)
        graphics.method_51433(field_22793, "#", rect.x + 8, rect.y + 7, TEXT_SECONDARY, false)
        graphics.method_51433(field_22793, "Player", rect.x + 34, rect.y + 7, TEXT_SECONDARY, false)
        graphics.method_51433(field_22793, "Role", leaderboardRoleX(rect), rect.y + 7, TEXT_SECONDARY, false)
        drawLeaderboardBadgeHeader(graphics, rect)
        graphics.method_51433(field_22793, "E4", rect.x + rect.w - 42, rect.y + 7, TEXT_SECONDARY, false)
    }

    /**
     * The item icon (18 pixels), a 1-pixel gap and the label are centred as one unit inside the
     * 44-pixel Badges column that leaderboardBadgesX starts.
     */
    private fun drawLeaderboardBadgeHeader(graphics: class_332, table: Rect) {
        val label = "Badges"
        val contentWidth = 18 + 1 + field_22793.method_1727(label)
        val startX = leaderboardBadgesX(table) + (44 - contentWidth) / 2
        val stack = class_1802.field_8397.method_7854()
        drawItemIcon(graphics, stack, startX, table.y + 3)
        graphics.method_51433(field_22793, label, startX + 19, table.y + 7, TEXT_SECONDARY, false)
    }

    /**
     * The rank drawn is the row index plus one, so it always reflects the sort currently chosen.
     * The first row gets a gold accent and rank.
     */
    private fun renderLeaderboardRow(graphics: class_332, table: Rect, index: Int, entry: OpenGymLeagueGuiPayload.LeaderboardEntry, y: Int, mouseX: Int, mouseY: Int) {
        val rowRect = Rect(table.x, y, table.w, 24)
        val hover = contains(rowRect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(table.x, y, table.x + table.w, y + 24, if (hover) CARD_HOVER else if (index % 2 == 0) ROW_A else ROW_B)
        graphics.method_25294(table.x, y, table.x + 3, y + 24, if (index == 0) GOLD else alpha(MUTED_BLUE, 0x90))
        drawTrimmed(graphics, "#${index + 1}", table.x + 8, y + 6, 24, if (index == 0) GOLD else TEXT_SECONDARY)
        val roleAccent = roleAccent(entry.role)
        drawTrimmed(graphics, entry.name, table.x + 34, y + 6, (leaderboardRoleX(table) - table.x - 42).coerceAtLeast(40), TEXT_PRIMARY)
        drawTrimmed(graphics, entry.role, leaderboardRoleX(table), y + 6, (leaderboardBadgesX(table) - leaderboardRoleX(table) - 8).coerceAtLeast(42), roleAccent)
        drawCenteredTrimmed(graphics, entry.badges.toString(), leaderboardBadgesX(table), y + 6, 44, TEXT_SECONDARY)
        // E4 progress uses the payload's eliteFourTotal for every row. The Badges page instead
        // uses eliteFourTotal(), which counts Elite Four trainers first.
        drawTrimmed(graphics, "${entry.eliteFourDefeated}/${snapshot.eliteFourTotal}", table.x + table.w - 42, y + 6, 38, TEXT_SECONDARY)
    }

    /**
     * The Arena page shows two position buttons, a preview row and a status summary. All of it is
     * clipped to the list, and finishList sets the scroll range from the final y.
     */
    private fun renderArena(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int) {
        val list = layout.list()
        var y = list.y
        graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)

        y = renderArenaPositionButtons(graphics, list, y, mouseX, mouseY)
        y = renderArenaPreviewRow(graphics, list, y, mouseX, mouseY)

        // The status has three levels. It is red until both positions exist, gold when only the
        // preview is missing, and green when a non-empty preview is also set.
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

    /**
     * The list width is split into two buttons with a 6-pixel gap, and the right one takes any odd
     * pixel. Example: list.w 582 gives 288 and 288.
     */
    private fun renderArenaPositionButtons(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int): Int {
        val gap = 6
        val width = (list.w - gap) / 2
        val leaderRect = Rect(list.x, y, width, 42)
        val leaderDetail = snapshot.arenaLeaderPosition?.label ?: "No coords set"
        // The target is empty; the server decides which position to store.
        renderArenaPositionButton(graphics, leaderRect, y, "Gym Leader Position", leaderDetail, GREEN, mouseX, mouseY) {
            send("arena_set_leader", "")
        }

        val challengerRect = Rect(list.x + width + gap, y, list.w - width - gap, 42)
        val challengerDetail = snapshot.arenaChallengerPosition?.label ?: "No coords set"
        renderArenaPositionButton(graphics, challengerRect, y, "Challenger Position", challengerDetail, GOLD, mouseX, mouseY) {
            send("arena_set_challenger", "")
        }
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
        // The button is registered in content coordinates before the visibility test. It stays
        // clickable by rect, but the click handler still requires the pointer inside the list.
        val drawnRect = rect.copy(y = y - scrollOffset)
        buttons.add(ActionButton(rect, title, "", accent, true, true, action))
        // Skip drawing when the button is scrolled outside the list area
        if (drawnRect.y + rect.h < layout().list().y || drawnRect.y > layout().list().y + layout().list().h) return
        val hover = contains(drawnRect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, drawnRect.y, rect.x + rect.w, drawnRect.y + rect.h, if (hover) alpha(accent, 0x3A) else CARD)
        graphics.method_25294(rect.x, drawnRect.y, rect.x + 4, drawnRect.y + rect.h, accent)
        val textX = rect.x + 12
        drawTrimmed(graphics, if (hover) "Set as Current Position" else title, textX, drawnRect.y + 8, rect.w - (textX - rect.x) - 10, TEXT_PRIMARY)
        drawTrimmed(graphics, detail, textX, drawnRect.y + 24, rect.w - (textX - rect.x) - 10, TEXT_SECONDARY)
    }

    /**
     * The row is 106 pixels tall. When off screen it returns early without registering its Set
     * button. It shows the current preview beside the held item, and Set is enabled only when the
     * held item is a photograph.
     */
    private fun renderArenaPreviewRow(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int): Int {
        val drawnY = y - scrollOffset
        val rowHeight = 106
        if (drawnY + rowHeight < list.y || drawnY > list.y + list.h) return y + rowHeight + 6

        graphics.method_25294(list.x, drawnY, list.x + list.w, drawnY + rowHeight, CARD)
        graphics.method_25294(list.x, drawnY, list.x + 4, drawnY + rowHeight, MUTED_BLUE)
        val buttonWidth = 84
        val buttonRect = Rect(list.x + list.w - 96, y + 11, buttonWidth, 24)
        val held = snapshot.heldPreviewStack
        // The Set button is registered even when disabled. The click handler skips disabled
        // buttons, and the fill and edge turn muted.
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
        // Two squares plus an 8-pixel gap share the space left of the button, each between 42 and
        // 64 pixels. Example: list.x 228 and list.w 582 put the button at x 714, and (714 - 10 -
        // 242 - 8) / 2 = 227 is capped to 64.
        val imageSize = ((maxImageWidth - imageGap) / 2).coerceAtMost(64).coerceAtLeast(42)
        val currentRect = Rect(list.x + 14, drawnY + 30, imageSize, imageSize)
        val heldRect = Rect(currentRect.x + imageSize + imageGap, drawnY + 30, imageSize, imageSize)
        renderPhotoSquare(graphics, currentRect, "No preview set", snapshot.arenaPreviewStack)
        // The held square is given an empty stack unless the held item can be set, so a non-photo
        // never draws there.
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

    /**
     * The Admin page has three states. Without the permission flag it shows only a notice. With
     * permission but still locked it shows the password form and an unlock action. Once unlocked
     * it lists the three entry points into the prompt system.
     */
    private fun renderAdmin(graphics: class_332, layout: Layout, mouseX: Int, mouseY: Int, partialTick: Float) {
        val list = layout.list()
        var y = list.y
        graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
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
                // The password box text goes out untrimmed as the admin_unlock target, and an
                // absent box sends an empty string.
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

    /**
     * This starts a fresh root prompt with no parent, so Cancel or Escape from it closes the
     * modal. All prompt scroll state and the badge sort dropdown are reset, and the shared boxes
     * are refilled for the new kind.
     */
    private fun openAdminPrompt(kind: AdminPromptKind) {
        // Example: with no selection and activeSeasonId 0, the prompt targets season 1 because of
        // the coerce.
        val selectedId = if (selectedSeasonId > 0) selectedSeasonId else snapshot.activeSeasonId.coerceAtLeast(1)
        // Example: season ids 1, 2 and 3 give nextId 4, which is prefilled as the new season's id.
        val nextId = (snapshot.seasons.maxOfOrNull { it.id } ?: 0) + 1
        // Only role-assigning kinds start with a role. ASSIGN_POSITION defaults to Challenger, so
        // it needs no badge until a staff role is picked.
        val initialRole = when (kind) {
            AdminPromptKind.GYM_LEADER -> AssignRole.GYM_LEADER
            AdminPromptKind.ELITE_FOUR -> AssignRole.ELITE_FOUR
            AdminPromptKind.CHAMPION -> AssignRole.CHAMPION
            AdminPromptKind.CHALLENGER -> AssignRole.CHALLENGER
            AdminPromptKind.ASSIGN_POSITION -> AssignRole.CHALLENGER
            else -> null
        }
        adminPrompt = AdminPrompt(kind, selectedId, true, selectedRole = initialRole)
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
        // Only create and set-required prompts prefill the requirement. They prefer the selected
        // season's value and then the snapshot's, floored at 0.
        secondaryBox?.method_1852(when (kind) {
            AdminPromptKind.CREATE_SEASON,
            AdminPromptKind.SET_REQUIRED -> seasonById(selectedId)?.requiredEliteFourBadges?.toString()
                ?: snapshot.requiredEliteFourBadges.coerceAtLeast(0).toString()
            else -> ""
        })
        tertiaryBox?.method_1852("")
        typeSearchBox?.method_1852("")
    }

    /**
     * Cancel, Escape and every submit pass through here. With a parent, the parent becomes the
     * prompt again and the boxes are reloaded with its season id and requirement. Without one the
     * modal closes and all four boxes are emptied.
     */
    private fun closeAdminPrompt() {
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
            primaryBox?.method_1852(parent.seasonId.toString())
            if (secondaryBox != null) {
                secondaryBox?.method_1852(seasonById(parent.seasonId)?.requiredEliteFourBadges?.toString() ?: "")
            }
            tertiaryBox?.method_1852("")
            typeSearchBox?.method_1852("")
        }
    }

    /**
     * The modal is drawn with a dim full-screen overlay, a title, and Apply or Confirm next to
     * Cancel, then the body for the prompt kind. The stack entry opened before try is closed in
     * finally, so an exception mid-draw cannot leave it applied to later drawing.
     */
    private fun renderAdminPrompt(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val activePrompt = adminPrompt ?: return
        val r = adminPromptRect()
        graphics.method_51448().method_22903()
        graphics.method_51448().method_22904(0.0, 0.0, 400.0)
        try {
            graphics.method_25294(0, 0, field_22789, field_22790, 0xB0000000.toInt())
            fillPanel(graphics, r.x, r.y, r.w, r.h, PANEL)
            // Both are reset before the body draws, so only a type grid drawn this frame can claim
            // the wheel.
            typeListRect = null
            typeMaxScroll = 0

            // Cancel sits 68 pixels in from the right edge and Apply 62 pixels left of Cancel. The
            // title is trimmed to end before Apply.
            val closeRect = Rect(r.x + r.w - 68, r.y + 8, 56, 20)
            val applyRect = Rect(closeRect.x - 62, r.y + 8, 56, 20)
            drawTrimmed(graphics, activePrompt.kind.title, r.x + 12, r.y + 14, applyRect.x - r.x - 20, TEXT_PRIMARY)
            // Kinds flagged as confirmation label the button Confirm. Either way it submits the
            // prompt object captured for this frame.
            addModalButton(graphics, applyRect, if (activePrompt.kind.confirmation) "Confirm" else "Apply", GREEN, mouseX, mouseY) {
                submitAdminPrompt(activePrompt)
            }
            addModalButton(graphics, closeRect, "Cancel", RED, mouseX, mouseY) {
                closeAdminPrompt()
            }

            // Bodies start 36 pixels below the dialog top. Each branch advances y and chains its
            // sections through the returned value.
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
                    // Confirmation kinds show at most four wrapped lines of their question and
                    // reserve a fixed 58 pixels.
                    drawWrapped(graphics, confirmationText(activePrompt), r.x + 12, y + 4, r.w - 24, TEXT_SECONDARY, 4)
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

    /**
     * This is the root of the season manager. One button turns this prompt into Edit Season for
     * its season, with the requirement loaded into secondaryBox. The other starts a fresh Create
     * Season prompt.
     */
    private fun renderSeasonManagerRoot(
        graphics: class_332,
        rect: Rect,
        y: Int,
        prompt: AdminPrompt,
        mouseX: Int,
        mouseY: Int
    ): Int {
        val width = (rect.w - 30) / 2
        val editRect = Rect(rect.x + 12, y, width, 28)
        val createRect = Rect(editRect.x + editRect.w + 6, y, rect.w - 24 - editRect.w - 6, 28)
        addModalButton(graphics, editRect, "Edit Season", GOLD, mouseX, mouseY) {
            // The copy keeps this prompt's parent, so Edit Season opened from a root manager has
            // no parent, and Cancel there closes the modal instead of returning here.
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

    /**
     * Edit Season shows a season chooser and paired action buttons. Each action opens a child
     * prompt with parent set to this one, so Cancel or Escape in the child returns here.
     */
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
        // A selected season older than the active one is treated as a reopen: it gets a different
        // label and a red warning line. It still opens the same ACTIVATE_SEASON confirmation.
        val reopenCandidate = selectedSeason != null && selectedSeason.id < snapshot.activeSeasonId
        val selectedActive = selectedSeason?.active ?: false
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

    /**
     * The assignment form chains a player picker, role buttons and a season chooser. Only staff
     * roles, Gym and E4, add the type or theme picker and the badge picker that their submission
     * needs.
     */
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
        if ((prompt.selectedRole ?: AssignRole.CHALLENGER).staff) {
            top = renderTypeThemePicker(graphics, rect, top, prompt, mouseX, mouseY, partialTick)
            top = renderBadgePicker(graphics, rect, top, prompt, mouseX, mouseY, partialTick)
        }
        return top
    }

    /**
     * This lists every trainer whose role text matches the label, sorted by
     * StaffPromptTrainerNameOrder, as 48-pixel rows with 44-pixel cards in a clipped viewport that
     * fills the rest of the dialog. Edit opens a prefilled assignment child prompt, while To Gym
     * and Challenger send at once without confirmation.
     */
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
        val roleValues = snapshot.trainers
            .filter { it.role.equals(label, ignoreCase = true) }
            .sortedWith(StaffPromptTrainerNameOrder())
        val viewport = Rect(rect.x + 12, y, rect.w - 24, rect.y + rect.h - 12 - y)
        val rowHeight = 48
        // Example: a viewport 408 pixels tall with 10 trainers gives 480 - 408 = 72 pixels of
        // scroll.
        promptMaxScroll = (roleValues.size * rowHeight - viewport.h).coerceAtLeast(0)
        promptScrollOffset = promptScrollOffset.coerceIn(0, promptMaxScroll)
        if (roleValues.isEmpty()) {
            drawCenteredTrimmed(graphics, "No ${role.label} players are assigned.", viewport.x, viewport.y + 18, viewport.w, TEXT_MUTED)
            promptMaxScroll = 0
            return viewport.y + viewport.h
        }

        graphics.method_44379(viewport.x, viewport.y, viewport.x + viewport.w, viewport.y + viewport.h)
        roleValues.forEachIndexed { index, trainer ->
            val cardY = viewport.y + index * rowHeight - promptScrollOffset
            if (cardY + rowHeight < viewport.y || cardY > viewport.y + viewport.h) return@forEachIndexed
            val card = Rect(viewport.x, cardY, viewport.w, rowHeight - 4)
            val hovered = contains(card, mouseX.toDouble(), mouseY.toDouble())
            graphics.method_25294(card.x, card.y, card.x + card.w, card.y + card.h, if (hovered) CARD_HOVER else CARD)
            graphics.method_25294(card.x, card.y, card.x + 3, card.y + card.h, assignRoleAccent(role))
            drawTrimmed(graphics, trainer.name, card.x + 10, card.y + 5, card.w - 192, TEXT_PRIMARY)
            val detail = "${if (trainer.badgeName.isBlank()) "No badge" else trainer.badgeName} - ${if (trainer.theme.isBlank()) "No type/theme" else trainer.theme}"
            drawTrimmed(graphics, detail, card.x + 10, card.y + 20, card.w - 192, TEXT_SECONDARY)
            // Button x positions count back from the card's right edge, and the name and detail
            // text stop 192 pixels short of it to leave room.
            addModalButton(graphics, Rect(card.x + card.w - 182, card.y + 12, 42, 20), "Edit", GOLD, mouseX, mouseY) {
                openRoleAdjustPrompt(prompt, trainer, role)
            }
            if (role == AssignRole.ELITE_FOUR) {
                addModalButton(graphics, Rect(card.x + card.w - 134, card.y + 12, 54, 20), "To Gym", GREEN, mouseX, mouseY) {
                    // Demotion keeps the trainer's own badge and theme through
                    // sendRoleChangeFromTrainer, so no badge has to be picked.
                    sendRoleChangeFromTrainer(trainer, AssignRole.GYM_LEADER, prompt.seasonId)
                }
                addModalButton(graphics, Rect(card.x + card.w - 74, card.y + 12, 68, 20), "Challenger", RED, mouseX, mouseY) {
                    send(AssignRole.CHALLENGER.action, "${prompt.seasonId}|${trainer.name}")
                }
            } else {
                addModalButton(graphics, Rect(card.x + card.w - 119, card.y + 12, 113, 20), "Challenger", RED, mouseX, mouseY) {
                    send(AssignRole.CHALLENGER.action, "${prompt.seasonId}|${trainer.name}")
                }
            }
        }
        graphics.method_44380()
        drawBadgeViewportOutline(graphics, viewport)
        return viewport.y + viewport.h
    }

    /**
     * One button per AssignRole entry fills the dialog width with 4-pixel gaps. Example: width 460
     * gives (460 - 24 - 12) / 4 = 106 pixels each.
     */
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
                adminPrompt = prompt.copy(selectedRole = role)
                promptScrollOffset = 0
                typeScrollOffset = 0
            }
        }
        return y + 28
    }

    /**
     * At most the first four seasons of the given list are offered. Picking one keeps the prompt
     * kind and its other choices.
     */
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
        // The width divides among the buttons shown, with a floor of 54. Example: width 460 with 3
        // seasons gives (460 - 24 - 8) / 3 = 142.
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
                adminPrompt = prompt.copy(seasonId = season.id)
                // Editing loads the season's Elite Four badge requirement; otherwise the typed text is kept
                secondaryBox?.method_1852(
                    if (prompt.kind == AdminPromptKind.EDIT_SEASON) {
                        season.requiredEliteFourBadges.toString()
                    } else {
                        secondaryBox?.method_1882().orEmpty()
                    }
                )
                promptScrollOffset = 0
            }
        }
        return y + 28
    }

    /**
     * The picker switches between a searchable two-column grid of the 18 TypeOption entries and a
     * free text theme in tertiaryBox. The mode and chosen type live in the prompt copy.
     * submitAdminPrompt sends the type label or the theme text depending on themeMode.
     */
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
        // The search box fills the row to the right of the two mode buttons, with a floor of 50
        // pixels applied when it is placed.
        val search = Rect(themeButton.x + themeButton.w + 6, y + 2, rect.x + rect.w - 12 - (themeButton.x + themeButton.w + 6), 16)
        addModalButton(graphics, typeButton, "Type", if (!prompt.themeMode) GREEN else TEXT_MUTED, mouseX, mouseY) {
            adminPrompt = prompt.copy(themeMode = false)
            typeScrollOffset = 0
        }
        addModalButton(graphics, themeButton, "Theme", if (prompt.themeMode) GOLD else TEXT_MUTED, mouseX, mouseY) {
            adminPrompt = prompt.copy(themeMode = true)
        }
        // The search box is placed only in type mode. In theme mode updateInputBoxes keeps it
        // hidden.
        if (!prompt.themeMode) {
            typeSearchBox?.apply {
                field_22764 = true
                field_22763 = true
                method_46421(search.x)
                method_46419(search.y)
                method_25358(search.w.coerceAtLeast(50))
                method_25394(graphics, mouseX, mouseY, partialTick)
            }
        }

        var nextY = y + 25
        if (prompt.themeMode) {
            typeListRect = null
            typeMaxScroll = 0
            nextY = renderPromptTextField(graphics, tertiaryBox, rect.x + 12, nextY, rect.w - 24, "Theme", mouseX, mouseY, partialTick)
        } else {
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
            // The row count is rounded up. Example: all 18 options give 9 rows of 22, so 198
            // pixels, and the 72-pixel viewport leaves typeMaxScroll at 126.
            val contentHeight = ((options.size + columns - 1) / columns) * rowH
            typeMaxScroll = (contentHeight - list.h).coerceAtLeast(0)
            typeScrollOffset = typeScrollOffset.coerceIn(0, typeMaxScroll)
            graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
            options.forEachIndexed { index, type ->
                val row = index / columns
                val col = index % columns
                // Buttons are placed in screen coordinates already shifted by typeScrollOffset.
                // Only those overlapping the viewport are registered, so hidden ones cannot take
                // clicks.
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

    /**
     * The label is drawn at y and the box 11 pixels lower. The return leaves 33 pixels for the
     * pair. The box is shown and active only for frames that call this.
     */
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
        return y + 33
    }

    /**
     * The two buttons each get half the width minus 3 pixels. They only flip visibleSeason, which
     * CREATE_SEASON sends as "visible" or "hidden".
     */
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

    /**
     * primaryBox serves as the player field, with clickable suggestions under it filtered by its
     * text. The list is limited by playerSuggestionLimit, so small dialogs show no suggestions at
     * all.
     */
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
        val players = playerCandidates(query).take(playerSuggestionLimit(rect))
        if (players.isNotEmpty()) {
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

    /**
     * The badge picker has a sort button, a search field (secondaryBox) and a clipped list of
     * 34-pixel rows that fills the rest of the dialog. The picked badge is stored in the prompt
     * copy and highlighted by matching id.
     */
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
        // Kinds and roles that need no badge get a zero-size rect. Nothing is listed or clipped
        // then, and the picker still adds 4 pixels below its filter row.
        val list = promptBadgeListRect(prompt, nextY)
        val badges = badgeCandidates(prompt)
        // promptMaxScroll is recomputed from this frame's filtered list. Example: 12 badges give
        // 408 pixels, so a 200-pixel list can scroll 208.
        val contentHeight = badges.size * 34
        promptMaxScroll = (contentHeight - list.h).coerceAtLeast(0)
        promptScrollOffset = promptScrollOffset.coerceIn(0, promptMaxScroll)
        if (list.h > 0) {
            graphics.method_44379(list.x, list.y, list.x + list.w, list.y + list.h)
            badges.forEachIndexed { index, badge ->
                val rowY = list.y + index * 34 - promptScrollOffset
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
        // The sort options are drawn after the list, so their modal buttons come later. The
        // newest-first hit test then gives them priority where they overlap badge rows.
        renderBadgeSortDropdown(graphics, rect, y + 20, mouseX, mouseY)
        return list.y + list.h + 4
    }

    /**
     * While a badge picker is shown, secondaryBox is repurposed as its search field. A requirement
     * typed earlier in the same box becomes the search text.
     */
    private fun renderBadgeFilterRow(graphics: class_332, rect: Rect, y: Int, mouseX: Int, mouseY: Int, partialTick: Float): Int {
        val sort = Rect(rect.x + 12, y, 96, 18)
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

    /**
     * Every modal control is a non-scrolling, enabled ActionButton in screen coordinates.
     * Registering and drawing happen in the same call so the hit area always matches what was
     * drawn.
     */
    private fun addModalButton(
        graphics: class_332,
        rect: Rect,
        text: String,
        accent: Int,
        mouseX: Int,
        mouseY: Int,
        action: () -> Unit
    ) {
        modalButtons.add(ActionButton(rect, text, "", accent, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else PANEL_DARK)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, accent)
        drawCenteredTrimmed(graphics, text, rect.x, rect.y + 6, rect.w, TEXT_PRIMARY)
    }

    /**
     * A selected type gets a tinted fill and a solid accent edge, and the type's sprite sits left
     * of the label.
     */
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
        drawTypeIcon(graphics, type, rect.x + 7, rect.y + 1)
        drawTrimmed(graphics, type.label, rect.x + 30, rect.y + 6, rect.w - 36, TEXT_PRIMARY)
    }

    private fun addModalListButton(graphics: class_332, rect: Rect, text: String, accent: Int, mouseX: Int, mouseY: Int, action: () -> Unit) {
        modalButtons.add(ActionButton(rect, text, "", accent, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, accent)
        drawTrimmed(graphics, text, rect.x + 9, rect.y + 5, rect.w - 18, TEXT_PRIMARY)
    }

    /**
     * The row's edge and tag show the candidate's online state. Clicking it only fills primaryBox;
     * nothing is sent.
     */
    private fun addModalPlayerRow(graphics: class_332, rect: Rect, player: PlayerCandidate, mouseX: Int, mouseY: Int, action: () -> Unit) {
        modalButtons.add(ActionButton(rect, player.name, "", MUTED_BLUE, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hovered) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (player.online) GREEN else TEXT_MUTED)
        drawTrimmed(graphics, player.name, rect.x + 9, rect.y + 5, rect.w - 70, TEXT_PRIMARY)
        drawTrimmed(graphics, if (player.online) "Online" else "Offline", rect.x + rect.w - 54, rect.y + 5, 46, if (player.online) GREEN else TEXT_MUTED)
    }

    /**
     * The second line shows the candidate's source and item id. The icon falls back to the item
     * used as the default badge when the id resolves to nothing.
     */
    private fun addModalBadgeRow(graphics: class_332, rect: Rect, badge: BadgeCandidate, selected: Boolean, mouseX: Int, mouseY: Int, action: () -> Unit) {
        modalButtons.add(ActionButton(rect, badge.displayName, "", GOLD, true, false, action))
        val hovered = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (selected) alpha(GOLD, 72) else if (hovered) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (selected) GOLD else alpha(GOLD, 130))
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
        // Each kind builds its own field list. A missing required field returns without sending,
        // and the prompt then stays open with its input intact.
        val target = when (prompt.kind) {
            AdminPromptKind.ADD_BADGE -> {
                // Example: season 3, badge id "x:b", an empty display name and icon "x:b" give
                // "3|x:b|<badge display name>|x:b". The typed name wins when present.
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
            // These kinds only lead to sub-prompts, so Apply on them does nothing.
            AdminPromptKind.SEASON_MANAGER, AdminPromptKind.EDIT_SEASON, AdminPromptKind.EDIT_GYM_LEADERS, AdminPromptKind.EDIT_ELITE_FOUR -> return
            AdminPromptKind.CHALLENGER -> {
                if (primary.isBlank()) return
                "$seasonId|$primary"
            }
            // Staff roles must have a badge picked. The theme is the typed tertiary text in theme
            // mode and the selected type label otherwise. Challenger and Champion send only season
            // and player.
            AdminPromptKind.ASSIGN_POSITION -> {
                val role = prompt.selectedRole ?: AssignRole.CHALLENGER
                if (primary.isBlank()) return
                val extra = if (role.staff) {
                    val badge = selectBadge ?: return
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
            // Confirmation kinds send only the season id.
            AdminPromptKind.CLOSE_SEASON, AdminPromptKind.ACTIVATE_SEASON, AdminPromptKind.DEACTIVATE_SEASON -> prompt.seasonId.toString()
            AdminPromptKind.SET_REQUIRED -> {
                if (secondary.isBlank()) return
                "${prompt.seasonId}|$secondary"
            }
        }
        // Season-changing kinds move the Badges page selection to the prompt's season id so it
        // follows the change.
        when (prompt.kind) {
            AdminPromptKind.CREATE_SEASON, AdminPromptKind.ACTIVATE_SEASON, AdminPromptKind.DEACTIVATE_SEASON, AdminPromptKind.CLOSE_SEASON, AdminPromptKind.SET_REQUIRED -> selectedSeasonId = prompt.seasonId
            else -> Unit
        }
        // The target was built from the box text before this point. That order is needed because
        // closeAdminPrompt clears or reloads the boxes.
        closeAdminPrompt()
        send(action, target)
    }

    /**
     * This is a 46-pixel non-clickable card for status text. It advances y by 52 whether or not it
     * was drawn.
     */
    private fun addAdminNotice(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int): Int {
        val visibleY = y - scrollOffset
        if (visibleY + 46 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_25294(list.x, visibleY, list.x + list.w, visibleY + 46, CARD_DISABLED)
            graphics.method_25294(list.x, visibleY, list.x + 4, visibleY + 46, accent)
            drawTrimmed(graphics, title, list.x + 12, visibleY + 9, list.w - 24, TEXT_PRIMARY)
            drawTrimmed(graphics, detail, list.x + 12, visibleY + 25, list.w - 24, TEXT_SECONDARY)
        }
        return y + 46 + 6
    }

    /**
     * The password box is placed in content coordinates 28 pixels into the panel, and
     * placeScrollingBox moves and hides it with the scrolled list.
     */
    private fun renderAdminPasswordPanel(graphics: class_332, list: Rect, y: Int, mouseX: Int, mouseY: Int, partialTick: Float): Int {
        val visibleY = y - scrollOffset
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
        // The label column is 32 percent of the width, capped at 92. Example: width 582 gives 186,
        // so 92.
        val labelW = 92.coerceAtMost((list.w * 0.32).toInt())
        val boxX = list.x + 12 + labelW
        val boxW = (list.w - labelW - 24).coerceAtLeast(80)
        val targetRect = Rect(boxX, y + 28, boxW, 16)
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
        // A box only partly inside the list still counts as visible and is drawn and active.
        val visible = visibleY + rect.h >= list.y && visibleY <= list.y + list.h
        box.field_22764 = visible
        box.field_22763 = visible
        box.method_46421(rect.x)
        box.method_46419(visibleY)
        box.method_25358(rect.w)
        if (visible) box.method_25394(graphics, mouseX, mouseY, partialTick)
    }

    private fun addAdminSectionLabel(graphics: class_332, list: Rect, y: Int, label: String): Int {
        val visibleY = y - scrollOffset
        if (visibleY + 14 >= list.y && visibleY <= list.y + list.h) {
            graphics.method_51433(field_22793, label, list.x + 4, visibleY + 3, GOLD, false)
            // The divider starts 7 pixels after the label text and runs to the list's right edge.
            graphics.method_25294(list.x + 4 + field_22793.method_1727(label) + 7, visibleY + 8, list.x + list.w, visibleY + 9, BORDER)
        }
        return y + 19
    }

    private fun addAdminAction(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int, action: () -> Unit): Int {
        val rect = Rect(list.x, y, list.w, 38)
        // Admin actions are scrolling buttons registered in content coordinates even when off
        // screen. The click handler's list check stops hidden ones from firing.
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
        // This card has no action, so the click handler never fires it.
        return addButton(graphics, list, y, title, detail, accent, false, null)
    }

    private fun addButton(graphics: class_332, list: Rect, y: Int, title: String, detail: String, accent: Int, enabled: Boolean, action: (() -> Unit)?): Int {
        val rect = Rect(list.x, y, list.w, 44)
        buttons += ActionButton(rect, title, detail, accent, enabled, true, action)
        val visibleY = y - scrollOffset
        if (visibleY + rect.h >= list.y && visibleY <= list.y + list.h) {
            // A button with an action but disabled, or enabled with no action, both get the
            // disabled fill. Only the accent strip and title colour follow enabled alone.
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
        // Example: content ending at 600 in a list at y 92 with height 346 gives maxScroll 162.
        // Content that fits gives 0 and no scrollbar.
        maxScroll = (contentBottom - list.y - list.h).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)
        if (maxScroll > 0) renderTableScrollbar(graphics, list, mouseX, mouseY)
    }

    private fun finishTable(table: Rect, rows: Int) {
        val viewportH = (table.h - 22).coerceAtLeast(1)
        // The viewport is the table minus its 22-pixel header. Example: table height 316 with 20
        // rows gives 480 - 294 = 186.
        maxScroll = (rows * 24 - viewportH).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)
    }

    private fun finishBadgeBox(graphics: class_332, viewport: Rect, boxHeight: Int, mouseX: Int, mouseY: Int) {
        maxScroll = (boxHeight - viewport.h).coerceAtLeast(0)
        scrollOffset = scrollOffset.coerceIn(0, maxScroll)
        if (maxScroll > 0) renderTableScrollbar(graphics, viewport, mouseX, mouseY)
    }

    private fun renderTableScrollbar(graphics: class_332, rect: Rect, mouseX: Int, mouseY: Int) {
        if (maxScroll <= 0) return
        // The thumb height is the visible share of the content, at least 20 pixels, and its top
        // moves with the scroll fraction. Example: h 346 and maxScroll 200 give a 219-pixel thumb,
        // and scrollOffset 100 puts it 63 pixels down.
        val barH = ((rect.h.toFloat() / (rect.h + maxScroll)) * rect.h).toInt().coerceAtLeast(20)
        val barY = rect.y + ((scrollOffset.toFloat() / maxScroll) * (rect.h - barH)).toInt()
        graphics.method_25294(rect.x + rect.w - 3, rect.y, rect.x + rect.w - 1, rect.y + rect.h, 0x66000000)
        graphics.method_25294(rect.x + rect.w - 3, barY, rect.x + rect.w - 1, barY + barH, if (contains(rect, mouseX.toDouble(), mouseY.toDouble())) GOLD else TEXT_MUTED)
    }

    private fun renderFeedback(graphics: class_332, layout: Layout) {
        // The strip appears only when the server sent a non-blank message. A red or green tint
        // shows the error flag.
        if (snapshot.statusMessage.isBlank()) return
        val rect = layout.feedback()
        val fill = if (snapshot.statusIsError) alpha(RED, 90) else alpha(GREEN, 68)
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, fill)
        graphics.method_25294(rect.x, rect.y, rect.x + 3, rect.y + rect.h, if (snapshot.statusIsError) RED else GREEN)
        drawTrimmed(graphics, snapshot.statusMessage, rect.x + 9, rect.y + 6, rect.w - 18, TEXT_PRIMARY)
    }

    private fun renderHubBackButton(graphics: class_332, mouseX: Int, mouseY: Int) {
        if (!hubBackAvailable()) return
        val rect = hubBackRect()
        val hover = contains(rect, mouseX.toDouble(), mouseY.toDouble())
        graphics.method_25294(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, if (hover) CARD_HOVER else CARD)
        graphics.method_25294(rect.x, rect.y, rect.x + 2, rect.y + rect.h, if (hover) GOLD else BORDER)
        drawTrimmed(graphics, "< Hub", rect.x + 9, rect.y + 6, rect.w - 16, TEXT_PRIMARY)
    }

    /**
     * Example: screen width 854 puts the button at x 772. On very narrow screens it never starts
     * left of x 8.
     */
    private fun hubBackRect() = Rect((field_22789 - 82).coerceAtLeast(8), 8, 74, 20)

    /**
     * The button shows, and takes priority over sidebar clicks, only when a mod with this id is
     * loaded.
     */
    private fun hubBackAvailable(): Boolean = FabricLoader.getInstance().isModLoaded("meltato_hub")

    // The hub mod is optional, so it is reached by reflection; without it the screen just closes.
    private fun openHub() {
        runCatching {
            Class.forName("com.meltato.hub.client.MeltaToHubClient")
                .getMethod("openHub")
                .invoke(null)
        }.onFailure {
            method_25419()
        }
    }

    private fun updateInputBoxes(layout: Layout) {
        // Every box is hidden and inactive at frame start. The prompt and panel renderers
        // re-enable exactly the boxes they place that frame.
        primaryBox?.let { it.field_22764 = false; it.field_22763 = false }
        secondaryBox?.let { it.field_22764 = false; it.field_22763 = false }
        tertiaryBox?.let { it.field_22764 = false; it.field_22763 = false }
        typeSearchBox?.let { it.field_22764 = false; it.field_22763 = false }
        passwordBox?.let { it.field_22764 = false; it.field_22763 = false }
    }

    /**
     * All boxes share one setup: the hint doubles as the box message and the suggestion text, a
     * 64-character limit, primary and muted text colours, and starting hidden and inactive.
     */
    private fun makeBox(hint: String): class_342 = class_342(field_22793, 0, 0, 100, 16, class_2561.method_43470(hint)).apply {
        method_1880(64)
        method_47404(class_2561.method_43470(hint))
        method_1858(true)
        method_1868(TEXT_PRIMARY)
        method_1860(TEXT_MUTED)
        field_22764 = false
        field_22763 = false
    }

    private fun adminTarget(): String = "${primaryBox?.method_1882().orEmpty().trim()}|${secondaryBox?.method_1882().orEmpty().trim()}"

    private fun send(action: String, target: String) {
        // The only path to the server. Every page and prompt action goes through here with an
        // action name and a target, which is empty or pipe-separated.
        ClientPlayNetworking.send(GymLeagueGuiActionPayload(action, target))
    }

    /**
     * Render and click handling both index sidebar rows by this list. Filtering a page out shifts
     * the rows below it up by 34 pixels.
     */
    private fun visiblePages(): List<Page> = Page.entries.filter { p ->
        when (p) {
            Page.ARENA -> snapshot.canSeeAdminPanel || isLeagueStaff()
            Page.ADMIN -> snapshot.canSeeAdminPanel
            else       -> true
        }
    }

    /**
     * Staff status is a match on the exact role strings. A role spelled differently is treated as
     * a challenger.
     */
    private fun isLeagueStaff(): Boolean = snapshot.playerRole in setOf("Gym Leader", "Elite Four", "Champion")

    /**
     * Each sort nests the comparator classes shown, with the entry type as parameter, and applies
     * them to a sorted copy. The snapshot's own leaderboard order is never changed.
     */
    private fun sortedLeaderboardEntries(): List<OpenGymLeagueGuiPayload.LeaderboardEntry> =
        when (leaderboardSort) {
            LeaderboardSort.POSITION -> snapshot.leaderboard.sortedWith(
                LeaderboardPositionNameComparator(
                    LeaderboardBadgesComparator(LeaderboardLeagueScoreOrder<OpenGymLeagueGuiPayload.LeaderboardEntry>())
                )
            )
            LeaderboardSort.BADGES -> snapshot.leaderboard.sortedWith(
                LeaderboardBadgesNameComparator(
                    LeaderboardLeagueScoreComparator(
                        LeaderboardEliteFourComparator(LeaderboardBadgeCountOrder<OpenGymLeagueGuiPayload.LeaderboardEntry>())
                    )
                )
            )
        }

    /**
     * The prompt box is 300 to 460 wide and 220 to 480 tall, shrunk to the screen minus 24 and
     * centred. Example: 854 by 480 gives 460 by 456 at (197, 12).
     */
    private fun adminPromptRect(): Rect {
        val availableW = (field_22789 - 24).coerceAtLeast(1)
        val availableH = (field_22790 - 24).coerceAtLeast(1)
        val minW = 300.coerceAtMost(availableW)
        val minH = 220.coerceAtMost(availableH)
        val w = availableW.coerceAtMost(460).coerceAtLeast(minW)
        val h = availableH.coerceAtMost(480).coerceAtLeast(minH)
        return Rect((field_22789 - w) / 2, (field_22790 - h) / 2, w, h)
    }

    // Smaller prompts leave less room for the suggestion list.
    private fun playerSuggestionLimit(rect: Rect): Int = when {
        // Example: a 320 by 240 screen gives a 216-pixel dialog, so no suggestions are listed.
        rect.h < 250 -> 0
        rect.h < 300 -> 2
        else -> 5
    }

    /**
     * Candidates are gathered from every name source, then filtered by substring and listed online
     * players first, each group A to Z ignoring case.
     */
    private fun playerCandidates(query: String): List<PlayerCandidate> {
        // The online set holds trimmed names; addPlayerCandidate matches them ignoring case.
        val online = snapshot.onlinePlayers.map { it.trim() }.filter { it.isNotBlank() }.toSet()
        val candidates = LinkedHashMap<String, PlayerCandidate>()

        // Leaderboard, then trainers, then online players: a name keeps its first place and takes
        // the latest spelling (the compiled companion addPlayerCandidate is the rule).
        fun add(name: String) = addPlayerCandidate(candidates, online, name)

        snapshot.leaderboard.forEach { add(it.name) }
        snapshot.trainers.forEach { add(it.name) }
        snapshot.onlinePlayers.forEach { add(it) }

        // The query comes lowercased from the callers. A blank query returns all candidates.
        return candidates.values
            .filter { query.isBlank() || it.name.lowercase(Locale.ROOT).contains(query) }
            .sortedWith(
                compareByDescending<PlayerCandidate> { it.online }
                    .thenBy { it.name.lowercase(Locale.ROOT) }
            )
    }

    /**
     * This opens an assignment prompt prefilled from an existing trainer, with this list as its
     * parent. A theme that matches a type label selects type mode with that type. Any other
     * non-blank theme switches to theme mode with the text in tertiaryBox. A blank theme gives
     * type mode with Normal.
     */
    private fun openRoleAdjustPrompt(
        parent: AdminPrompt,
        trainer: OpenGymLeagueGuiPayload.TrainerEntry,
        role: AssignRole,
    ) {
        val selectedBadge = badgeCandidateForTrainer(trainer, parent.seasonId)
        val type = typeOptions().firstOrNull { it.label.equals(trainer.theme, ignoreCase = true) }
        adminPrompt = parent.copy(
            kind = AdminPromptKind.ASSIGN_POSITION,
            selectedBadge = selectedBadge,
            selectedRole = role,
            themeMode = type == null && trainer.theme.isNotBlank(),
            selectedType = type?.label ?: "Normal",
            parent = parent,
        )
        primaryBox?.method_1852(trainer.name)
        secondaryBox?.method_1852("")
        tertiaryBox?.method_1852(if (type == null) trainer.theme else "")
        typeSearchBox?.method_1852("")
        promptScrollOffset = 0
        typeScrollOffset = 0
        badgeSortDropdownOpen = false
    }

    private fun sendRoleChangeFromTrainer(
        trainer: OpenGymLeagueGuiPayload.TrainerEntry,
        role: AssignRole,
        seasonId: Int,
    ) {
        val badge = badgeCandidateForTrainer(trainer, seasonId)
        // A staff target needs a resolvable badge. Without one, even a staff role sends only
        // season and name.
        val target = if (role.staff && badge != null) {
            "$seasonId|${trainer.name}|${badge.id}|${badge.displayName}|${badge.iconItemId}|${trainer.theme}"
        } else {
            "$seasonId|${trainer.name}"
        }
        send(role.action, target)
    }

    // Prefers the badge of the given season, then any badge with the same id, then the trainer's own badge data.
    private fun badgeCandidateForTrainer(trainer: OpenGymLeagueGuiPayload.TrainerEntry, seasonId: Int): BadgeCandidate? {
        val badge = snapshot.badges.firstOrNull { it.seasonId == seasonId && it.id.equals(trainer.badgeId, ignoreCase = true) }
            ?: snapshot.badges.firstOrNull { it.id.equals(trainer.badgeId, ignoreCase = true) }
        return if (badge != null) {
            BadgeCandidate(badge.id, badge.displayName, badge.iconItemId, "Season")
        } else {
            trainer.badgeId.takeIf { it.isNotBlank() }?.let { id ->
                BadgeCandidate(id, trainer.badgeName.ifBlank { id }, "minecraft:paper", "Assigned")
            }
        }
    }

    /**
     * The list is sized only for kinds that need a badge, and for ASSIGN_POSITION only when a
     * staff role is chosen. The list runs from top to 12 pixels above the dialog's bottom, never
     * negative.
     */
    private fun promptBadgeListRect(prompt: AdminPrompt, top: Int): Rect =
        if (prompt.kind.needsBadge && (prompt.kind != AdminPromptKind.ASSIGN_POSITION || prompt.selectedRole?.staff == true)) {
            val dialog = adminPromptRect()
            Rect(dialog.x + 12, top, dialog.w - 24, (dialog.y + dialog.h - 12 - top).coerceAtLeast(0))
        } else {
            Rect(0, 0, 0, 0)
        }

    /**
     * AWARD_BADGE lists only the season's configured badges. Other kinds add every registry item
     * that looks like a badge. Both filter by substring of id, name or source, using the text in
     * secondaryBox.
     */
    private fun badgeCandidates(prompt: AdminPrompt): List<BadgeCandidate> {
        val seasonId = prompt.seasonId
        val query = (secondaryBox?.method_1882() ?: "").trim().lowercase()
        val configured = snapshot.badges.filter { it.seasonId == seasonId }.map {
            BadgeCandidate(it.id, it.displayName, it.iconItemId, "Season")
        }
        if (prompt.kind == AdminPromptKind.AWARD_BADGE) {
            val entry = seasonById(seasonId)
            // Awarding is possible only for the season that is active, visible and not closed. For
            // any other season the list is empty, so submit cannot proceed.
            if (entry == null || !entry.active || !entry.visible || entry.closed) {
                return emptyList()
            }
            return configured.filter { candidate ->
                query.isBlank() || candidate.id.lowercase().contains(query) ||
                    candidate.displayName.lowercase().contains(query) ||
                    candidate.source.lowercase().contains(query)
            }.sortedBy { it.displayName.lowercase() }
        }
        // Registry items count as badges when they come from a badge mod or have "badge" in a non-vanilla path.
        val discovered = class_7923.field_41178.method_10235().mapNotNull { id ->
            val namespace = id.method_12836()
            val path = id.method_12832()
            // Example: an item "somemod:gold_badge" is kept, "somemod:ingot" and
            // "minecraft:x_badge" are dropped, and every item in the two badge namespaces is kept.
            if (namespace != "cobblemonpokemonbadges" && namespace != "badgebox" && (namespace == "minecraft" ||
                    !path.contains("badge", ignoreCase = true))) {
                return@mapNotNull null
            }
            // The full item id serves as both the candidate id and its icon id, and the registered
            // item's name is the display name.
            val item = id.toString()
            val stack = itemStack(item, class_1802.field_8397.method_7854())
            BadgeCandidate(item, stack.method_7964().string, item, namespace)
        }
        // Configured entries come first in the sum, so a configured badge with the same id as a
        // registry item keeps its season name and icon.
        return (configured + discovered)
            .distinctBy { it.id }
            .filter { candidate ->
                query.isBlank() || candidate.id.lowercase().contains(query) ||
                    candidate.displayName.lowercase().contains(query) ||
                    candidate.source.lowercase().contains(query)
            }
            .sortedWith(when (badgeSort) {
                // Mod: namespace, then name. Name: name, then id.
                BadgeSort.NAMESPACE -> BadgeCandidateThenNameComparator(BadgeCandidateNamespaceOrder<BadgeCandidate>())
                BadgeSort.ITEM_ID -> BadgeCandidateItemIdOrder<BadgeCandidate>()
                BadgeSort.NAME -> BadgeCandidateThenIdComparator(BadgeCandidateNameOrder<BadgeCandidate>())
            })
    }

    private fun seasonById(id: Int) = snapshot.seasons.firstOrNull { it.id == id }

    private fun seasonStatusText(id: Int): String {
        val entry = seasonById(id) ?: return "Season $id"
        // Closed wins over active, and active over visible, so a season flagged both closed and
        // active reads Closed.
        val status = when {
            entry.closed -> "Closed"
            entry.active -> "Active"
            entry.visible -> "Visible"
            else -> "Hidden"
        }
        return "Season ${entry.id} - $status"
    }

    /**
     * The three season confirmations name the season and its status. Other kinds fall back to
     * their enum detail text.
     */
    private fun confirmationText(prompt: AdminPrompt): String {
        val seasonText = seasonStatusText(prompt.seasonId)
        return when (prompt.kind) {
            AdminPromptKind.ACTIVATE_SEASON -> "Activate $seasonText? This will make it the current visible, open league season."
            AdminPromptKind.DEACTIVATE_SEASON -> "De-activate $seasonText? The season stays visible, but it will no longer be the active league season."
            AdminPromptKind.CLOSE_SEASON -> "Close $seasonText? This hides it from active league play and marks it closed."
            else -> prompt.kind.detail
        }
    }

    /**
     * Assignments may target the open active season or any hidden, inactive season not yet closed,
     * merged without duplicates and in id order. With none of those, every season is offered.
     */
    private fun assignmentSeasonChoices(): List<OpenGymLeagueGuiPayload.SeasonEntry> {
        val active = snapshot.seasons.firstOrNull { it.active && it.visible && !it.closed }
        val hidden = snapshot.seasons.filter { !it.active && !it.visible && !it.closed }
        val nextId = ((snapshot.seasons.maxOfOrNull { it.id } ?: 0) + 1).coerceAtLeast(1)
        val nextSeason = snapshot.seasons.firstOrNull { it.id == nextId }
        val merged = (listOfNotNull(active) + hidden + listOfNotNull(nextSeason))
            .distinctBy { it.id }
            .sortedBy { it.id }
        return merged.ifEmpty { snapshot.seasons.sortedBy { it.id } }
    }

    private fun editableSeasonChoices(): List<OpenGymLeagueGuiPayload.SeasonEntry> {
        val active = snapshot.seasons.firstOrNull { it.active && it.visible && !it.closed }
        val nextId = ((snapshot.seasons.maxOfOrNull { it.id } ?: 0) + 1).coerceAtLeast(1)
        // The season right after the highest id, or an untouched season not older than the active one
        val next = snapshot.seasons.firstOrNull {
            it.id == nextId || (!it.active && !it.visible && !it.closed && it.id >= snapshot.activeSeasonId)
        }
        // Previous means the newest season whose id is below the active id.
        val previous = snapshot.seasons
            .filter { it.id < snapshot.activeSeasonId }
            .maxByOrNull { it.id }
        // The result holds at most three seasons in id order. When none qualify, only the
        // lowest-id season is offered.
        return listOfNotNull(active, next, previous)
            .distinctBy { it.id }
            .sortedBy { it.id }
            .ifEmpty { snapshot.seasons.sortedBy { it.id }.take(1) }
    }

    /**
     * There are 18 types with sprite indices 0 to 17. drawTypeIcon multiplies the index by 18 to
     * find the sprite in the 324-pixel-wide sheet.
     */
    private fun typeOptions(): List<TypeOption> = listOf(
        TypeOption("Normal", 0, TEXT_SECONDARY),
        TypeOption("Fire", 1, RED),
        TypeOption("Water", 2, MUTED_BLUE),
        TypeOption("Grass", 3, GREEN),
        TypeOption("Electric", 4, GOLD),
        TypeOption("Ice", 5, 0xFF8FE8FF.toInt()),
        TypeOption("Fighting", 6, 0xFFE07B52.toInt()),
        TypeOption("Poison", 7, 0xFFB189F5.toInt()),
        TypeOption("Ground", 8, 0xFFD2B16F.toInt()),
        TypeOption("Flying", 9, 0xFFAEC8FF.toInt()),
        TypeOption("Psychic", 10, 0xFFFF7EB6.toInt()),
        TypeOption("Bug", 11, 0xFF9FC43A.toInt()),
        TypeOption("Rock", 12, 0xFFB79D62.toInt()),
        TypeOption("Ghost", 13, 0xFF8073C8.toInt()),
        TypeOption("Dragon", 14, 0xFF6E8CFF.toInt()),
        TypeOption("Dark", 15, 0xFF6C5F5B.toInt()),
        TypeOption("Steel", 16, 0xFF9EB5C4.toInt()),
        TypeOption("Fairy", 17, 0xFFFFA7D8.toInt())
    )

    private fun assignRoleAccent(role: AssignRole): Int = when (role) {
        AssignRole.CHALLENGER -> TEXT_SECONDARY
        AssignRole.GYM_LEADER -> GREEN
        AssignRole.ELITE_FOUR -> MUTED_BLUE
        AssignRole.CHAMPION -> GOLD
    }

    /**
     * Gym badges are the season's badges not claimed by an Elite Four trainer, sorted by
     * GymBadgeNameOrder. Elite Four badges are one per Elite Four trainer in the whole trainer
     * list. A trainer's badge is earned when its badge key was earned or the trainer was defeated
     * in this season.
     */
    private fun badgeSectionsForSeason(seasonId: Int): List<BadgeSection> {
        val seasonBadges = snapshot.badges.filter { it.seasonId == seasonId }
        val e4Trainers = snapshot.trainers
            .filter { it.role == "Elite Four" }
            .sortedWith(EliteFourTrainerNameOrder())
        // Blank ids are dropped, so an Elite Four trainer with no badge cannot remove a gym badge
        // from the list.
        val e4BadgeIds = e4Trainers.mapNotNull { it.badgeId.takeIf(String::isNotBlank) }.toSet()
        val gymBadges = seasonBadges
            .filter { it.id !in e4BadgeIds }
            .sortedWith(GymBadgeNameOrder())
            .map { badge -> BadgeDisplay(badge.id, badge.displayName, badge.iconItemId, badge.key in snapshot.earnedBadgeKeys) }
        val e4Badges = e4Trainers.map { trainer ->
            val badge = seasonBadges.firstOrNull { it.id == trainer.badgeId }
            // When no configured badge matches, the key follows the "s<season>:<badge id>"
            // pattern. Example: season 3 and badge id "rock" give "s3:rock".
            val earnedBadgeKey = badge?.key ?: if (trainer.badgeId.isNotBlank()) "s$seasonId:${trainer.badgeId}" else ""
            val defeatedKey = "s$seasonId:${trainer.uuid.lowercase()}"
            val id = trainer.badgeId.ifBlank { trainer.uuid.lowercase() }
            val displayName = badge?.displayName ?: trainer.badgeName.ifBlank { "${trainer.name} Badge" }
            val iconItemId = badge?.iconItemId ?: "minecraft:netherite_sword"
            // The defeat key uses the trainer's lowercased UUID in the same "s<season>:" pattern.
            // Either key alone marks the badge earned.
            BadgeDisplay(id, displayName, iconItemId, earnedBadgeKey in snapshot.earnedBadgeKeys || defeatedKey in snapshot.eliteFourDefeatedKeys)
        }
        return listOf(
            BadgeSection("Gym Leader Badges", gymBadges),
            BadgeSection("Elite Four Badges", e4Badges)
        )
    }

    /**
     * The count of Elite Four trainers is preferred. The payload's total is used only when no such
     * trainer is listed.
     */
    private fun eliteFourTotal(): Int = snapshot.trainers.count { it.role == "Elite Four" }.takeIf { it > 0 } ?: snapshot.eliteFourTotal

    /**
     * This counts Elite Four trainers whose "s<season>:<lowercased uuid>" key is in the defeated
     * set, so defeats by trainers no longer listed are not counted.
     */
    private fun eliteFourDefeatedForSeason(seasonId: Int): Int =
        snapshot.trainers.count { it.role == "Elite Four" && "s$seasonId:${it.uuid.lowercase()}" in snapshot.eliteFourDefeatedKeys }

    /**
     * Columns are fitted from the right: a Challenge column 8 pixels in, then Defeated, then
     * Badge, and the player name keeps at least 68 pixels. Example: x 228, width 582 gives
     * challenge x 730 w 72, defeated x 654 w 66, badge x 514 w 130, player x 238.
     */
    private fun challengeColumns(table: Rect): ChallengeColumns {
        val pad = 10
        val minGap = if (table.w < 360) 6 else 10
        val minPlayer = 68
        val defeatedW = if (table.w < 360) 56 else 66
        val preferredBadgeW = (table.w * 0.24).toInt().coerceIn(54, 130)
        val challengeW = (table.w * 0.18).toInt().coerceIn(56, 72)
        val challengeX = table.x + table.w - challengeW - 8
        val defeatedX = challengeX - defeatedW - minGap
        val playerX = table.x + pad
        // On narrow tables this floor can let the badge column overlap the 68-pixel player
        // minimum. At width 300 it gives badge x + 96, width 72.
        val maxBadgeW = (defeatedX - playerX - minPlayer - minGap).coerceAtLeast(54)
        val badgeW = preferredBadgeW.coerceAtMost(maxBadgeW)
        val badgeX = defeatedX - badgeW - minGap
        return ChallengeColumns(playerX, badgeX, badgeW, defeatedX, defeatedW, challengeX, challengeW)
    }

    /**
     * This must mirror renderBadgeBox: a 31-pixel header plus 12, then per non-empty section 16
     * for each later label, the grid rows, and 12 after. Example: width 582 with 8 gym and 4 E4
     * badges gives 43 + 95 + 16 + 95 = 249.
     */
    private fun badgeBoxHeight(width: Int, sections: List<BadgeSection>): Int {
        var height = 43
        val box = Rect(0, 0, width, 0)
        val visibleSections = sections.filter { it.badges.isNotEmpty() }
        visibleSections.forEachIndexed { index, section ->
            val grid = badgeGrid(box, section.badges.size)
            val rows = rowsFor(section.badges.size, grid.columns)
            if (index > 0) {
                height += 16
            }
            height += rows * grid.slot + (rows - 1).coerceAtLeast(0) * grid.gap + 12
        }
        // The 92-pixel floor leaves room for the empty message drawn at 50 pixels.
        return height.coerceAtLeast(92)
    }

    /**
     * The grid aims at about two rows: half the count rounded up, capped at 6 columns and at what
     * fits at 25-pixel slots. Slot size then fills the width between 25 and 37. Example: width 582
     * and 8 badges give 4 columns of 37 with a 9-pixel gap.
     */
    private fun badgeGrid(box: Rect, count: Int): BadgeGrid {
        val padding = 16
        val gap = 9
        val usable = (box.w - padding * 2).coerceAtLeast(48)
        val safeCount = count.coerceAtLeast(1)
        val minSlot = 25
        val maxSlot = 37
        val maxColumnsByWidth = ((usable + gap) / (minSlot + gap)).coerceAtLeast(1)
        // Zero badges count as one, so the math never divides by zero columns.
        val targetColumns = ((safeCount + 1) / 2).coerceIn(1, 6)
        val columns = minOf(targetColumns, safeCount, 6, maxColumnsByWidth)
        val slot = ((usable - gap * (columns - 1)) / columns).coerceIn(minSlot, maxSlot)
        return BadgeGrid(columns, slot, gap, padding)
    }

    /**
     * This is a rounded-up division with at least one row, so 8 badges in 4 columns give 2 rows
     * and 0 badges give 1.
     */
    private fun rowsFor(count: Int, columns: Int): Int = ((count + columns - 1) / columns).coerceAtLeast(1)

    /**
     * Screens under 520 wide get tighter margins and gaps, and under 640 a narrower sidebar. The
     * frame is capped at 920 by 560 and centred. Example: 854 by 480 gives a 798 by 424 frame at
     * (28, 28) with the main panel at x 212, 614 wide.
     */
    private fun layout(): Layout {
        val margin = if (field_22789 < 520) 10 else 28
        val gap = if (field_22789 < 520) 8 else 14
        val sidebarW = if (field_22789 < 640) 132 else 170
        val availableW = (field_22789 - margin * 2).coerceAtLeast(1)
        val availableH = (field_22790 - margin * 2).coerceAtLeast(1)
        val idealMinW = 300
        val idealMaxW = 920
        // The minimum width leaves the main panel at least 300 pixels when the screen allows it,
        // but it never exceeds the space available.
        val frameW = availableW.coerceAtMost(idealMaxW).coerceAtLeast((sidebarW + gap + idealMinW).coerceAtMost(availableW))
        val frameH = availableH.coerceAtMost(560).coerceAtLeast(180.coerceAtMost(availableH))
        val frameX = ((field_22789 - frameW) / 2).coerceAtLeast(0)
        val frameY = ((field_22790 - frameH) / 2).coerceAtLeast(0)
        val contentW = (frameW - sidebarW - gap).coerceAtLeast(1)
        return Layout(frameX, frameY, sidebarW, frameX + sidebarW + gap, contentW, frameH)
    }

    /**
     * Rows are 28 pixels tall on a 34-pixel pitch, starting 50 pixels below the panel top under
     * the title and season name.
     */
    private fun sidebarRow(layout: Layout, index: Int): Rect {
        val y = layout.panelY + 50 + index * 34
        return Rect(layout.sidebarX + 8, y, layout.sidebarW - 16, 28)
    }

    /**
     * Defeat is always judged against the active season's keys. Champion defeat is a single
     * payload flag.
     */
    private fun trainerDefeated(trainer: OpenGymLeagueGuiPayload.TrainerEntry): Boolean = when (trainer.role) {
        "Gym Leader" -> trainer.badgeId.isNotBlank() && "s${snapshot.activeSeasonId}:${trainer.badgeId}" in snapshot.earnedBadgeKeys
        "Elite Four" -> "s${snapshot.activeSeasonId}:${trainer.uuid.lowercase()}" in snapshot.eliteFourDefeatedKeys
        "Champion" -> snapshot.championDefeated
        else -> false
    }

    /**
     * The icon is the active season's configured badge when one matches exactly. Otherwise each
     * role gets its own fallback item.
     */
    private fun badgeStackForTrainer(trainer: OpenGymLeagueGuiPayload.TrainerEntry): class_1799 {
        val badge = snapshot.badges.firstOrNull { it.seasonId == snapshot.activeSeasonId && it.id == trainer.badgeId }
        return if (badge != null) itemStack(badge.iconItemId, class_1802.field_8397.method_7854()) else when (trainer.role) {
            "Elite Four" -> class_1802.field_22022.method_7854()
            "Champion" -> class_1802.field_8137.method_7854()
            else -> class_1802.field_8397.method_7854()
        }
    }

    private fun badgeLabel(trainer: OpenGymLeagueGuiPayload.TrainerEntry): String = when {
        trainer.badgeName.isNotBlank() -> trainer.badgeName
        trainer.role == "Elite Four" -> "E4"
        trainer.role == "Champion" -> "Crown"
        else -> "-"
    }

    /**
     * The accent is keyed on the exact role text. Unknown roles, including Challenger, use the
     * secondary text colour.
     */
    private fun roleAccent(role: String): Int = when (role) {
        "Elite Four" -> MUTED_BLUE
        "Gym Leader" -> GREEN
        "Champion" -> GOLD
        else -> TEXT_SECONDARY
    }

    /**
     * The role column starts 192 pixels from the right, but never closer than 110 pixels to the
     * table's left edge. Example: x 228 and width 582 give 618.
     */
    private fun leaderboardRoleX(table: Rect): Int = (table.x + table.w - 192).coerceAtLeast(table.x + 110)

    private fun leaderboardBadgesX(table: Rect): Int = table.x + table.w - 96

    /**
     * This resolves an item id string to a one-item stack. An id that fails to parse, or names no
     * registered item, returns the caller's fallback instead of throwing. A blank id is looked up
     * as "minecraft:air".
     */
    private fun itemStack(
        rawId: String,
        fallback: class_1799,
    ): class_1799 {
        val id = rawId.ifBlank { "minecraft:air" }
        val identifier = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return fallback
        val item = class_7923.field_41178.method_17966(identifier)
        return if (item.isPresent) item.get().method_7854() else fallback
    }

    /**
     * The badge box item is used when registered. Otherwise the call falls back to a stock item.
     */
    private fun badgeBoxItem(): class_1799 = itemStack("badgebox:badgesbox", class_1802.field_8106.method_7854())

    /**
     * The colour fills the whole area, then four 1-pixel BORDER strips are laid on its edges, so
     * the outline sits inside w by h.
     */
    private fun fillPanel(
        graphics: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        color: Int,
    ) {
        graphics.method_25294(x, y, x + w, y + h, color)
        graphics.method_25294(x, y, x + w, y + 1, BORDER)
        graphics.method_25294(x, y + h - 1, x + w, y + h, BORDER)
        graphics.method_25294(x, y, x + 1, y + h, BORDER)
        graphics.method_25294(x + w - 1, y, x + w, y + h, BORDER)
    }

    /**
     * Most page icons are item stacks drawn 2 pixels lower. The Challenge page draws a custom VS
     * mark and the Admin page a letter tile.
     */
    private fun drawSidebarIcon(
        graphics: class_332,
        icon: SidebarIcon,
        x: Int,
        y: Int,
        accent: Int,
    ) {
        when (icon) {
            SidebarIcon.VS -> drawVsIcon(graphics, x - 2, y, accent)
            SidebarIcon.BADGE_BOX -> drawItemIcon(graphics, badgeBoxItem(), x, y + 2)
            SidebarIcon.EMERALD -> drawItemIcon(graphics, class_1802.field_8687.method_7854(), x, y + 2)
            SidebarIcon.ARENA -> drawItemIcon(graphics, class_1802.field_8251.method_7854(), x, y + 2)
            SidebarIcon.ADMIN -> drawTextIcon(graphics, "A", x + 1, y + 2, accent)
        }
    }

    /**
     * The mark is built only from filled rectangles and two offset "VS" strings, a dark shadow
     * under a highlight, inside about a 24-pixel square from x and y.
     */
    private fun drawVsIcon(
        graphics: class_332,
        x: Int,
        y: Int,
        accent: Int,
    ) {
        val orange = 0xFFFF8A00.toInt()
        val highlight = 0xFFFFC04D.toInt()
        val ink = 0xFF050505.toInt()
        // Backdrop streaks behind the lettering
        graphics.method_25294(x + 1, y + 11, x + 24, y + 14, alpha(ink, 210))
        graphics.method_25294(x + 6, y + 3, x + 20, y + 20, alpha(orange, 74))
        graphics.method_25294(x, y + 6, x + 8, y + 8, alpha(TEXT_PRIMARY, 190))
        graphics.method_25294(x + 18, y + 2, x + 24, y + 4, alpha(TEXT_PRIMARY, 170))
        graphics.method_25294(x + 3, y + 18, x + 13, y + 20, alpha(TEXT_PRIMARY, 140))
        graphics.method_25294(x + 20, y + 16, x + 23, y + 19, alpha(orange, 190))
        // Outlined "V" and "S" strokes
        graphics.method_25294(x + 2, y + 5, x + 6, y + 8, ink)
        graphics.method_25294(x + 5, y + 8, x + 9, y + 12, ink)
        graphics.method_25294(x + 8, y + 12, x + 12, y + 17, ink)
        graphics.method_25294(x + 13, y + 5, x + 22, y + 8, ink)
        graphics.method_25294(x + 13, y + 9, x + 20, y + 12, ink)
        graphics.method_25294(x + 17, y + 13, x + 23, y + 17, ink)
        graphics.method_25294(x + 3, y + 5, x + 6, y + 7, orange)
        graphics.method_25294(x + 6, y + 8, x + 9, y + 11, orange)
        graphics.method_25294(x + 9, y + 12, x + 12, y + 16, orange)
        graphics.method_25294(x + 14, y + 6, x + 21, y + 7, orange)
        graphics.method_25294(x + 14, y + 10, x + 20, y + 11, orange)
        graphics.method_25294(x + 18, y + 14, x + 22, y + 16, orange)
        graphics.method_51433(field_22793, "VS", x + 6, y + 7, ink, false)
        graphics.method_51433(field_22793, "VS", x + 5, y + 6, highlight, false)
        graphics.method_25294(x + 19, y + 1, x + 21, y + 3, alpha(accent, 180))
    }

    /**
     * The tile is an 18-pixel square tinted at alpha 70 with a solid left edge. Only the first
     * character of text is drawn.
     */
    private fun drawTextIcon(
        graphics: class_332,
        text: String,
        x: Int,
        y: Int,
        accent: Int,
    ) {
        graphics.method_25294(x - 3, y - 3, x + 15, y + 15, alpha(accent, 70))
        graphics.method_25294(x - 3, y - 3, x - 1, y + 15, accent)
        graphics.method_51433(field_22793, text.take(1), x + 3, y + 1, TEXT_PRIMARY, false)
    }

    /**
     * This draws a framed square. A photograph stack renders through Exposure, or as its item icon
     * when that fails. Any other stack shows emptyText instead.
     */
    private fun renderPhotoSquare(
        graphics: class_332,
        rect: Rect,
        emptyText: String,
        stack: class_1799,
    ) {
        fillPanel(graphics, rect.x, rect.y, rect.w, rect.h, PANEL_DARK)
        graphics.method_25294(rect.x + 1, rect.y + 1, rect.x + rect.w - 1, rect.y + rect.h - 1, alpha(MUTED_BLUE, 18))
        if (!stack.method_7960() && isExposurePhotograph(stack)) {
            val inset = 5
            val photoRect = Rect(rect.x + inset, rect.y + inset, rect.w - inset * 2, rect.h - inset * 2)
            if (!renderExposurePhotograph(graphics, stack, photoRect)) {
                drawItemIcon(graphics, stack, rect.x + rect.w / 2 - 8, rect.y + rect.h / 2 - 8)
            }
            return
        }
        drawCenteredTrimmed(graphics, emptyText, rect.x + 4, rect.y + rect.h / 2 - 4, rect.w - 8, TEXT_MUTED)
    }

    /**
     * The 84-pixel preview sits 14 pixels below and right of the pointer, kept at least 8 pixels
     * inside the screen. Example: pointer (800, 450) on 854 by 480 gives (762, 388).
     */
    private fun renderFloatingPhotographPreview(
        graphics: class_332,
        stack: class_1799,
        mouseX: Int,
        mouseY: Int,
    ) {
        if (!isExposurePhotograph(stack)) return
        val size = 84
        val x = (mouseX + 14).coerceAtMost(field_22789 - size - 8).coerceAtLeast(8)
        val y = (mouseY + 14).coerceAtMost(field_22790 - size - 8).coerceAtLeast(8)
        renderPhotoSquare(graphics, Rect(x, y, size, size), "", stack)
    }

    // Exposure is an optional mod, so its photograph renderer is reached through reflection.
    private fun renderExposurePhotograph(
        graphics: class_332,
        stack: class_1799,
        rect: Rect,
    ): Boolean {
        // This returns false without reflection when the mod is absent, and the caller then draws
        // the item icon.
        if (!FabricLoader.getInstance().isModLoaded("exposure")) return false
        return runCatching {
            val rendererClass = Class.forName("io.github.mortuusars.exposure.client.render.photograph.PhotographRenderer")
            val exposureClient = Class.forName("io.github.mortuusars.exposure.ExposureClient")
            val renderer = exposureClient.getMethod("photographRenderer").invoke(null)
            // The render method is chosen by name, a parameter count of 10, and a first parameter
            // that accepts the stack. If none matches, false is returned.
            val render =
                rendererClass.methods.firstOrNull {
                    it.name == "render" &&
                        it.parameterTypes.size == 10 &&
                        it.parameterTypes[0].isInstance(stack)
                } ?: return false
            val pose = graphics.method_51448()
            val buffer = class_310.method_1551().method_22940().method_23000()
            // The transform is scaled by the shorter side, so the photo fills a square of that
            // size at the rect's corner.
            val scale = minOf(rect.w, rect.h).toFloat()
            pose.method_22903()
            try {
                pose.method_46416(rect.x.toFloat(), rect.y.toFloat(), 250.0f)
                pose.method_22905(scale, scale, 1.0f)
                val args = arrayOf<Any>(stack, true, false, pose, buffer, 0xF000F0, 0xFF, 0xFF, 0xFF, 0xFF)
                render.invoke(renderer, *args) as? Boolean ?: false
            } finally {
                // The buffer flush and the pose pop run even when invoke throws. runCatching then
                // turns the failure into false.
                buffer.method_22993()
                pose.method_22909()
            }
        }.getOrDefault(false)
    }

    /**
     * Any namespace counts as long as the path is photograph or aged_photograph. The two exposure
     * ids are covered by the suffix checks too.
     */
    private fun isExposurePhotograph(stack: class_1799): Boolean {
        if (stack.method_7960()) return false
        val id = class_7923.field_41178.method_10221(stack.method_7909()).toString()
        return id == "exposure:photograph" || id == "exposure:aged_photograph" || id.endsWith(":photograph") || id.endsWith(":aged_photograph")
    }

    private fun drawTypeIcon(graphics: class_332, type: TypeOption, x: Int, y: Int) {
        graphics.method_25290(
            COBBLEMON_TYPES_SMALL,
            x,
            y,
            type.spriteIndex * 18.0f,
            0.0f,
            18,
            18,
            324,
            18
        )
    }

    private fun renderTypeScrollbar(graphics: class_332, rect: Rect) {
        // This return also keeps the thumb position below from dividing by a zero typeMaxScroll.
        if (typeMaxScroll <= 0 || rect.h <= 0) return
        val x = rect.x + rect.w - 4
        graphics.method_25294(x, rect.y + 2, x + 2, rect.y + rect.h - 2, alpha(TEXT_MUTED, 90))
        // The thumb height is the visible share of the inner track, at least 12 pixels. Example: a
        // 72-pixel list and typeMaxScroll 126 give 24, and offset 63 puts the thumb 24 pixels
        // down.
        val thumbH = ((rect.h.toFloat() / (rect.h + typeMaxScroll).toFloat()) * (rect.h - 4)).toInt().coerceAtLeast(12)
        val thumbY = rect.y + 2 + (((rect.h - 4 - thumbH) * (typeScrollOffset.toFloat() / typeMaxScroll.toFloat()))).toInt()
        graphics.method_25294(x - 1, thumbY, x + 3, thumbY + thumbH, MUTED_BLUE)
    }

    private fun drawItemIcon(graphics: class_332, stack: class_1799, x: Int, y: Int) {
        graphics.method_51427(stack, x, y)
    }

    /**
     * This is a 10-pixel square tinted at alpha 86 around a solid 6-pixel centre, green when true
     * and red when false.
     */
    private fun drawDefeatedSquare(graphics: class_332, x: Int, y: Int, defeated: Boolean) {
        val color = if (defeated) GREEN else RED
        graphics.method_25294(x, y, x + 10, y + 10, alpha(color, 86))
        graphics.method_25294(x + 2, y + 2, x + 8, y + 8, color)
    }

    /**
     * This fills a disc one pixel row at a time. Each row's half-width is the whole part of
     * sqrt(r² - dy²). Example: r 3 gives row widths 1, 5, 5, 7, 5, 5, 1. A radius below 1 is drawn
     * as 1.
     */
    private fun fillCircle(graphics: class_332, cx: Int, cy: Int, r: Int, color: Int) {
        val safeR = r.coerceAtLeast(1)
        for (dy in -safeR..safeR) {
            val dx = sqrt((safeR * safeR - dy * dy).toDouble()).toInt()
            graphics.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color)
        }
    }

    /**
     * Text that does not fit is cut again, short enough to end in "...". When maxWidth is no wider
     * than "..." itself, the text is simply cut at maxWidth.
     */
    private fun drawTrimmed(graphics: class_332, text: String, x: Int, y: Int, maxWidth: Int, color: Int) {
        val trimmed = field_22793.method_27523(text, maxWidth)
        val display = if (trimmed.length < text.length && maxWidth > field_22793.method_1727("...")) {
            field_22793.method_27523(text, maxWidth - field_22793.method_1727("...")) + "..."
        } else trimmed
        graphics.method_51433(field_22793, display, x, y, color, false)
    }

    // Breaks lines at the last space that fits; the last allowed line gets "..." when text remains.
    private fun drawWrapped(graphics: class_332, text: String, x: Int, y: Int, maxWidth: Int, color: Int, maxLines: Int) {
        var remaining = text.trim()
        var lineY = y
        // The return inside repeat leaves drawWrapped itself, because repeat is inlined, so blank
        // remaining text stops all further lines.
        repeat(maxLines) { index ->
            if (remaining.isBlank()) return
            val trimmed = field_22793.method_27523(remaining, maxWidth)
            val end = if (trimmed.length < remaining.length) {
                val lastSpace = trimmed.lastIndexOf(' ')
                // A line with no usable space, such as one long word, is broken at the character
                // where the width runs out.
                if (lastSpace > 0) lastSpace else trimmed.length
            } else trimmed.length
            val display = remaining.substring(0, end).trim()
            // The ellipsis is added only on the last allowed line, and only when text remains
            // after it. Lines sit 11 pixels apart.
            graphics.method_51433(field_22793, if (index == maxLines - 1 && end < remaining.length) "$display..." else display, x, lineY, color, false)
            remaining = remaining.substring(end).trim()
            lineY += 11
        }
    }

    /**
     * Text is cut at w without an ellipsis, then centred by its trimmed width, so text that fits
     * exactly starts at x.
     */
    private fun drawCenteredTrimmed(graphics: class_332, text: String, x: Int, y: Int, w: Int, color: Int) {
        val display = field_22793.method_27523(text, w)
        graphics.method_51433(field_22793, display, x + ((w - field_22793.method_1727(display)) / 2), y, color, false)
    }

    private fun drawRightAligned(graphics: class_332, text: String, rightX: Int, y: Int, color: Int) {
        graphics.method_51433(field_22793, text, rightX - field_22793.method_1727(text), y, color, false)
    }

    /**
     * The arrow is a 7-pixel-wide, 3-row triangle. It points up with its tip at the top when open,
     * and down when closed.
     */
    private fun drawDropdownArrow(graphics: class_332, x: Int, y: Int, open: Boolean, color: Int) {
        if (open) {
            graphics.method_25294(x + 3, y, x + 6, y + 1, color)
            graphics.method_25294(x + 2, y + 1, x + 7, y + 2, color)
            graphics.method_25294(x + 1, y + 2, x + 8, y + 3, color)
        } else {
            graphics.method_25294(x + 1, y, x + 8, y + 1, color)
            graphics.method_25294(x + 2, y + 1, x + 7, y + 2, color)
            graphics.method_25294(x + 3, y + 2, x + 6, y + 3, color)
        }
    }

    private fun drawBadgeViewportOutline(graphics: class_332, viewport: Rect) {
        graphics.method_25294(viewport.x, viewport.y, viewport.x + viewport.w, viewport.y + 1, BORDER)
        graphics.method_25294(viewport.x, viewport.y + viewport.h - 1, viewport.x + viewport.w, viewport.y + viewport.h, BORDER)
        graphics.method_25294(viewport.x, viewport.y, viewport.x + 1, viewport.y + viewport.h, BORDER)
        graphics.method_25294(viewport.x + viewport.w - 1, viewport.y, viewport.x + viewport.w, viewport.y + viewport.h, BORDER)
    }

    // Replaces the alpha byte of an RGB colour.
    private fun alpha(rgb: Int, a: Int): Int = (a.coerceIn(0, 255) shl 24) or (rgb and 0xffffff)

    /**
     * Hit tests use half-open bounds: a rect at x 10, 5 wide contains x from 10 up to but not
     * including 15. Adjacent rows therefore never both claim the same pixel.
     */
    private fun contains(rect: Rect, mouseX: Double, mouseY: Double): Boolean {
        return mouseX >= rect.x && mouseX < rect.x + rect.w && mouseY >= rect.y && mouseY < rect.y + rect.h
    }

    /**
     * The label is shown on the sort button, and the accent colours the button edge and the
     * dropdown options.
     */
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

    /**
     * This records one clickable area for the next click. scrolls marks rects stored in content
     * coordinates, and a button fires only when enabled with a non-null action.
     */
    private data class ActionButton(
        val rect: Rect,
        val title: String,
        val detail: String,
        val accent: Int,
        val enabled: Boolean,
        val scrolls: Boolean,
        val action: (() -> Unit)?
    )

    /**
     * This is one immutable prompt state. Every choice stores a copy in adminPrompt, and parent
     * points to the prompt that Cancel and Escape return to.
     */
    private data class AdminPrompt(
        val kind: AdminPromptKind,
        val seasonId: Int,
        val visibleSeason: Boolean,
        val selectedBadge: BadgeCandidate? = null,
        val selectedRole: AssignRole? = null,
        val themeMode: Boolean = false,
        val selectedType: String = "Normal",
        val parent: AdminPrompt? = null
    )

    /**
     * staff is true only for Gym and E4, and it decides whether the assignment form needs a badge
     * and type or theme. action is the network action name sent for the role.
     */
    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false),
    }

    data class BadgeCandidate(
        val id: String,
        val displayName: String,
        val iconItemId: String,
        val source: String,
    )

    /**
     * This is one slot in the Badges page grid. earned switches between a gold ring with the icon
     * and an empty grey ring.
     */
    private data class BadgeDisplay(val id: String, val displayName: String, val iconItemId: String, val earned: Boolean)

    private data class BadgeSection(val title: String, val badges: List<BadgeDisplay>)

    private enum class ProfileSection {
        ACTIONS, ARENA, WINS, INCOMING, LEADERBOARD, TEAMS,
    }

    /**
     * This holds the columns, slot size and gap computed by badgeGrid. The same values drive both
     * drawing and badgeBoxHeight.
     */
    private data class BadgeGrid(val columns: Int, val slot: Int, val gap: Int, val padding: Int)

    /**
     * These are the left edges and widths of the challenge and roster table columns, computed by
     * challengeColumns for one table width.
     */
    private data class ChallengeColumns(
        val playerX: Int, val badgeX: Int, val badgeW: Int,
        val defeatedX: Int, val defeatedW: Int, val challengeX: Int, val challengeW: Int,
    )

    // An empty action means the prompt only opens a sub-menu and sends nothing itself.
    private enum class AdminPromptKind(val title: String, val detail: String, val action: String, val needsPlayer: Boolean = false, val needsBadge: Boolean = false, val confirmation: Boolean = false) {
        /**
         * needsBadge drives both promptBadgeListRect and the wheel handler's list scroll.
         * confirmation switches the Apply label to Confirm.
         */
        ASSIGN_POSITION("Assign Player Position", "Choose a player, role, season, and required role details.", "", true, true),
        SEASON_MANAGER("Season Manager", "Choose whether to edit an existing season or create a new one.", ""),
        EDIT_SEASON("Edit Season", "Manage season requirements, staff, badges, and open/closed state.", ""),
        EDIT_GYM_LEADERS("Edit Gym Leaders", "Edit badge, type, theme, or role for assigned Gym Leaders.", ""),
        EDIT_ELITE_FOUR("Edit Elite Four", "Edit badge, type, theme, or role for assigned Elite Four.", ""),
        GYM_LEADER("Assign Gym Leader", "Uses the selected season automatically.", "admin_role_gym_leader", needsPlayer = true, needsBadge = true),
        ELITE_FOUR("Assign Elite Four", "Uses the selected season automatically.", "admin_role_elite_four", needsPlayer = true, needsBadge = true),
        CHAMPION("Assign Champion", "Choose the online player to promote.", "admin_role_champion", needsPlayer = true),
        CHALLENGER("Assign Challenger", "Choose the online player to reset.", "admin_role_challenger", needsPlayer = true),
        CREATE_SEASON("Create / Activate Season", "Visible seasons become functional immediately; hidden seasons are setup-only.", "admin_create_season"),
        ACTIVATE_SEASON("Activate Season", "Makes the season visible, open, and functional.", "admin_activate_season", confirmation = true),
        DEACTIVATE_SEASON("De-activate Season", "Leaves the season visible but removes active league status.", "admin_deactivate_season", confirmation = true),
        CLOSE_SEASON("Close Season", "Closes the season and removes it from active league play.", "admin_close_season", confirmation = true),
        SET_REQUIRED("Set E4 Requirement", "Set how many badges unlock Elite Four challenges.", "admin_set_required"),
        ADD_BADGE("Add Badge Definition", "Pick a badge item and save it to the selected season.", "admin_add_badge", needsBadge = true),
        AWARD_BADGE("Award Badge", "Choose an online player and a badge from the selected season.", "admin_award_badge", needsPlayer = true, needsBadge = true),
    }

    /**
     * This is one type choice. spriteIndex selects the 18-pixel icon in the Cobblemon sheet, and
     * accent tints the type's button.
     */
    private data class TypeOption(
            val label: String,
            val spriteIndex: Int,
            val accent: Int,
    )

    /**
     * Every layout and hit test uses this x, y, width, height box. contains treats the right and
     * bottom edges as outside.
     */
    private data class Rect(
            val x: Int,
            val y: Int,
            val w: Int,
            val h: Int,
    )

    /**
     * This is the frame geometry from layout(). The helpers place page regions relative to the
     * main panel, and all of them are inset 16 pixels from its sides.
     */
    private data class Layout(
            val sidebarX: Int,
            val panelY: Int,
            val sidebarW: Int,
            val mainX: Int,
            val mainW: Int,
            val panelH: Int,
    ) {
        /**
         * The list starts below the header rule and ends 14 pixels above the panel bottom.
         */
        fun list() = Rect(mainX + 16, panelY + 64, mainW - 32, panelH - 78)
        /**
         * The table starts 30 pixels lower than list, leaving room for the 22-pixel sort button
         * above it.
         */
        fun table() = Rect(mainX + 16, panelY + 94, mainW - 32, panelH - 108)
        fun sortButton() = Rect(mainX + 16, panelY + 64, (mainW - 32).coerceAtMost(170), 22)
        fun feedback() = Rect(mainX + 16, panelY + panelH - 30, mainW - 32, 20)
    }

    /**
     * This is a flattened, null-free copy of one payload. The earned and defeated key lists become
     * sets for the many membership checks in the badge and defeat logic.
     */
    private data class GuiSnapshot(
            val playerRole: String,
            val activeSeasonId: Int,
            val activeSeasonName: String,
            val badgeCount: Int,
            val requiredEliteFourBadges: Int,
            val eliteFourDefeatedCount: Int,
            val eliteFourTotal: Int,
            val championDefeated: Boolean,
            val canSeeAdminPanel: Boolean,
            val adminUnlocked: Boolean,
            val statusMessage: String,
            val statusIsError: Boolean,
            val seasons: List<OpenGymLeagueGuiPayload.SeasonEntry>,
            val badges: List<OpenGymLeagueGuiPayload.BadgeEntry>,
            val earnedBadgeKeys: Set<String>,
            val eliteFourDefeatedKeys: Set<String>,
            val trainers: List<OpenGymLeagueGuiPayload.TrainerEntry>,
            val leaderboard: List<OpenGymLeagueGuiPayload.LeaderboardEntry>,
            val incomingChallenges: List<OpenGymLeagueGuiPayload.IncomingChallengeEntry>,
            val onlinePlayers: List<String>,
            val arenaLeaderPosition: OpenGymLeagueGuiPayload.ArenaPositionEntry?,
            val arenaChallengerPosition: OpenGymLeagueGuiPayload.ArenaPositionEntry?,
            val arenaPreviewStack: class_1799,
            val heldPreviewStack: class_1799,
            val activeMatch: OpenGymLeagueGuiPayload.ActiveMatchEntry?,
    ) {
        /**
         * Default values give a Challenger with no season, no admin access and empty lists, which
         * is what the screen shows before any payload arrives.
         */
        companion object {
            // Anything missing from the payload (or no payload at all) falls back to an empty default.
            fun fromPayload(payload: OpenGymLeagueGuiPayload?): GuiSnapshot = GuiSnapshot(
                    payload?.playerRole ?: "Challenger",
                    payload?.activeSeasonId ?: 0,
                    payload?.activeSeasonName ?: "No Season",
                    payload?.badgeCount ?: 0,
                    payload?.requiredEliteFourBadges ?: 0,
                    payload?.eliteFourDefeatedCount ?: 0,
                    payload?.eliteFourTotal ?: 0,
                    payload?.championDefeated ?: false,
                    payload?.canSeeAdminPanel ?: false,
                    payload?.adminUnlocked ?: false,
                    payload?.statusMessage ?: "",
                    payload?.statusIsError ?: false,
                    payload?.seasons ?: emptyList(),
                    payload?.badges ?: emptyList(),
                    (payload?.earnedBadgeKeys ?: emptyList()).toSet(),
                    (payload?.eliteFourDefeatedKeys ?: emptyList()).toSet(),
                    payload?.trainers ?: emptyList(),
                    payload?.leaderboard ?: emptyList(),
                    payload?.incomingChallenges ?: emptyList(),
                    payload?.onlinePlayers ?: emptyList(),
                    payload?.arenaLeaderPosition,
                    payload?.arenaChallengerPosition,
                    payload?.arenaPreviewStack ?: class_1799.field_8037,
                    payload?.heldPreviewStack ?: class_1799.field_8037,
                    payload?.activeMatch,
            )
        }
    }

    /**
     * Each value is one way drawSidebarIcon draws a page's icon.
     */
    private enum class SidebarIcon {
        VS,
        BADGE_BOX,
        EMERALD,
        ARENA,
        ADMIN,
    }

    /**
     * This is one player suggestion with a cased display name. online is true when any source name
     * matched the online list.
     */
    data class PlayerCandidate(
            val name: String,
            val online: Boolean,
    )

    /**
     * Declaration order is the sidebar order and the index base for sidebarRow. visiblePages can
     * filter out Arena and Admin.
     */
    private enum class Page(
            val label: String,
            val icon: SidebarIcon,
            val accent: Int,
    ) {
        CHALLENGE("Challenge", SidebarIcon.VS, RED),
        BADGES("Badges", SidebarIcon.BADGE_BOX, GOLD),
        LEADERBOARD("Leaderboard", SidebarIcon.EMERALD, GREEN),
        ARENA("Arena", SidebarIcon.ARENA, MUTED_BLUE),
        ADMIN("Admin", SidebarIcon.ADMIN, MUTED_BLUE)
    }
}
