/*
 * Shows a line of text under each player's name, chosen by the cosmetic equipped in an overworld
 * display slot. applyRecordNametag reads the equipped cosmetic id through reflection and builds
 * the text: a win/loss record, a win streak, a shiny count or a fixed title. It turns that text
 * into a JSON text component and sets it as a fixed number format on the za_record objective,
 * using server commands. appliedDisplays caches what each player last received, so a repeat call
 * with unchanged text sends no commands. ensureObjective recreates the objective when it is
 * missing and empties that cache, so every player is written again.
 */
package com.syvavik.duel

import com.syvavik.player.SyvaVikPlayerData
import com.syvavik.player.SyvaVikPoints
import java.util.UUID
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_2168
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

object SyvaVikNametagManager {
    /**
     * Every scoreboard command here targets this objective. It is created as a dummy with an empty
     * display name, so only each player's number format shows.
     */
    private const val RECORD_OBJECTIVE = "za_record"
    private const val HUB_MOD_ID = "meltato_hub"
    private const val OVERWORLD_DISPLAY_SLOT = "OVERWORLD_DISPLAY"
    /**
     * This id is also what equippedOverworldDisplay returns when the hub mod is not loaded, so
     * without that mod everyone shows their record.
     */
    private const val ZA_RECORD_COSMETIC = "syvavik:overworld_display/w_l_record"
    private const val ZA_STREAK_COSMETIC = "meltato_hub:overworld_display/za_win_streak"
    private const val SHINIES_CAUGHT_COSMETIC = "meltato_hub:overworld_display/shinies_caught"

    /**
     * Keys are cosmetic ids. Any id found here or in t7Titles turns the display on and is shown as
     * fixed text with the given hex color and optional bold or italic.
     */
    private val progressTitles = mapOf(
        "meltato_hub:overworld_display/bug_catcher" to DisplayTitle("Hive Mind", "#92BC2C"),
        "meltato_hub:overworld_display/black_hearted" to DisplayTitle("Black Hearted", "#111820", bold = true),
        "meltato_hub:overworld_display/beastly" to DisplayTitle("Beastly", "#A05A2C", bold = true),
        "meltato_hub:overworld_display/draconic" to DisplayTitle("Draconic", "#0C69C8", bold = true),
        "meltato_hub:overworld_display/electrified" to DisplayTitle("Electrified", "#F2D94E"),
        "meltato_hub:overworld_display/pixie_dust" to DisplayTitle("Pixie Dust", "#F09AD9"),
        "meltato_hub:overworld_display/the_boxer" to DisplayTitle("The Boxer", "#D3425F"),
        "meltato_hub:overworld_display/whimsical" to DisplayTitle("Whimsical", "#F08BC3", italic = true),
        "meltato_hub:overworld_display/heavy_handed" to DisplayTitle("Heavy Handed", "#E0B45B"),
        "meltato_hub:overworld_display/hot_headed" to DisplayTitle("Hot-Headed", "#E56B6F"),
        "meltato_hub:overworld_display/free_spirited" to DisplayTitle("Free Spirited", "#89AAE3", italic = true),
        "meltato_hub:overworld_display/apparition" to DisplayTitle("Apparition", "#735797", italic = true),
        "meltato_hub:overworld_display/forever_growing" to DisplayTitle("Forever Growing", "#66D18F"),
        "meltato_hub:overworld_display/lorax" to DisplayTitle("Lorax", "#5FBD58"),
        "meltato_hub:overworld_display/earthbound" to DisplayTitle("Earthbound", "#C98654"),
        "meltato_hub:overworld_display/permafrost" to DisplayTitle("Permafrost", "#BFE7FF"),
        "meltato_hub:overworld_display/ordinary" to DisplayTitle("Ordinary", "#A0A29F"),
        "meltato_hub:overworld_display/toxic" to DisplayTitle("Toxic", "#B667CF"),
        "meltato_hub:overworld_display/fortune_teller" to DisplayTitle("Fortune Teller", "#FA8581"),
        "meltato_hub:overworld_display/enlightened" to DisplayTitle("Enlightened", "#F5C84C", bold = true),
        "meltato_hub:overworld_display/z_rank_hunter" to DisplayTitle("Z-Rank Hunter", "#F5C84C", bold = true),
        "meltato_hub:overworld_display/solid" to DisplayTitle("Solid", "#B8A038"),
        "meltato_hub:overworld_display/sleek" to DisplayTitle("Sleek", "#5A5465"),
        "meltato_hub:overworld_display/metal_worker" to DisplayTitle("Metal Worker", "#5695A3"),
        "meltato_hub:overworld_display/scuba_diver" to DisplayTitle("Scuba Diver", "#2F80ED"),
        "meltato_hub:overworld_display/premier_winner" to DisplayTitle("MegaMan", "#6AB7E8", bold = true),
        "meltato_hub:overworld_display/meteor_mash" to DisplayTitle("Meteor Mash", "#B9C6B8"),
    )

    /**
     * Two entries share the text "Prototype" and differ only in color, so a player switching
     * between them still changes the cache key in applyRecordNametag.
     */
    private val t7Titles = mapOf(
        "meltato_hub:overworld_display/t7_dragon_lord" to DisplayTitle("Dragon Lord", "#2EC971"),
        "meltato_hub:overworld_display/t7_grand_regent" to DisplayTitle("Grand Regent", "#C9D0D4", bold = true),
        "meltato_hub:overworld_display/t7_icy_royalty" to DisplayTitle("Icy Royalty", "#BFE7FF", italic = true),
        "meltato_hub:overworld_display/t7_shadow_ruler" to DisplayTitle("Shadow Ruler", "#4A2C68", italic = true),
        "meltato_hub:overworld_display/t7_desolate" to DisplayTitle("Desolate", "#7C2D33"),
        "meltato_hub:overworld_display/t7_primordial" to DisplayTitle("Primordial", "#1F4F91"),
        "meltato_hub:overworld_display/t7_ancient" to DisplayTitle("Ancient", "#B46B35"),
        "meltato_hub:overworld_display/t7_future" to DisplayTitle("Future", "#6AB7E8"),
        "meltato_hub:overworld_display/t7_prototype_red" to DisplayTitle("Prototype", "#E56B6F"),
        "meltato_hub:overworld_display/t7_prototype_silver" to DisplayTitle("Prototype", "#B9C6B8"),
        "meltato_hub:overworld_display/t7_serene" to DisplayTitle("Serene", "#B189F5"),
        "meltato_hub:overworld_display/t7_light_snatcher" to DisplayTitle("Light Snatcher", "#F5C84C", bold = true),
        "meltato_hub:overworld_display/t7_royal_blade" to DisplayTitle("Royal Blade", "#D5D8DE", italic = true),
        "meltato_hub:overworld_display/t7_royal_shield" to DisplayTitle("Royal Shield", "#9A6B43", italic = true),
        "meltato_hub:overworld_display/t7_royalty" to DisplayTitle("Royalty", "#B189F5", italic = true),
        "meltato_hub:overworld_display/t7_stellar" to DisplayTitle("Stellar", "#4FA7FF"),
        "meltato_hub:overworld_display/t7_chaos" to DisplayTitle("Chaos", "#66D18F", bold = true),
    )

    /**
     * Map "+" lets the right map win on a duplicate key, but no key appears in both maps, so the
     * merge keeps all entries.
     */
    private val staticTitles = progressTitles + t7Titles

    // A null value marks a player whose nametag has already been cleared.
    private val appliedDisplays = mutableMapOf<UUID, String?>()
    /**
     * Records whether setdisplay below_name has run since startup or since the objective was last
     * recreated.
     */
    private var objectiveDisplayInitialized = false

    /**
     * Unlike applyRecordNametag, this does not check whether the display is enabled. An unknown id
     * yields a component with empty text.
     */
    fun buildRecordComponent(player: class_3222): class_2561 =
        class_2561.method_43470(displayText(player, equippedOverworldDisplay(player), SyvaVikPoints.getData(player)))

    /**
     * Disabled cosmetics and blank text both clear the nametag. Otherwise the JSON is written,
     * unless the cached key already matches.
     */
    fun applyRecordNametag(player: class_3222) {
        val equippedDisplay = equippedOverworldDisplay(player)
        if (!recordDisplayEnabled(equippedDisplay)) {
            clearRecordNametag(player)
            return
        }

        val data = SyvaVikPoints.getData(player)
        val display = displayText(player, equippedDisplay, data)
        if (display.isBlank()) {
            clearRecordNametag(player)
            return
        }

        val displayJson = displayJson(display, equippedDisplay)
        // The key combines the id and the JSON, so a change in either forces a rewrite. For
        // example, a record moving from 3W - 1L to 4W - 1L changes the JSON.
        val key = "$equippedDisplay\n$displayJson"
        val server = player.field_13995
        // This runs before the cache check because ensureObjective may empty the cache after
        // recreating the objective, and the player must then be rewritten.
        ensureObjective(server)
        if (appliedDisplays[player.method_5667()] == key) return
        val source = commandSource(server)
        val holder = player.method_7334().name
        // Setting the score to 0 gives the holder an entry on the objective. The fixed number
        // format then shows the JSON text in place of the number.
        runCommand(source, "scoreboard players set $holder $RECORD_OBJECTIVE 0")
        runCommand(source, "scoreboard players display numberformat $holder $RECORD_OBJECTIVE fixed $displayJson")
        appliedDisplays[player.method_5667()] = key
    }

    fun clearRecordNametag(player: class_3222) {
        // The early return happens only when an entry exists and is null. A missing entry, for a
        // new or forgotten player, still sends the reset commands.
        if (appliedDisplays.containsKey(player.method_5667()) && appliedDisplays[player.method_5667()] == null) return
        val server = player.field_13995
        ensureObjective(server)
        val source = commandSource(server)
        val holder = player.method_7334().name
        runCommand(source, "scoreboard players reset $holder $RECORD_OBJECTIVE")
        runCommand(source, "scoreboard players display numberformat $holder $RECORD_OBJECTIVE blank")
        appliedDisplays[player.method_5667()] = null
    }

    /**
     * Dropping the entry means the next apply or clear for this player always sends commands.
     */
    fun forget(player: class_3222) {
        appliedDisplays.remove(player.method_5667())
    }

    /**
     * Players whose key is unchanged cost only the objective check, since applyRecordNametag
     * returns before running any command.
     */
    fun refreshAll(server: MinecraftServer) {
        ensureObjective(server)
        server.method_3760().method_14571().forEach { player -> applyRecordNametag(player) }
    }

    private fun ensureObjective(server: MinecraftServer) {
        val source = commandSource(server)
        // A null lookup for the objective name is treated as "objective missing", which covers
        // first use and later removal.
        if (server.method_3845().method_1170(RECORD_OBJECTIVE) == null) {
            runCommand(source, "scoreboard objectives add $RECORD_OBJECTIVE dummy \"\"")
            objectiveDisplayInitialized = false
            // Cached keys described scores on the old objective, so they are emptied to force
            // every player to be written again.
            appliedDisplays.clear()
        }
        if (!objectiveDisplayInitialized) {
            runCommand(source, "scoreboard objectives setdisplay below_name $RECORD_OBJECTIVE")
            objectiveDisplayInitialized = true
        }
    }

    /**
     * Only the three counter cosmetics and ids in staticTitles enable the display. The empty id
     * returned when reflection fails enables nothing.
     */
    private fun recordDisplayEnabled(equippedDisplay: String): Boolean =
        equippedDisplay == ZA_RECORD_COSMETIC ||
            equippedDisplay == ZA_STREAK_COSMETIC ||
            equippedDisplay == SHINIES_CAUGHT_COSMETIC ||
            equippedDisplay in staticTitles

    /**
     * Worked examples: zaWins 5 and zaLosses 2 give "5W - 2L", and winStreak 3 gives "3W Streak".
     * An id outside every case gives "", which applyRecordNametag treats as blank and clears.
     */
    private fun displayText(player: class_3222, equippedDisplay: String, data: SyvaVikPlayerData): String {
        return when (equippedDisplay) {
            ZA_STREAK_COSMETIC -> "${data.winStreak}W Streak"
            ZA_RECORD_COSMETIC -> "${data.zaWins}W - ${data.zaLosses}L"
            SHINIES_CAUGHT_COSMETIC -> "${shinyCaughtCount(player)} Shiny's"
            else -> staticTitles[equippedDisplay]?.text.orEmpty()
        }
    }

    /**
     * Titles use their own color. The streak and shiny cosmetics have fixed colors, and the record
     * falls through to #6AB7E8. Bold and italic come only from titles.
     */
    private fun displayJson(text: String, equippedDisplay: String): String {
        val title = staticTitles[equippedDisplay]
        val color = when {
            title != null -> title.color
            equippedDisplay == ZA_STREAK_COSMETIC -> "#F5C84C"
            equippedDisplay == SHINIES_CAUGHT_COSMETIC -> "#F08BC3"
            else -> "#6AB7E8"
        }
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled. For
        // example, a"b becomes a\"b.
        val escaped = text.replace("\\", "\\\\").replace("\"", "\\\"")
        val extra = buildString {
            if (title?.bold == true) append(",\"bold\":true")
            if (title?.italic == true) append(",\"italic\":true")
        }
        // Example: the draconic title yields {"text":"Draconic","color":"#0C69C8","bold":true}.
        return "{\"text\":\"$escaped\",\"color\":\"$color\"$extra}"
    }

    private data class DisplayTitle(
        val text: String,
        val color: String,
        val bold: Boolean = false,
        val italic: Boolean = false,
    )

    /**
     * With the hub mod loaded, a missing class or method, a thrown exception or a non-string
     * result all yield "". That value matches no display, so applyRecordNametag clears the
     * nametag.
     */
    private fun equippedOverworldDisplay(player: class_3222): String {
        if (!FabricLoader.getInstance().isModLoaded(HUB_MOD_ID)) return ZA_RECORD_COSMETIC
        return try {
            val api = Class.forName("com.meltato.hub.api.TrainerCardCosmetics")
            val method = api.getMethod("equippedCosmeticId", class_3222::class.java, String::class.java)
            method.invoke(null, player, OVERWORLD_DISPLAY_SLOT) as? String ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * This falls back to 0 whenever the hub mod is absent, reflection fails or the result is not
     * an Int.
     */
    private fun shinyCaughtCount(player: class_3222): Int {
        if (!FabricLoader.getInstance().isModLoaded(HUB_MOD_ID)) return 0
        return try {
            val api = Class.forName("com.meltato.hub.api.TrainerCardCosmetics")
            val method = api.getMethod("shinyCaughtCount", class_3222::class.java)
            method.invoke(null, player) as? Int ?: 0
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * The source is built again from the server on every call. Every command in this object runs
     * through it.
     */
    private fun commandSource(server: MinecraftServer): class_2168 =
        server.method_3739().method_9217().method_9206(4)

    /**
     * Nothing is read back from the call, so the callers go on and update appliedDisplays
     * regardless of what the command did.
     */
    private fun runCommand(source: class_2168, command: String) {
        source.method_9211().method_3734().method_44252(source, command)
    }
}
