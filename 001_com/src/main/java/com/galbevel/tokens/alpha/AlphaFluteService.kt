/*
 * Runs the Alpha Flute item. use either attunes a flute that has no id yet or, once it is attuned,
 * summons an Alpha boss; handleBossDefeat counts the wins and finally swaps the flute for an Alpha
 * Essence. All flute progress lives in the stack's custom data under the keys below. The summoned
 * Pokemon's persistent data carries the summon flag, the owner and the same flute id, which links
 * a defeated boss back to its flute. Only the server does this work; the client returns at once.
 */
package com.galbevel.tokens.alpha

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.galbevel.tokens.PokemonTokenEffects
import java.util.UUID
import net.minecraft.class_124
import net.minecraft.class_1271
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_5819
import net.minecraft.class_7924
import net.minecraft.class_9279
import net.minecraft.class_9334

/**
 * The first use attunes a flute: a quest value from the flute quality brackets, the number of
 * Alpha bosses it asks for and a goal biome. Later uses in that biome call an Alpha boss tagged
 * with its flute and owner. When the owner has defeated enough of them, the flute turns into an
 * Alpha Essence of the quest value.
 */
object AlphaFluteService {
    /**
     * These keys are shared by flute stacks and boss persistent data, and FLUTE_ID_KEY is written
     * to both. Renaming any of them leaves existing flutes and bosses unlinked.
     */
    private const val FLUTE_ID_KEY = "AlphaFluteId"
    private const val VALUE_KEY = "AlphaFluteValue"
    private const val GOAL_BIOME_KEY = "AlphaFluteGoalBiome"
    private const val REQUIRED_KEY = "AlphaFluteBossesRequired"
    private const val DEFEATED_KEY = "AlphaFluteBossesDefeated"
    private const val SUMMON_KEY = "AlphaFluteSummon"
    private const val OWNER_KEY = "AlphaFluteOwner"

    /**
     * Boss levels follow the quest value over this range.
     */
    private const val BOSS_MIN_LEVEL = 20
    private const val BOSS_MAX_LEVEL = 80

    fun use(world: class_1937, player: class_1657, stack: class_1799): class_1271<class_1799> {
        // On the client, this returns a success result and does nothing more. All the work below
        // runs only for a server player.
        if (world.field_9236 || player !is class_3222) {
            return class_1271.method_29237(stack, world.field_9236)
        }
        val tag = customData(stack)
        // A missing id marks a flute that is not yet attuned, so the first use only attunes it and
        // summons nothing.
        if (!tag.method_25928(FLUTE_ID_KEY)) {
            attune(world, stack, tag)
            // When attune stored no goal biome, the message reads "any biome".
            val goal = tag.method_10558(GOAL_BIOME_KEY).ifEmpty { "any biome" }
            player.method_7353(purple("Alpha Flute attuned: defeat ${tag.method_10550(REQUIRED_KEY)} Alpha bosses called in $goal."), true)
            return class_1271.method_29237(stack, false)
        }

        val goal = tag.method_10558(GOAL_BIOME_KEY)
        // This is the id of the biome at the player's block position. A biome entry with no
        // registry key yields no id and cannot match a stored goal.
        val here = world.method_23753(player.method_24515()).method_40230().map { it.method_29177().toString() }.orElse("")
        // A flute with no stored goal answers anywhere. Otherwise the ids must match exactly, and
        // a mismatch fails without summoning.
        if (goal.isNotEmpty() && goal != here) {
            player.method_7353(class_2561.method_43470("The Alpha Flute only answers in $goal.").method_27692(class_124.field_1061), true)
            return class_1271.method_22431(stack)
        }

        summonBoss(player, tag)
        player.method_7353(purple("An Alpha answers the flute!"), true)
        return class_1271.method_29237(stack, false)
    }

    fun appendTooltip(stack: class_1799, tooltip: MutableList<class_2561>) {
        // This reads the tag without creating one, so showing the tooltip never writes to the
        // stack.
        val tag = stack.method_57824(class_9334.field_49628)?.method_57461()
        if (tag == null || !tag.method_25928(FLUTE_ID_KEY)) {
            tooltip.add(class_2561.method_43470("Right-click to attune it to a goal biome").method_27692(class_124.field_1080))
            return
        }
        tooltip.add(class_2561.method_43470("Goal biome: ${tag.method_10558(GOAL_BIOME_KEY).ifEmpty { "any" }}").method_27692(class_124.field_1065))
        tooltip.add(purple("Alpha bosses defeated: ${tag.method_10550(DEFEATED_KEY)}/${tag.method_10550(REQUIRED_KEY)}"))
        tooltip.add(class_2561.method_43470("Quality: ${tag.method_10550(VALUE_KEY)}").method_27692(class_124.field_1080))
    }

    /**
     * Reads false when the key is absent, so ordinary Pokemon do not count as summons.
     */
    fun isFluteSummon(pokemon: Pokemon): Boolean = pokemon.persistentData.method_10577(SUMMON_KEY)

    fun fluteOwnerId(pokemon: Pokemon): UUID? =
        pokemon.persistentData.takeIf { it.method_25928(OWNER_KEY) }?.method_25926(OWNER_KEY)

    /**
     * Counts the boss for the flute that called it, if the player still carries that flute.
     */
    fun handleBossDefeat(player: class_3222, boss: Pokemon) {
        // Bosses without a flute id, such as ordinary wild Pokemon, are ignored.
        val fluteId = boss.persistentData.takeIf { it.method_25928(FLUTE_ID_KEY) }?.method_25926(FLUTE_ID_KEY) ?: return
        val inventory = player.method_31548()
        // Scans every slot for the flute with the same id. If the player no longer carries it,
        // this defeat is not counted anywhere.
        val stack = (0 until inventory.method_5439()).map(inventory::method_5438).firstOrNull { candidate ->
            val tag = customData(candidate)
            tag.method_25928(FLUTE_ID_KEY) && tag.method_25926(FLUTE_ID_KEY) == fluteId
        } ?: return
        val tag = customData(stack)
        // Example: with 3 required, the first two defeats store 1 and 2. The third reaches 3,
        // which is not below 3, so the flute is consumed and the essence is given.
        val defeated = tag.method_10550(DEFEATED_KEY) + 1
        val required = tag.method_10550(REQUIRED_KEY)
        if (defeated < required) {
            tag.method_10569(DEFEATED_KEY, defeated)
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
            player.method_7353(purple("Alpha boss defeated ($defeated/$required)."), true)
            return
        }
        // One flute is removed before the essence is added. The essence quality is the quest value
        // stored at attune time.
        stack.method_7934(1)
        inventory.method_7398(AlphaEssenceService.createStack(tag.method_10550(VALUE_KEY), player.method_51469().field_9229))
        player.method_7353(purple("The Alpha Flute's trial is complete: it turned into an Alpha Essence."), true)
    }

    private fun attune(world: class_1937, stack: class_1799, tag: class_2487) {
        val random = world.field_9229
        val settings = AlphaProgressionConfig.get()
        // The config draws the quest value using doubles from the world random.
        val value = settings.randomFluteQuestValue { random.method_43058() }
        tag.method_25927(FLUTE_ID_KEY, UUID.randomUUID())
        tag.method_10569(VALUE_KEY, value)
        // The required count is fixed when the flute is attuned, so later changes to the scale do
        // not affect flutes already attuned.
        tag.method_10569(REQUIRED_KEY, AlphaProgressionScales.bossDefeatsRequired(value))
        tag.method_10569(DEFEATED_KEY, 0)
        goalBiome(world, settings, random)?.let { tag.method_10582(GOAL_BIOME_KEY, it.toString()) }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
    }

    /**
     * A biome the config allows and does not block; failing that, any fallback biome; null when
     * none is left, and then the flute answers anywhere.
     */
    private fun goalBiome(world: class_1937, settings: AlphaProgressionConfig.Settings, random: class_5819): class_2960? {
        val ids = world.method_30349().method_30530(class_7924.field_41236).method_10235().toList()
        // The fallback list is used only when no allowed, unblocked biome exists. If both lists
        // are empty, no goal key is written.
        val candidates = ids.filter { settings.allowsBiome(it) && !settings.blocksGoalBiome(it) }
            .ifEmpty { ids.filter(settings::allowsFallbackGoalBiome) }
        return if (candidates.isEmpty()) null else candidates[random.method_43048(candidates.size)]
    }

    private fun summonBoss(player: class_3222, flute: class_2487) {
        val world = player.method_51469()
        // Species with a legendary or mythical label are left out, so a boss is never one of
        // those. The list is rebuilt on each summon.
        val species = PokemonSpecies.species.filterNot { "legendary" in it.labels || "mythical" in it.labels }
        val pokemon = Pokemon()
        pokemon.species = species[world.field_9229.method_43048(species.size)]
        pokemon.level = AlphaProgressionScales.scaleInt(flute.method_10550(VALUE_KEY), BOSS_MIN_LEVEL, BOSS_MAX_LEVEL)
        // Healing after the level is set gives the boss full health at its final level.
        pokemon.heal()
        pokemon.persistentData.method_10556(SUMMON_KEY, true)
        pokemon.persistentData.method_25927(OWNER_KEY, player.method_5667())
        // This is the flute's own id, which handleBossDefeat later matches against the flutes the
        // player carries.
        pokemon.persistentData.method_25927(FLUTE_ID_KEY, flute.method_25926(FLUTE_ID_KEY))
        val entity = PokemonEntity(world, pokemon)
        // The boss spawns two blocks along +x from the player, at the same height.
        entity.method_5814(player.method_23317() + 2.0, player.method_23318(), player.method_23321())
        // Alpha is applied before the entity is added to the world.
        PokemonTokenEffects.applyAlpha(entity)
        world.method_8649(entity)
    }

    /**
     * A stack without custom data gets a new empty tag. Changes to the tag are kept only when they
     * are written back with method_57379, as attune and handleBossDefeat do.
     */
    private fun customData(stack: class_1799): class_2487 =
        stack.method_57824(class_9334.field_49628)?.method_57461() ?: class_2487()

    private fun purple(message: String): class_2561 = class_2561.method_43470(message).method_27692(class_124.field_1076)
}
