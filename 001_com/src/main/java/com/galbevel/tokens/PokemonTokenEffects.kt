/*
 * Applies one-off upgrades to a Cobblemon Pokémon: alpha status, shininess, maximum IVs and
 * unlimited ride stamina. Alpha and infinite stamina are stored as boolean flags in the Pokémon's
 * persistent data. This lets their apply methods refuse a second use, and lets later checks read
 * the state back. The apply methods return false when nothing needed changing, except
 * applyMaxIvAll, which always returns true. applyInfiniteRideStaminaOnMount turns the stored
 * stamina flag into infinite stamina whenever a RidePokemonEvent.ApplyStamina event arrives.
 */
package com.galbevel.tokens

import com.cobblemon.mod.common.api.events.pokemon.RidePokemonEvent
import com.cobblemon.mod.common.api.mark.Marks
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2960

object PokemonTokenEffects {
    /**
     * Persistent-data key for the alpha flag; applyAlpha sets it, isAlpha reads it and removeAlpha
     * clears it.
     */
    private const val IS_ALPHA_KEY = "IS_ALPHA"
    private const val INFINITE_RIDE_STAMINA_KEY = "COMMAND_TOKENS_INFINITE_RIDE_STAMINA"
    private const val ALPHA_ASPECT = "alpha"
    private val ALPHA_MARK = class_2960.method_60655("cobblemon", "mark_alpha")
    private const val DEFAULT_ALPHA_SCALE = 1.5f

    fun applyAlpha(entity: PokemonEntity): Boolean {
        return applyAlpha(entity.pokemon)
    }

    /**
     * Only the flag is checked. A Pokémon that already has the alpha aspect but no flag is still
     * processed, and the set keeps just one "alpha" entry.
     */
    fun applyAlpha(pokemon: Pokemon, scale: Float = DEFAULT_ALPHA_SCALE): Boolean {
        val already = pokemon.persistentData.method_10577(IS_ALPHA_KEY)
        if (already) return false

        pokemon.persistentData.method_10556(IS_ALPHA_KEY, true)

        val aspects = pokemon.forcedAspects.toHashSet().apply { add(ALPHA_ASPECT) }
        pokemon.forcedAspects = aspects
        // Scales below 0.1 are raised to 0.1, so 0.0 becomes 0.1, while 2.0 stays 2.0.
        pokemon.scaleModifier = scale.coerceAtLeast(0.1f)

        pokemon.onChange()
        return true
    }

    fun isAlpha(pokemon: Pokemon): Boolean {
        return pokemon.persistentData.method_10577(IS_ALPHA_KEY)
    }

    /**
     * Any one trace of alpha is enough to reset all of them. For example, a Pokémon with only
     * scaleModifier 1.2 and no flag returns true and is set back to 1. It returns false only when
     * the flag, the aspect and the non-default scale are all absent.
     */
    fun removeAlpha(entity: PokemonEntity): Boolean {
        val pokemon = entity.pokemon
        val aspects = pokemon.forcedAspects.toHashSet()
        val hadAlphaFlag = pokemon.persistentData.method_10577(IS_ALPHA_KEY)
        val hadAlphaAspect = aspects.remove(ALPHA_ASPECT)
        val hadScale = pokemon.scaleModifier != 1f

        if (!hadAlphaFlag && !hadAlphaAspect && !hadScale) {
            return false
        }

        pokemon.persistentData.method_10551(IS_ALPHA_KEY)
        pokemon.forcedAspects = aspects
        pokemon.scaleModifier = 1f
        // The alpha mark is only exchanged if that identifier is registered in Marks; otherwise
        // this step is skipped.
        Marks.getByIdentifier(ALPHA_MARK)?.let { mark ->
            pokemon.exchangeMark(mark, false)
        }

        pokemon.onChange()
        return true
    }

    fun applyShiny(entity: PokemonEntity): Boolean {
        val pokemon = entity.pokemon
        if (pokemon.shiny) return false
        pokemon.shiny = true
        return true
    }

    /**
     * Only keys that ivStatFromKey maps to a stat are set. Unmapped keys are dropped, and the
     * method returns true even if every IV was already 31.
     */
    fun applyMaxIvAll(entity: PokemonEntity): Boolean {
        CommandTokenType.supportedIvStatKeys()
            .mapNotNull { key -> CommandTokenType.ivStatFromKey(key) }
            .forEach { stat ->
                entity.pokemon.setIV(stat, 31)
            }
        return true
    }

    fun applySingleIv(entity: PokemonEntity, tokenType: CommandTokenType): Boolean {
        // Any token type other than the six single-IV types returns false and changes nothing.
        val stat = when (tokenType) {
            CommandTokenType.IV_HP -> Stats.HP
            CommandTokenType.IV_ATTACK -> Stats.ATTACK
            CommandTokenType.IV_DEFENCE -> Stats.DEFENCE
            CommandTokenType.IV_SPECIAL_ATTACK -> Stats.SPECIAL_ATTACK
            CommandTokenType.IV_SPECIAL_DEFENCE -> Stats.SPECIAL_DEFENCE
            CommandTokenType.IV_SPEED -> Stats.SPEED
            else -> return false
        }
        entity.pokemon.setIV(stat, 31)
        return true
    }

    fun applyInfiniteRideStamina(entity: PokemonEntity): Boolean {
        val pokemon = entity.pokemon
        val already = pokemon.persistentData.method_10577(INFINITE_RIDE_STAMINA_KEY)
        if (already) return false

        // The flag is written before the refill, so the stamina event handler already sees it.
        pokemon.persistentData.method_10556(INFINITE_RIDE_STAMINA_KEY, true)
        pokemon.onChange()

        pokemon.rideStamina = 1f
        // Only when method_5685() is non-empty are the synced RIDE_STAMINA value set to -1 and the
        // live ride state's stamina set to 1.
        if (entity.method_5685().isNotEmpty()) {
            entity.method_5841().method_12778(PokemonEntity.RIDE_STAMINA, -1f)
            entity.ifRidingAvailable { _, _, state -> state.stamina.set(1f, true) }
        }

        return true
    }

    fun applyInfiniteRideStaminaOnMount(event: RidePokemonEvent.ApplyStamina) {
        // Without the flag, the event is left as it is.
        if (hasInfiniteRideStamina(event.pokemon)) {
            event.setInfiniteStamina()
        }
    }

    fun hasInfiniteRideStamina(entity: PokemonEntity): Boolean {
        return entity.pokemon.persistentData.method_10577(INFINITE_RIDE_STAMINA_KEY)
    }
}
