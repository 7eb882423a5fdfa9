package com.meltato.gymleague.client

import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.sqrt
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437

class GymLeagueScreen(private val parent: class_437? = null) : class_437(class_2561.method_43470("Gym League")) {
    private var typeScrollOffset = 0
    private var typeMaxScroll = 0

    private data class ActionButton(
        val rect: Rect,
        val title: String,
        val detail: String,
        val accent: Int,
        val enabled: Boolean,
        val scrolls: Boolean,
        val action: (() -> Unit)?
    )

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

    private enum class AssignRole(val label: String, val action: String, val staff: Boolean) {
        CHALLENGER("Challenger", "admin_role_challenger", false),
        GYM_LEADER("Gym", "admin_role_gym_leader", true),
        ELITE_FOUR("E4", "admin_role_elite_four", true),
        CHAMPION("Champion", "admin_role_champion", false)
    }

    private companion object {
        private val COBBLEMON_TYPES_SMALL: class_2960 = class_2960.method_60655("cobblemon", "textures/gui/types_small.png")
        private val BORDER = 0xffffff
        private val TEXT_MUTED = 0x9a8a6a
        private val GREEN = 0x7cb342
        private val RED = 0xc44536
        private val MUTED_BLUE = 0x6c88a8

        private fun addPlayerCandidate(candidates: LinkedHashMap<String, PlayerCandidate>, online: Set<String>, name: String) {
            val clean = name.trim()
            if (clean.isBlank()) return
            val key = clean.lowercase(Locale.ROOT)
            // Online status is matched ignoring case.
            val isOnline = online.any { it.equals(clean, ignoreCase = true) }
            // Keys are lowercase, so a repeated name keeps its first place in the map but takes
            // the latest spelling. A name seen online once stays online.
            candidates[key] = PlayerCandidate(clean, isOnline || candidates[key]?.online == true)
        }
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
        // This return also keeps line 82 from dividing by a zero typeMaxScroll.
        if (typeMaxScroll <= 0 || rect.h <= 0) return
        val x = rect.x + rect.w - 4
        graphics.method_25294(x, rect.y + 2, x + 2, rect.y + rect.h - 2, alpha(TEXT_MUTED, 90))
        // Thumb height is the visible share of the track, at least 12 px. With h = 100 and
        // typeMaxScroll = 300, 100 / 400 * 96 gives 24.
        val thumbH = ((rect.h.toFloat() / (rect.h + typeMaxScroll).toFloat()) * (rect.h - 4)).toInt().coerceAtLeast(12)
        // Offset 0 puts the thumb at the top. Offset equal to typeMaxScroll puts it at the bottom:
        // with the numbers above that is rect.y + 2 + 72.
        val thumbY = rect.y + 2 + (((rect.h - 4 - thumbH) * (typeScrollOffset.toFloat() / typeMaxScroll.toFloat()))).toInt()
        graphics.method_25294(x - 1, thumbY, x + 3, thumbY + thumbH, MUTED_BLUE)
    }

    private fun drawItemIcon(graphics: class_332, stack: class_1799, x: Int, y: Int) {
        graphics.method_51427(stack, x, y)
    }

    private fun drawDefeatedSquare(graphics: class_332, x: Int, y: Int, defeated: Boolean) {
        val color = if (defeated) GREEN else RED
        graphics.method_25294(x, y, x + 10, y + 10, alpha(color, 86))
        graphics.method_25294(x + 2, y + 2, x + 8, y + 8, color)
    }

    private fun fillCircle(graphics: class_332, cx: Int, cy: Int, r: Int, color: Int) {
        // A radius of zero or below still draws a 3-row dot.
        val safeR = r.coerceAtLeast(1)
        for (dy in -safeR..safeR) {
            // dx is the half-width of the row dy rows from the centre. For r = 3 that is 3 at dy =
            // 0 and 0 at dy = ±3. The + 1 on the right edge keeps the centre column.
            val dx = sqrt((safeR * safeR - dy * dy).toDouble()).toInt()
            graphics.method_25294(cx - dx, cy + dy, cx + dx + 1, cy + dy + 1, color)
        }
    }

    private fun drawTrimmed(graphics: class_332, text: String, x: Int, y: Int, maxWidth: Int, color: Int) {
        val trimmed = field_22793.method_27523(text, maxWidth)
        // "..." is added only when the text was cut and maxWidth is wider than "..." itself.
        // Otherwise the plain cut is drawn.
        val display = if (trimmed.length < text.length && maxWidth > field_22793.method_1727("...")) {
            field_22793.method_27523(text, maxWidth - field_22793.method_1727("...")) + "..."
        } else trimmed
        graphics.method_51433(field_22793, display, x, y, color, false)
    }

    // Breaks lines at the last space that fits; the last allowed line gets "..." when text remains.
    private fun drawWrapped(graphics: class_332, text: String, x: Int, y: Int, maxWidth: Int, color: Int, maxLines: Int) {
        var remaining = text.trim()
        var lineY = y
        repeat(maxLines) { index ->
            if (remaining.isBlank()) return
            val trimmed = field_22793.method_27523(remaining, maxWidth)
            val end = if (trimmed.length < remaining.length) {
                val lastSpace = trimmed.lastIndexOf(' ')
                // With no space to break at, the line is cut mid-word at the width that fits.
                if (lastSpace > 0) lastSpace else trimmed.length
            } else trimmed.length
            val display = remaining.substring(0, end).trim()
            graphics.method_51433(field_22793, if (index == maxLines - 1 && end < remaining.length) "$display..." else display, x, lineY, color, false)
            remaining = remaining.substring(end).trim()
            // Each wrapped line moves down 11 px.
            lineY += 11
        }
    }

    private fun drawCenteredTrimmed(graphics: class_332, text: String, x: Int, y: Int, w: Int, color: Int) {
        val display = field_22793.method_27523(text, w)
        graphics.method_51433(field_22793, display, x + ((w - field_22793.method_1727(display)) / 2), y, color, false)
    }

    private fun drawRightAligned(graphics: class_332, text: String, rightX: Int, y: Int, color: Int) {
        graphics.method_51433(field_22793, text, rightX - field_22793.method_1727(text), y, color, false)
    }

    private fun drawDropdownArrow(graphics: class_332, x: Int, y: Int, open: Boolean, color: Int) {
        // When open, the rows widen downward, so the arrow points up. When closed, it points down.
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

    private fun contains(rect: Rect, mouseX: Double, mouseY: Double): Boolean {
        // Right and bottom edges are exclusive.
        return mouseX >= rect.x && mouseX < rect.x + rect.w && mouseY >= rect.y && mouseY < rect.y + rect.h
    }

}
