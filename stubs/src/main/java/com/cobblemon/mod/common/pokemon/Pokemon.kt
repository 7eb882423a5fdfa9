// Stand-in for Cobblemon's Pokemon: one Pokémon with species, level, shininess, IVs/EVs, aspects, held item,
// persistent NBT data and owner; saved to and loaded from NBT by the storage stand-ins.
package com.cobblemon.mod.common.pokemon

import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.mark.Mark
import com.cobblemon.mod.common.api.mark.Marks
import com.cobblemon.mod.common.api.moves.Move
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.api.types.tera.TeraType
import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.util.getPlayer
import net.minecraft.class_1262
import net.minecraft.class_1799
import net.minecraft.class_2371
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_5250
import net.minecraft.class_7225
import java.util.UUID

class Pokemon {
    var uuid: UUID = UUID.randomUUID()
    var species: Species = PokemonSpecies.species.first()
    var level: Int = 5
    var shiny: Boolean = false
    var nickname: class_5250? = null
    val ivs = IVs()
    val evs = EVs()
    var forcedAspects: Set<String> = emptySet()
    var persistentData = class_2487()
    var scaleModifier: Float = 1f
    var teraType: TeraType = TeraTypes.forElementalType(species.primaryType.name)
    var originalTrainer: String? = null
    var rideStamina: Float = 1f
    var currentHealth: Int = maxHealth
    val moveSet: MutableList<Move> = mutableListOf(Move("tackle", 35, 35))
    var ability: Ability = Ability("")
    val marks: MutableSet<Mark> = mutableSetOf()
    private var heldItem: class_1799 = class_1799.field_8037

    /** The UUID of the player whose party or PC holds this Pokémon; null for a wild one. */
    var storeOwner: UUID? = null

    /** The entity this Pokémon is sent out as, if any. */
    var entity: PokemonEntity? = null

    /**
     * Max health here is level times 3 plus 10, so level 5 gives 25, with no species base stats,
     * IVs or EVs in it, unlike Cobblemon, which takes it from the Pokémon's HP stat.
     */
    val maxHealth: Int get() = level * 3 + 10

    val aspects: Set<String> get() = if (shiny) forcedAspects + "shiny" else forcedAspects

    val types: Iterable<ElementalType> get() = species.types

    val ownerUUID: UUID? get() = storeOwner

    val ownerPlayer: class_3222? get() = storeOwner?.getPlayer()

    fun isWild(): Boolean = storeOwner == null

    fun isLegendary(): Boolean = "legendary" in species.labels

    fun isMythical(): Boolean = "mythical" in species.labels

    fun isUltraBeast(): Boolean = "ultra_beast" in species.labels

    fun isFainted(): Boolean = currentHealth <= 0

    fun setIV(stat: Stat, value: Int) {
        ivs[stat] = value
    }

    fun heldItem(): class_1799 = heldItem

    /** Puts [stack] (one item of it) in the held slot and returns what was held; [decrement] takes that item from [stack]. */
    @JvmOverloads
    fun swapHeldItem(stack: class_1799, decrement: Boolean = true, playSound: Boolean = true): class_1799 {
        val previous = heldItem
        heldItem = if (stack.method_7960()) class_1799.field_8037 else stack.method_46651(1)
        if (decrement && !stack.method_7960()) stack.method_7934(1)
        return previous
    }

    /** Adds ([add] true) or removes the mark. */
    fun exchangeMark(mark: Mark, add: Boolean) {
        if (add) marks.add(mark) else marks.remove(mark)
    }

    fun getDisplayName(): class_5250 = nickname?.method_27661() ?: species.translatedName

    /** Called after a change; the storages save every Pokémon they hold, so nothing is tracked here. */
    fun onChange() {}

    /** A copy set to [newLevel] and full health, for battles that adjust levels. */
    fun copyAtLevel(newLevel: Int): Pokemon = Pokemon().also { copy ->
        copy.uuid = uuid
        copy.species = species
        copy.level = newLevel
        copy.shiny = shiny
        copy.nickname = nickname
        copy.ivs.copyFrom(ivs)
        copy.evs.copyFrom(evs)
        copy.forcedAspects = forcedAspects
        copy.persistentData = persistentData
        copy.teraType = teraType
        copy.originalTrainer = originalTrainer
        copy.storeOwner = storeOwner
        copy.heldItem = heldItem.method_7972()
        copy.heal()
    }

    fun heal() {
        currentHealth = maxHealth
    }

    fun saveToNBT(registries: class_7225.class_7874, nbt: class_2487): class_2487 {
        nbt.method_25927("UUID", uuid)
        nbt.method_10582("Species", species.resourceIdentifier.toString())
        nbt.method_10569("Level", level)
        nbt.method_10556("Shiny", shiny)
        nickname?.let { nbt.method_10582("Nickname", it.string) }
        nbt.method_10566("IVs", ivs.saveToNBT(class_2487()))
        nbt.method_10566("EVs", evs.saveToNBT(class_2487()))
        nbt.method_10582("ForcedAspects", forcedAspects.joinToString(","))
        nbt.method_10566("PersistentData", persistentData)
        nbt.method_10548("ScaleModifier", scaleModifier)
        nbt.method_10582("TeraType", teraType.id.toString())
        originalTrainer?.let { nbt.method_10582("OriginalTrainer", it) }
        nbt.method_10548("RideStamina", rideStamina)
        nbt.method_10569("Health", currentHealth)
        nbt.method_10582("Marks", marks.joinToString(",") { it.identifier.toString() })
        class_1262.method_5426(nbt, class_2371.method_10213(1, class_1799.field_8037).apply { set(0, heldItem) }, registries)
        return nbt
    }

    fun loadFromNBT(registries: class_7225.class_7874, nbt: class_2487): Pokemon {
        uuid = nbt.method_25926("UUID")
        species = PokemonSpecies.getByIdentifier(class_2960.method_60654(nbt.method_10558("Species"))) ?: species
        level = nbt.method_10550("Level")
        shiny = nbt.method_10577("Shiny")
        nickname = if (nbt.method_10545("Nickname")) class_2561.method_43470(nbt.method_10558("Nickname")) else null
        ivs.loadFromNBT(nbt.method_10562("IVs"))
        evs.loadFromNBT(nbt.method_10562("EVs"))
        forcedAspects = nbt.method_10558("ForcedAspects").split(',').filter { it.isNotEmpty() }.toSet()
        persistentData = nbt.method_10562("PersistentData")
        scaleModifier = nbt.method_10583("ScaleModifier")
        teraType = TeraTypes.get(class_2960.method_60654(nbt.method_10558("TeraType"))) ?: teraType
        originalTrainer = if (nbt.method_10545("OriginalTrainer")) nbt.method_10558("OriginalTrainer") else null
        rideStamina = nbt.method_10583("RideStamina")
        currentHealth = nbt.method_10550("Health")
        nbt.method_10558("Marks").split(',').filter { it.isNotEmpty() }
            .mapNotNullTo(marks) { Marks.getByIdentifier(class_2960.method_60654(it)) }
        val items = class_2371.method_10213(1, class_1799.field_8037)
        class_1262.method_5429(nbt, items, registries)
        heldItem = items[0]
        return this
    }
}
