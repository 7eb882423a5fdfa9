/*
 * Manages an Alpha Essence token, whose stack custom data holds a clamped quality value, a scale,
 * a randomly drawn list of objectives and, once a Pokemon takes it, that Pokemon's UUID and name
 * plus an applied flag. Held-item hooks check an offer and bind the essence before the swap, then
 * set or clear POKEMON_ACTIVE_KEY on the Pokemon's persistentData after it. Battle hooks pass
 * knockouts, damage and EV gains to awardProgress, which moves matching objectives forward and,
 * when all are done, applies alpha with the stored scale and empties the held slot.
 * forceCompleteQuest reaches the same end without earned progress. Objectives are rebuilt from the
 * tag by readObjectives on each use and stored again by writeObjectives.
 */
package com.galbevel.tokens.alpha

import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent
import com.cobblemon.mod.common.api.pokemon.stats.BattleEvSource
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import com.galbevel.item.CommandTokenItems
import com.galbevel.item.ShopCommandTokenItem
import com.galbevel.tokens.CommandTokenType
import com.galbevel.tokens.PokemonTokenEffects
import java.util.UUID
import net.minecraft.class_124
import net.minecraft.class_1799
import net.minecraft.class_2487
import net.minecraft.class_2499
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_3222
import net.minecraft.class_5251
import net.minecraft.class_5819
import net.minecraft.class_9279
import net.minecraft.class_9280
import net.minecraft.class_9334

object AlphaEssenceService {
    private const val VALUE_KEY = "AlphaEssenceValue"
    private const val SCALE_KEY = "AlphaEssenceScale"
    private const val BOUND_POKEMON_KEY = "AlphaEssenceBoundPokemon"
    private const val BOUND_POKEMON_NAME_KEY = "AlphaEssenceBoundPokemonName"
    private const val APPLIED_KEY = "AlphaEssenceApplied"
    private const val OBJECTIVES_KEY = "AlphaEssenceObjectives"
    /**
     * Keys inside each objective compound of the OBJECTIVES_KEY list; Stat is only written for EVS
     * objectives.
     */
    private const val OBJECTIVE_TYPE_KEY = "Type"
    private const val OBJECTIVE_STAT_KEY = "Stat"
    private const val OBJECTIVE_TARGET_KEY = "Target"
    private const val OBJECTIVE_PROGRESS_KEY = "Progress"
    /**
     * Unlike the other keys, this one lives on the Pokemon's persistentData, not on the stack;
     * validateReceivingEssence reads it to refuse a second essence.
     */
    private const val POKEMON_ACTIVE_KEY = "AlphaEssenceActive"

    /**
     * Custom model data values picked by modelDataForValue from the quality value.
     */
    private const val MODEL_DATA_TIER_1 = 1
    private const val MODEL_DATA_TIER_2 = 2
    private const val MODEL_DATA_TIER_3 = 3
    private const val MODEL_DATA_TIER_4 = 4

    /**
     * Insertion order fixes the index that createObjectives draws a stat key from, and statKey
     * searches these entries in reverse to map a Stat back to its key.
     */
    private val evStats = linkedMapOf(
        "hp" to Stats.HP,
        "attack" to Stats.ATTACK,
        "defense" to Stats.DEFENCE,
        "special_attack" to Stats.SPECIAL_ATTACK,
        "special_defense" to Stats.SPECIAL_DEFENCE,
        "speed" to Stats.SPEED
    )

    /**
     * Tooltip names per stat key; a key missing here is shown as "Stat".
     */
    private val evStatDisplay = linkedMapOf(
        "hp" to "HP",
        "attack" to "Attack",
        "defense" to "Defense",
        "special_attack" to "Special Attack",
        "special_defense" to "Special Defense",
        "speed" to "Speed"
    )

    /**
     * Draws a quality value by handing random.method_43048 to AlphaProgressionScales.randomValue
     * as its bounded draw, then builds the stack with that value.
     */
    fun createStack(random: class_5819): class_1799 {
        return createStack(AlphaProgressionScales.randomValue { bound -> random.method_43048(bound) }, random)
    }

    /**
     * Uses the registered ALPHA item when one exists, else CommandTokenType.ALPHA.createItem();
     * the value is clamped first, and initializeState writes all state unconditionally.
     */
    fun createStack(value: Int, random: class_5819): class_1799 {
        val stack = CommandTokenItems.itemFor(CommandTokenType.ALPHA)?.method_7854() ?: CommandTokenType.ALPHA.createItem()
        initializeState(stack, AlphaProgressionScales.clampValue(value), random)
        return stack
    }

    /**
     * Either the item type or an ALPHA marker in the custom data is enough, so a stack of another
     * item that carries the marker also counts.
     */
    fun isAlphaEssence(stack: class_1799): Boolean {
        val item = stack.method_7909()
        if (item is ShopCommandTokenItem && item.tokenType == CommandTokenType.ALPHA) {
            return true
        }

        val customData = stack.method_57824(class_9334.field_49628) ?: return false
        return CommandTokenType.fromCustomData(customData) == CommandTokenType.ALPHA
    }

    /**
     * Line order is the binding line or the unbound hint, then quality if a value is stored, then
     * one line per objective; a stack without custom data gets only the unbound hint.
     */
    fun appendTooltip(stack: class_1799, tooltip: MutableList<class_2561>) {
        val tag = stack.method_57824(class_9334.field_49628)?.method_57461()
        val objectives = tag?.let(::readObjectives).orEmpty()
        val value = tag?.let(::qualityValue)
        val bound = tag?.let { boundPokemon(it) }
        if (bound != null) {
            // bound can only be non-null when tag is non-null, so tag is set here.
            tooltip.add(boundPokemonTooltip(tag!!))
        } else {
            tooltip.add(class_2561.method_43470("Binds to the 1st Pokemon it Equips to").method_27692(class_124.field_1063))
        }
        if (value != null) {
            tooltip.add(class_2561.method_43470("Quality: $value").method_27696(qualityStyle(value)))
        }

        if (objectives.isNotEmpty()) {
            objectives.forEach { objective ->
                tooltip.add(class_2561.method_43470(objectiveTooltip(objective)).method_27692(class_124.field_1076))
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure is returned. An unbound essence is
     * accepted and bound to this Pokemon. Every objective is set to its target, alpha is applied
     * with the essence's scale, and only on success are the active flag cleared and the held slot
     * emptied.
     */
    fun forceCompleteQuest(pokemon: Pokemon, player: class_3222): ForceQuestResult {
        val held = pokemon.heldItem()
        if (!isAlphaEssence(held)) {
            return ForceQuestResult.NoAlphaEssence
        }
        if (PokemonTokenEffects.isAlpha(pokemon)) {
            return ForceQuestResult.AlreadyAlpha
        }

        val boundPokemon = boundPokemon(held)
        if (boundPokemon != null && boundPokemon != pokemon.uuid) {
            return ForceQuestResult.BoundToAnotherPokemon
        }

        // The remaining edits are made on held.method_7972() and only its scale is read later;
        // that stack is not set back on the Pokemon.
        val stack = held.method_7972()
        val random = player.method_51469().field_9229
        ensureState(stack, random)
        val tag = customData(stack)
        writeBinding(tag, pokemon)

        val completedObjectives = readObjectives(tag).map { objective ->
            objective.copy(progress = objective.target)
        }
        // Written back only when objectives were read, so an empty list leaves the tag's list
        // untouched.
        if (completedObjectives.isNotEmpty()) {
            writeObjectives(tag, completedObjectives)
        }
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))

        val applied = PokemonTokenEffects.applyAlpha(pokemon, scale(stack))
        // Returns before the active flag or held slot is changed.
        if (!applied) {
            return ForceQuestResult.CannotApply
        }

        pokemon.persistentData.method_10551(POKEMON_ACTIVE_KEY)
        val empty = class_1799.field_8037
        pokemon.swapHeldItem(empty, false)
        return ForceQuestResult.Success
    }

    /**
     * Only runs checks when the incoming item is an essence. A rejection cancels the swap and
     * drops the message; otherwise the incoming stack is bound and marked applied in place, so
     * handleHeldItemPost then sees it as applied.
     */
    fun handleHeldItemPre(event: HeldItemEvent.Pre) {
        val pokemon = event.pokemon
        val returning = event.returning
        val receiving = event.receiving
        if (!isAlphaEssence(receiving)) {
            return
        }

        val rejection = validateReceivingEssence(pokemon, receiving, returning)
        if (rejection != null) {
            event.cancel()
            return
        }

        prepareForApplication(pokemon, receiving)
    }

    /**
     * The flag is cleared first, then set, so re-equipping the same applied essence bound to this
     * Pokemon leaves it set, while removing it or swapping in anything else clears it.
     */
    fun handleHeldItemPost(event: HeldItemEvent.Post) {
        if (isAppliedAlphaEssence(event.returned) && !isSameAppliedEssenceForPokemon(event.received, event.pokemon.uuid)) {
            event.pokemon.persistentData.method_10551(POKEMON_ACTIVE_KEY)
        }

        // An applied essence bound to a different Pokemon does not set the flag here.
        if (isAppliedAlphaEssence(event.received) && boundPokemon(event.received) == event.pokemon.uuid) {
            event.pokemon.persistentData.method_10556(POKEMON_ACTIVE_KEY, true)
        }
    }

    /**
     * Returns null to allow the offer or a red message to refuse it. Cosmetic offers skip every
     * check, taking off an applied essence with an empty stack is allowed, and replacing an
     * applied essence with anything but the same applied essence for this Pokemon is refused.
     * Items that are not essences are otherwise allowed.
     */
    @JvmStatic
    fun validateHeldItemOffer(pokemon: Pokemon, receiving: class_1799, cosmetic: Boolean): class_2561? {
        if (cosmetic) {
            return null
        }

        val current = pokemon.heldItem()
        if (isAppliedAlphaEssence(current) && receiving.method_7960()) {
            return null
        }

        if (isAppliedAlphaEssence(current) && !isSameAppliedEssenceForPokemon(receiving, pokemon.uuid)) {
            return red("Remove Alpha Essence before replacing it.")
        }

        if (!isAlphaEssence(receiving)) {
            return null
        }

        return validateReceivingEssence(pokemon, receiving, current)
    }

    /**
     * The award helpers differ only in objective type; amounts of zero or less are dropped in
     * awardProgress.
     */
    fun awardKnockouts(pokemon: Pokemon, player: class_3222, knockouts: Int) {
        awardProgress(pokemon, player, AlphaEssenceObjectiveType.KNOCKOUTS, knockouts)
    }

    fun awardDamageDealt(pokemon: Pokemon, player: class_3222, damage: Int) {
        awardProgress(pokemon, player, AlphaEssenceObjectiveType.DAMAGE_DEALT, damage)
    }

    fun awardDamageTaken(pokemon: Pokemon, player: class_3222, damage: Int) {
        awardProgress(pokemon, player, AlphaEssenceObjectiveType.DAMAGE_TAKEN, damage)
    }

    /**
     * Counts only positive EV gains from a BattleEvSource whose battle AlphaProgressionEvents
     * accepts. A stat absent from evStats or a Pokemon without an owner player ends it with
     * nothing recorded. The event itself is not changed.
     */
    fun recordEvAttempt(event: EvGainedEvent.Pre) {
        if (event.amount <= 0) {
            return
        }

        val source = event.source as? BattleEvSource ?: return
        if (!AlphaProgressionEvents.isValidEssenceBattle(source.battle)) {
            return
        }
        // EVs gained against flute-summoned Pokemon do not count towards essence progress
        if (source.facedPokemon.any { AlphaFluteService.isFluteSummon(it.originalPokemon) }) {
            return
        }

        val statKey = statKey(event.stat) ?: return
        val player = event.pokemon.ownerPlayer ?: return
        awardProgress(event.pokemon, player, AlphaEssenceObjectiveType.EVS, event.amount, statKey)
    }

    /**
     * Only an applied essence bound to this Pokemon earns progress, and not once the Pokemon is
     * alpha; a binding mismatch messages the player on every award. Each matching, incomplete
     * objective gains amount, capped at its target: EVS attack at 45/50 given 10 becomes 50/50. If
     * all objectives are then complete the essence finishes, otherwise the updated stack goes back
     * to the held slot.
     */
    private fun awardProgress(
        pokemon: Pokemon,
        player: class_3222,
        type: AlphaEssenceObjectiveType,
        amount: Int,
        statKey: String? = null
    ) {
        if (amount <= 0) {
            return
        }

        val held = pokemon.heldItem()
        if (!isAppliedAlphaEssence(held)) {
            return
        }

        if (boundPokemon(held) != pokemon.uuid) {
            player.method_7353(red("Bound to another Pokemon."), true)
            return
        }
        if (PokemonTokenEffects.isAlpha(pokemon)) {
            return
        }

        val stack = held.method_7972()
        val tag = customData(stack)
        val objectives = readObjectives(tag)
        var changed = false
        // replaceAll keeps the list order; changed records whether any objective took progress.
        objectives.replaceAll { objective ->
            if (!objective.matches(type, statKey) || objective.isComplete) {
                return@replaceAll objective
            }

            changed = true
            objective.copy(progress = (objective.progress + amount).coerceAtMost(objective.target))
        }
        // Also taken when no objectives can be read, so such an essence never completes through
        // this path.
        if (!changed) {
            return
        }

        writeObjectives(tag, objectives)
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
        if (objectives.all { objective -> objective.isComplete }) {
            completeEssence(pokemon, player, stack)
        } else {
            // The updated stack is set as the held item so the new progress stays with the
            // Pokemon.
            pokemon.swapHeldItem(stack, false, false)
            player.method_7353(class_2561.method_43470("Alpha Essence progress updated.").method_27692(class_124.field_1076), true)
        }
    }

    /**
     * On failure the player is told and nothing else is changed; on success the active flag is
     * cleared and the held slot emptied, as in forceCompleteQuest.
     */
    private fun completeEssence(pokemon: Pokemon, player: class_3222, held: class_1799) {
        val scale = scale(held)
        val applied = PokemonTokenEffects.applyAlpha(pokemon, scale)
        if (!applied) {
            player.method_7353(red("Alpha Essence cannot be completed on this Pokemon."), true)
            return
        }

        pokemon.persistentData.method_10551(POKEMON_ACTIVE_KEY)
        val empty = class_1799.field_8037
        pokemon.swapHeldItem(empty, false)
        player.method_7353(class_2561.method_43470("Alpha Essence completed. Pokemon is now Alpha.").method_27692(class_124.field_1076), true)
    }

    /**
     * The first failing check wins. The active-flag check still lets a swap through when the
     * returned item is an applied essence, so an essence can be replaced but not added next to
     * one.
     */
    private fun validateReceivingEssence(pokemon: Pokemon, receiving: class_1799, returning: class_1799): class_2561? {
        if (PokemonTokenEffects.isAlpha(pokemon)) {
            return red("Alpha Essence cannot be applied to an Alpha Pokemon.")
        }

        val boundPokemon = boundPokemon(receiving)
        if (boundPokemon != null && boundPokemon != pokemon.uuid) {
            return red("Bound to another Pokemon.")
        }

        if (pokemon.persistentData.method_10577(POKEMON_ACTIVE_KEY) && !isAppliedAlphaEssence(returning)) {
            return red("This Pokemon already has Alpha Essence.")
        }

        return null
    }

    /**
     * Uses the random of the Pokemon's world when it has an entity, else a new one from
     * method_43047. Missing state is filled, then the binding and applied flag are written onto
     * the stack before it is equipped.
     */
    private fun prepareForApplication(pokemon: Pokemon, stack: class_1799) {
        val random = pokemon.entity?.method_37908()?.field_9229 ?: class_5819.method_43047()
        ensureState(stack, random)
        val tag = customData(stack)
        writeBinding(tag, pokemon)
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
    }

    /**
     * Fills only missing keys and keeps existing ones, so a stored value and objectives survive. A
     * missing scale is derived from the clamped stored value. Custom data is written back only if
     * a key was added, while model data is synced every time.
     */
    private fun ensureState(stack: class_1799, random: class_5819) {
        val tag = customData(stack)
        val value = if (tag.method_10545(VALUE_KEY)) {
            AlphaProgressionScales.clampValue(tag.method_10550(VALUE_KEY))
        } else {
            AlphaProgressionScales.randomValue { bound -> random.method_43048(bound) }
        }
        var changed = false
        // The marker is written so isAlphaEssence also recognises the stack through its custom
        // data.
        if (!tag.method_10545("CommandTokenType")) {
            tag.method_10582("CommandTokenType", "ALPHA")
            changed = true
        }
        if (!tag.method_10545(VALUE_KEY)) {
            tag.method_10569(VALUE_KEY, value)
            changed = true
        }
        if (!tag.method_10545(SCALE_KEY)) {
            tag.method_10548(SCALE_KEY, AlphaProgressionScales.essenceScale(value))
            changed = true
        }
        if (!tag.method_10545(OBJECTIVES_KEY)) {
            tag.method_10566(OBJECTIVES_KEY, createObjectives(value, random))
            changed = true
        }

        if (changed) {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
        }

        syncModelData(stack, value)
    }

    /**
     * Overwrites every state key, dropping any earlier objectives or binding keys are kept only if
     * already present.
     */
    private fun initializeState(stack: class_1799, value: Int, random: class_5819) {
        val tag = customData(stack)
        tag.method_10582("CommandTokenType", "ALPHA")
        tag.method_10569(VALUE_KEY, value)
        tag.method_10548(SCALE_KEY, AlphaProgressionScales.essenceScale(value))
        tag.method_10566(OBJECTIVES_KEY, createObjectives(value, random))
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag))
        syncModelData(stack, value)
    }

    private fun syncModelData(stack: class_1799, value: Int) {
        stack.method_57379(class_9334.field_49637, class_9280(modelDataForValue(value)))
    }

    // Maps the quality value to one of four item model tiers
    private fun modelDataForValue(value: Int): Int {
        // Clamping runs first, and else covers everything from 75 up: 24 gives tier 1, 50 gives
        // tier 3, 75 gives tier 4.
        val clamped = AlphaProgressionScales.clampValue(value)
        return when (clamped) {
            in 1..24 -> MODEL_DATA_TIER_1
            in 25..49 -> MODEL_DATA_TIER_2
            in 50..74 -> MODEL_DATA_TIER_3
            else -> MODEL_DATA_TIER_4
        }
    }

    /**
     * The configured count is forced into 1 to the number of objective types. Types are drawn
     * without replacement, so each appears at most once; a count of 6 with four types yields all
     * four in random order. EVS objectives also get a random stat key, and every objective starts
     * at progress 0.
     */
    private fun createObjectives(value: Int, random: class_5819): class_2499 {
        val objectiveCount = AlphaProgressionConfig.get().questCountFor(value).coerceIn(1, AlphaEssenceObjectiveType.entries.size)
        val objectiveTypes = AlphaEssenceObjectiveType.entries.toMutableList()
        val nbt = class_2499()
        repeat(objectiveCount) {
            val type = objectiveTypes.removeAt(random.method_43048(objectiveTypes.size))
            val objective = class_2487()
            objective.method_10582(OBJECTIVE_TYPE_KEY, type.id)
            if (type == AlphaEssenceObjectiveType.EVS) {
                val statKeys = evStats.keys.toList()
                objective.method_10582(OBJECTIVE_STAT_KEY, statKeys[random.method_43048(statKeys.size)])
            }
            objective.method_10569(OBJECTIVE_TARGET_KEY, AlphaProgressionConfig.get().targetFor(type, value))
            objective.method_10569(OBJECTIVE_PROGRESS_KEY, 0)
            nbt.add(objective)
        }
        return nbt
    }

    /**
     * Entries whose type id is unknown are skipped. Target is raised to at least 1 and progress
     * clamped to 0..target, so a stored target 0 with progress 5 reads as 1/1 and counts as
     * complete; a blank stat key becomes null.
     */
    private fun readObjectives(tag: class_2487): MutableList<Objective> {
        val list = tag.method_10554(OBJECTIVES_KEY, 10)
        val objectives = mutableListOf<Objective>()
        for (i in 0 until list.size) {
            val objective = list.method_10602(i)
            val type = AlphaEssenceObjectiveType.fromId(objective.method_10558(OBJECTIVE_TYPE_KEY)) ?: continue
            val target = objective.method_10550(OBJECTIVE_TARGET_KEY).coerceAtLeast(1)
            objectives += Objective(
                type = type,
                statKey = objective.method_10558(OBJECTIVE_STAT_KEY).ifBlank { null },
                target = target,
                progress = objective.method_10550(OBJECTIVE_PROGRESS_KEY).coerceIn(0, target)
            )
        }
        return objectives
    }

    /**
     * Replaces the whole list; a null stat key is omitted, which readObjectives reads back as
     * null.
     */
    private fun writeObjectives(tag: class_2487, objectives: List<Objective>) {
        val nbt = class_2499()
        objectives.forEach { objective ->
            val compound = class_2487()
            compound.method_10582(OBJECTIVE_TYPE_KEY, objective.type.id)
            objective.statKey?.let { statKey -> compound.method_10582(OBJECTIVE_STAT_KEY, statKey) }
            compound.method_10569(OBJECTIVE_TARGET_KEY, objective.target)
            compound.method_10569(OBJECTIVE_PROGRESS_KEY, objective.progress)
            nbt.add(compound)
        }
        tag.method_10566(OBJECTIVES_KEY, nbt)
    }

    /**
     * Covers every objective type, so adding a type requires a branch here.
     */
    private fun objectiveTooltip(objective: Objective): String {
        return when (objective.type) {
            AlphaEssenceObjectiveType.KNOCKOUTS -> "Defeat Pokemon: ${objective.progress}/${objective.target}"
            AlphaEssenceObjectiveType.EVS -> "Earn ${evStatDisplay[objective.statKey] ?: "Stat"} EVs: ${objective.progress}/${objective.target}"
            AlphaEssenceObjectiveType.DAMAGE_DEALT -> "Deal Damage: ${objective.progress}/${objective.target}"
            AlphaEssenceObjectiveType.DAMAGE_TAKEN -> "Take Damage: ${objective.progress}/${objective.target}"
        }
    }

    /**
     * Null when no value is stored, which makes appendTooltip leave out the quality line.
     */
    private fun qualityValue(tag: class_2487): Int? {
        return if (tag.method_10545(VALUE_KEY)) {
            AlphaProgressionScales.clampValue(tag.method_10550(VALUE_KEY))
        } else {
            null
        }
    }

    /**
     * Bands follow the model tiers up to 74, then 75..99 has its own color and anything higher
     * gets a bold custom color.
     */
    private fun qualityStyle(value: Int): class_2583 {
        return when {
            value < 25 -> class_2583.field_24360.method_10977(class_124.field_1080)
            value in 25..49 -> class_2583.field_24360.method_10977(class_124.field_1068)
            value in 50..74 -> class_2583.field_24360.method_10977(class_124.field_1060)
            value in 75..99 -> class_2583.field_24360.method_10977(class_124.field_1061)
            else -> class_2583.field_24360.method_27703(class_5251.method_27717(0x800000)).method_10982(true)
        }
    }

    /**
     * The applied flag is only set by writeBinding, during binding.
     */
    private fun isAppliedAlphaEssence(stack: class_1799): Boolean {
        return isAlphaEssence(stack) && customData(stack).method_10577(APPLIED_KEY)
    }

    private fun isSameAppliedEssenceForPokemon(stack: class_1799, pokemonId: UUID): Boolean {
        return isAppliedAlphaEssence(stack) && boundPokemon(stack) == pokemonId
    }

    private fun boundPokemon(stack: class_1799): UUID? {
        return boundPokemon(customData(stack))
    }

    /**
     * Null when the UUID key is absent, which callers read as unbound.
     */
    private fun boundPokemon(tag: class_2487): UUID? {
        return if (tag.method_25928(BOUND_POKEMON_KEY)) {
            tag.method_25926(BOUND_POKEMON_KEY)
        } else {
            null
        }
    }

    /**
     * Overwrites any earlier binding; callers have already refused a binding to a different
     * Pokemon. The name is stored as text, so the tooltip keeps showing the name from binding
     * time.
     */
    private fun writeBinding(tag: class_2487, pokemon: Pokemon) {
        tag.method_25927(BOUND_POKEMON_KEY, pokemon.uuid)
        tag.method_10582(BOUND_POKEMON_NAME_KEY, pokemon.getDisplayName().string)
        tag.method_10556(APPLIED_KEY, true)
    }

    /**
     * A missing or blank stored name falls back to the generic text.
     */
    private fun boundPokemonTooltip(tag: class_2487): class_2561 {
        val name = tag.method_10558(BOUND_POKEMON_NAME_KEY).trim()
        return if (name.isNotBlank()) {
            class_2561.method_43470("Bound to ")
                .method_27692(class_124.field_1063)
                .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1061))
        } else {
            class_2561.method_43470("Bound to a Pokemon").method_27692(class_124.field_1063)
        }
    }

    /**
     * A stored scale is preferred; otherwise it is computed from the unclamped value read from the
     * tag.
     */
    private fun scale(stack: class_1799): Float {
        val tag = customData(stack)
        return if (tag.method_10545(SCALE_KEY)) {
            tag.method_10583(SCALE_KEY)
        } else {
            AlphaProgressionScales.essenceScale(tag.method_10550(VALUE_KEY))
        }
    }

    /**
     * Linear search over six entries; a stat not in evStats gives null.
     */
    private fun statKey(stat: Stat): String? {
        return evStats.entries.firstOrNull { entry -> entry.value == stat }?.key
    }

    /**
     * A stack without custom data gives a new empty compound, so edits only stick once written
     * back with method_57379.
     */
    private fun customData(stack: class_1799): class_2487 {
        return stack.method_57824(class_9334.field_49628)?.method_57461() ?: class_2487()
    }

    private fun red(message: String): class_2561 {
        return class_2561.method_43470(message).method_27692(class_124.field_1061)
    }

    /**
     * Snapshot of one stored objective; progress changes produce a new copy that writeObjectives
     * stores.
     */
    private data class Objective(
        val type: AlphaEssenceObjectiveType,
        val statKey: String?,
        val target: Int,
        val progress: Int
    ) {
        /**
         * The stat key only matters for EVS objectives; for other types the argument is ignored.
         */
        fun matches(type: AlphaEssenceObjectiveType, statKey: String?): Boolean {
            return this.type == type && (type != AlphaEssenceObjectiveType.EVS || this.statKey == statKey)
        }

        val isComplete: Boolean
            get() = progress >= target
    }

    /**
     * One result per early return of forceCompleteQuest, plus Success.
     */
    sealed class ForceQuestResult {
        object Success : ForceQuestResult()
        object NoAlphaEssence : ForceQuestResult()
        object BoundToAnotherPokemon : ForceQuestResult()
        object AlreadyAlpha : ForceQuestResult()
        object CannotApply : ForceQuestResult()
    }
}
