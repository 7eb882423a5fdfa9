/*
 * Keeps one in-memory arena record, holding leader and challenger positions and a map of trainer
 * UUID strings to encoded item strings, and mirrors it to a pretty-printed JSON file under the
 * Fabric config directory. load must run before the other calls, or they work on a default record
 * that the next save writes over the file. Every public method is synchronized on this object, and
 * each setter saves to disk at once. Item stacks go through the stack codec into JSON text, so the
 * map stores plain strings and needs registry access to turn them back into stacks.
 */
package com.meltato.gymleague.config

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.mojang.serialization.JsonOps
import java.nio.file.Files
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1799
import net.minecraft.class_3222
import net.minecraft.class_7225

object GymLeagueArenaStore {
    private const val CONFIG_SUBDIR = "meltato_gym_league"
    private const val CONFIG_FILE = "arena.json"

    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Replaced whole by load and changed in place by the setters.
     */
    private var arena = Arena()

    @Synchronized
    fun load() {
        val dir = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        val path = dir.resolve(CONFIG_FILE)
        // If there is no file, one is written with the defaults so it can be edited by hand.
        if (!Files.exists(path)) {
            arena = Arena()
            save()
            return
        }
        arena = try {
            // fromJson gives null for empty file text, and that falls back to defaults.
            gson.fromJson(Files.readString(path), Arena::class.java) ?: Arena()
        } catch (e: Exception) {
            System.err.println("Could not read $path, using defaults and leaving the file unchanged: $e")
            arena = Arena()
            return
        }
        // Saving after a good read rewrites the file in this format; a failed read returns before
        // this, so the old contents stay on disk.
        save()
    }

    @Synchronized
    fun save() {
        val dir = FabricLoader.getInstance().configDir.resolve(CONFIG_SUBDIR)
        Files.createDirectories(dir)
        Files.writeString(dir.resolve(CONFIG_FILE), gson.toJson(arena))
    }

    @Synchronized
    fun get(): Arena = arena.copy(
        leaderPosition = arena.leaderPosition?.copy(),
        challengerPosition = arena.challengerPosition?.copy(),
        previewStacksByTrainer = arena.previewStacksByTrainer?.toMutableMap() ?: mutableMapOf(),
    )

    @Synchronized
    fun setLeaderPosition(player: class_3222): ArenaPosition {
        val position = ArenaPosition.from(player)
        arena.leaderPosition = position
        save()
        // The caller gets a copy, so changing it does not change the stored position.
        return position.copy()
    }

    @Synchronized
    fun setChallengerPosition(player: class_3222): ArenaPosition {
        val position = ArenaPosition.from(player)
        arena.challengerPosition = position
        save()
        return position.copy()
    }

    @Synchronized
    fun setPreview(player: class_3222, stack: class_1799): Boolean {
        // If encoding fails, this returns false and nothing is stored or saved.
        val raw = encodeStack(player.method_56673(), stack) ?: return false
        // The map may be null when the JSON file stored it explicitly as null.
        val previews = arena.previewStacksByTrainer
            ?: mutableMapOf<String, String>().also { arena.previewStacksByTrainer = it }
        // Keys are lowercased, and previewStack lowercases its argument too, so the letter case of
        // a UUID never matters. A second call for the same trainer replaces the earlier entry.
        previews.put(player.method_5667().toString().lowercase(), raw)
        save()
        return true
    }

    @Synchronized
    fun previewStack(uuid: String, registries: class_7225.class_7874): class_1799 {
        // With no entry for the UUID, this returns class_1799.field_8037.
        val raw = arena.previewStacksByTrainer?.get(uuid.lowercase()) ?: return class_1799.field_8037
        return decodeStack(registries, raw)
    }

    private fun encodeStack(registries: class_7225.class_7874, stack: class_1799): String? {
        val copy = stack.method_7972()
        // method_7939(1) is applied to the value from method_7972, not to the stack that was
        // passed in.
        copy.method_7939(1)
        // The codec's JSON tree becomes a compact string through gson. If the codec gives no
        // result, the method returns null.
        return class_1799.field_24671.encodeStart(registries.method_57093(JsonOps.INSTANCE), copy)
            .result()
            .map { gson.toJson(it) }
            .orElse(null)
    }

    private fun decodeStack(registries: class_7225.class_7874, raw: String): class_1799 {
        // Bad text and codec failures both give class_1799.field_8037 instead of throwing.
        val element = runCatching { JsonParser.parseString(raw) }.getOrElse { return class_1799.field_8037 }
        return class_1799.field_24671.parse(registries.method_57093(JsonOps.INSTANCE), element)
            .result()
            .orElse(class_1799.field_8037)
    }

    data class Arena(
        var leaderPosition: ArenaPosition? = null,
        var challengerPosition: ArenaPosition? = null,
        var previewStacksByTrainer: MutableMap<String, String>? = mutableMapOf(),
    )

    data class ArenaPosition(
        var dimension: String = "minecraft:overworld",
        var x: Double = 0.0,
        var y: Double = 0.0,
        var z: Double = 0.0,
        var yaw: Float = 0f,
        var pitch: Float = 0f,
    ) {
        /**
         * For example, x=10.0, y=64.5, z=-3.0 gives "minecraft:overworld 10, 64.5, -3".
         */
        fun label(): String = "$dimension ${format(x)}, ${format(y)}, ${format(z)}"

        private fun format(value: Double): String =
            if (value % 1.0 == 0.0) value.toInt().toString() else "%.1f".format(value)

        companion object {
            fun from(player: class_3222): ArenaPosition = ArenaPosition(
                dimension = player.method_37908().method_27983().method_29177().toString(),
                x = player.method_23317(),
                y = player.method_23318(),
                z = player.method_23321(),
                yaw = player.method_36454(),
                pitch = player.method_36455(),
            )
        }
    }
}
