package com.meltato.gymleague.client

import com.meltato.gymleague.network.OpenGymLeagueGuiPayload
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

class GymLeagueScreen : class_437(class_2561.method_43470("Gym League")) {
    private lateinit var snapshot: GuiSnapshot

    /**
     * Columns are laid out right to left from the challenge column. For x=0, w=400: challenge 320
     * (w 72), defeated 244 (w 66), player 10, badge 138 (w 96, max 156).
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
        // The badge width is capped so the player column keeps 68 plus a gap. That cap never drops
        // below 54, even on narrow tables.
        val maxBadgeW = (defeatedX - playerX - minPlayer - minGap).coerceAtLeast(54)
        val badgeW = preferredBadgeW.coerceAtMost(maxBadgeW)
        val badgeX = defeatedX - badgeW - minGap
        return ChallengeColumns(playerX, badgeX, badgeW, defeatedX, defeatedW, challengeX, challengeW)
    }

    /**
     * This must repeat `badgeGrid`'s row math. Empty sections are skipped, so they add neither
     * rows nor the 16px separator, and the result is at least 92.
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
        return height.coerceAtLeast(92)
    }

    private fun badgeGrid(box: Rect, count: Int): BadgeGrid {
        val padding = 16
        val gap = 9
        val usable = (box.w - padding * 2).coerceAtLeast(48)
        // A count of 0 is treated as 1, so `columns` is never 0 in the slot division.
        val safeCount = count.coerceAtLeast(1)
        val minSlot = 25
        val maxSlot = 37
        // n slots of `minSlot` fit when n*minSlot + (n-1)*gap <= usable. Solving for n gives this
        // division.
        val maxColumnsByWidth = ((usable + gap) / (minSlot + gap)).coerceAtLeast(1)
        // The target is about two rows, i.e. half the count rounded up. With 8 badges at usable
        // 268: 4 columns, slot (268-27)/4 = 60, clamped to 37.
        val targetColumns = ((safeCount + 1) / 2).coerceIn(1, 6)
        val columns = minOf(targetColumns, safeCount, 6, maxColumnsByWidth)
        val slot = ((usable - gap * (columns - 1)) / columns).coerceIn(minSlot, maxSlot)
        return BadgeGrid(columns, slot, gap, padding)
    }

    /**
     * This is ceiling division with a minimum of 1, so an empty list still reserves one row. For
     * example, 7 badges in 4 columns gives 2 rows.
     */
    private fun rowsFor(count: Int, columns: Int): Int = ((count + columns - 1) / columns).coerceAtLeast(1)

    private fun layout(): Layout {
        val margin = if (field_22789 < 520) 10 else 28
        val gap = if (field_22789 < 520) 8 else 14
        val sidebarW = if (field_22789 < 640) 132 else 170
        val availableW = (field_22789 - margin * 2).coerceAtLeast(1)
        val availableH = (field_22790 - margin * 2).coerceAtLeast(1)
        val idealMinW = 300
        val idealMaxW = 920
        // The result is at most 920 and at least sidebar+gap+300, but that minimum is itself
        // capped at `availableW`, so the frame never exceeds it. With `field_22789` = 1280: frameW
        // 920, frameX 180, contentX 364, contentW 736.
        val frameW = availableW.coerceAtMost(idealMaxW).coerceAtLeast((sidebarW + gap + idealMinW).coerceAtMost(availableW))
        val frameH = availableH.coerceAtMost(560).coerceAtLeast(180.coerceAtMost(availableH))
        val frameX = ((field_22789 - frameW) / 2).coerceAtLeast(0)
        val frameY = ((field_22790 - frameH) / 2).coerceAtLeast(0)
        val contentW = (frameW - sidebarW - gap).coerceAtLeast(1)
        return Layout(frameX, frameY, sidebarW, frameX + sidebarW + gap, contentW, frameH)
    }

    private fun sidebarRow(layout: Layout, index: Int): Rect {
        val y = layout.panelY + 50 + index * 34
        return Rect(layout.sidebarX + 8, y, layout.sidebarW - 16, 28)
    }

    /**
     * Keys are season-scoped as "s<season>:<id>". Elite Four keys use the lowercased uuid, a blank
     * gym badge id never counts, and the champion flag is not season-scoped here.
     */
    private fun trainerDefeated(trainer: OpenGymLeagueGuiPayload.TrainerEntry): Boolean = when (trainer.role) {
        "Gym Leader" -> trainer.badgeId.isNotBlank() && "s${snapshot.activeSeasonId}:${trainer.badgeId}" in snapshot.earnedBadgeKeys
        "Elite Four" -> "s${snapshot.activeSeasonId}:${trainer.uuid.lowercase()}" in snapshot.eliteFourDefeatedKeys
        "Champion" -> snapshot.championDefeated
        else -> false
    }

    private fun badgeStackForTrainer(trainer: OpenGymLeagueGuiPayload.TrainerEntry): class_1799 {
        // Only badges from the active season match. A matched badge with an unknown icon id still
        // falls back to the `field_8397` stack.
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

    private fun roleAccent(role: String): Int = when (role) {
        "Elite Four" -> MUTED_BLUE
        "Gym Leader" -> GREEN
        "Champion" -> GOLD
        else -> TEXT_SECONDARY
    }

    /**
     * The role column sits 192 from the right edge, but never closer than 110 to the table's left.
     */
    private fun leaderboardRoleX(table: Rect): Int = (table.x + table.w - 192).coerceAtLeast(table.x + 110)

    private fun leaderboardBadgesX(table: Rect): Int = table.x + table.w - 96

    private fun itemStack(
        rawId: String,
        fallback: class_1799,
    ): class_1799 {
        val id = rawId.ifBlank { "minecraft:air" }
        // An unparsable id returns the fallback. A blank id is looked up as `minecraft:air` rather
        // than returning the fallback immediately.
        val identifier = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return fallback
        val item = class_7923.field_41178.method_17966(identifier)
        return if (item.isPresent) item.get().method_7854() else fallback
    }

    private fun badgeBoxItem(): class_1799 = itemStack("badgebox:badgesbox", class_1802.field_8106.method_7854())

    private fun fillPanel(
        graphics: class_332,
        x: Int,
        y: Int,
        w: Int,
        h: Int,
        color: Int,
    ) {
        // The fill covers the whole rect, and the four 1px border strips are drawn over its edges.
        graphics.method_25294(x, y, x + w, y + h, color)
        graphics.method_25294(x, y, x + w, y + 1, BORDER)
        graphics.method_25294(x, y + h - 1, x + w, y + h, BORDER)
        graphics.method_25294(x, y, x + 1, y + h, BORDER)
        graphics.method_25294(x + w - 1, y, x + w, y + h, BORDER)
    }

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

    private fun drawTextIcon(
        graphics: class_332,
        text: String,
        x: Int,
        y: Int,
        accent: Int,
    ) {
        graphics.method_25294(x - 3, y - 3, x + 15, y + 15, alpha(accent, 70))
        graphics.method_25294(x - 3, y - 3, x - 1, y + 15, accent)
        // Only the first character of `text` is drawn.
        graphics.method_51433(field_22793, text.take(1), x + 3, y + 1, TEXT_PRIMARY, false)
    }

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

    private fun renderFloatingPhotographPreview(
        graphics: class_332,
        stack: class_1799,
        mouseX: Int,
        mouseY: Int,
    ) {
        if (!isExposurePhotograph(stack)) return
        val size = 84
        // The preview is offset 14 from the cursor and kept 8 from the edges. `coerceAtLeast` runs
        // last, so on a very small screen it pins to 8.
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
        if (!FabricLoader.getInstance().isModLoaded("exposure")) return false
        return runCatching {
            val rendererClass = Class.forName("io.github.mortuusars.exposure.client.render.photograph.PhotographRenderer")
            val exposureClient = Class.forName("io.github.mortuusars.exposure.ExposureClient")
            val renderer = exposureClient.getMethod("photographRenderer").invoke(null)
            val render =
                rendererClass.methods.firstOrNull {
                    it.name == "render" &&
                        it.parameterTypes.size == 10 &&
                        it.parameterTypes[0].isInstance(stack)
                } ?: return false
            val pose = graphics.method_51448()
            val buffer = class_310.method_1551().method_22940().method_23000()
            // Translate, then scale by the shorter side, so a unit-sized render fills a square
            // inside `rect`. In the floating preview, 84 minus 5 inset on each side gives a scale
            // of 74.
            val scale = minOf(rect.w, rect.h).toFloat()
            pose.method_22903()
            try {
                pose.method_46416(rect.x.toFloat(), rect.y.toFloat(), 250.0f)
                pose.method_22905(scale, scale, 1.0f)
                // The argument count and order must match the ten-parameter `render` picked above.
                // The first one is the stack, which is the only parameter type the filter checks.
                val args = arrayOf<Any>(stack, true, false, pose, buffer, 0xF000F0, 0xFF, 0xFF, 0xFF, 0xFF)
                // Any non-Boolean result counts as a failed render, so `renderPhotoSquare` falls
                // back to drawing the plain item icon.
                render.invoke(renderer, *args) as? Boolean ?: false
            } finally {
                // These run in `finally`, so the pose push is always popped even if the reflected
                // call throws. The buffer call comes before the pop.
                buffer.method_22993()
                pose.method_22909()
            }
        }.getOrDefault(false)
    }

    private fun isExposurePhotograph(stack: class_1799): Boolean {
        if (stack.method_7960()) return false
        val id = class_7923.field_41178.method_10221(stack.method_7909()).toString()
        // Photograph ids from any namespace are accepted. The suffix checks already cover the two
        // exposure ids.
        return id == "exposure:photograph" || id == "exposure:aged_photograph" || id.endsWith(":photograph") || id.endsWith(":aged_photograph")
    }

    private data class BadgeGrid(
        val columns: Int,
        val slot: Int,
        val gap: Int,
        val padding: Int,
    )

    private data class BadgeSection(
        val title: String,
        val badges: List<GymBadgeTemplate>,
    )

    private data class ChallengeColumns(
        val player: Int,
        val badge: Int,
        val badgeW: Int,
        val defeated: Int,
        val defeatedW: Int,
        val challenge: Int,
        val challengeW: Int,
    )

    private data class Layout(
        val sidebarX: Int,
        val panelY: Int,
        val sidebarW: Int,
        val contentX: Int,
        val contentW: Int,
        val contentH: Int,
    )

    private data class Rect(
        val x: Int,
        val y: Int,
        val w: Int,
        val h: Int,
    )

    private companion object {
        private val PANEL_DARK = 0xB01C232B.toInt()
        private val BADGE_BOX = 0xB0202832.toInt()
        private val BORDER = 0x66505A66.toInt()
        private val TEXT_PRIMARY = 0xFFF5F7FA.toInt()
        private val TEXT_SECONDARY = 0xFFC2CCD8.toInt()
        private val TEXT_MUTED = 0xFF98A6B7.toInt()
        private val GOLD = 0xFFE4BF6F.toInt()
        private val MUTED_BLUE = 0xFF809EA4.toInt()
        private val GREEN = 0xFF6FE487.toInt()
    }

    private enum class SidebarIcon {
        VS,
        BADGE_BOX,
        EMERALD,
        ARENA,
        ADMIN,
    }
}
