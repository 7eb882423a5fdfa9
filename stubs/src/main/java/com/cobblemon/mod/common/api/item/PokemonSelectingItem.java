// Stand-in for Cobblemon's PokemonSelectingItem: an item used on one Pokémon. The battle entry points are default
// methods (the program's mixin injects into them). Where Cobblemon opens a party selection screen, the stand-in
// picks the first Pokémon the item can be used on.
package com.cobblemon.mod.common.api.item;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.item.battle.BagItemLike;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public interface PokemonSelectingItem {
    boolean canUseOnPokemon(Pokemon pokemon);

    class_1271<class_1799> applyToPokemon(class_3222 player, class_1799 stack, Pokemon pokemon);

    default void applyToBattlePokemon(class_3222 player, class_1799 stack, BattlePokemon battlePokemon) {
        if (this instanceof BagItemLike bagItemLike) {
            bagItemLike.handleInteraction(player, battlePokemon, stack);
        }
    }

    default class_1271<class_1799> interactWithSpecificBattle(class_3222 player, class_1799 stack, BattlePokemon battlePokemon) {
        if (!canUseOnPokemon(battlePokemon.getEffectedPokemon())) {
            return class_1271.method_22430(stack);
        }
        applyToBattlePokemon(player, stack, battlePokemon);
        return class_1271.method_22428(stack);
    }

    default class_1271<class_1799> interactGeneralBattle(class_3222 player, class_1799 stack, BattleActor actor) {
        for (BattlePokemon battlePokemon : actor.getPokemonList()) {
            if (canUseOnPokemon(battlePokemon.getEffectedPokemon())) {
                return interactWithSpecificBattle(player, stack, battlePokemon);
            }
        }
        return class_1271.method_22430(stack);
    }

    default class_1271<class_1799> interactGeneral(class_3222 player, class_1799 stack) {
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (canUseOnPokemon(pokemon)) {
                return applyToPokemon(player, stack, pokemon);
            }
        }
        return class_1271.method_22430(stack);
    }

    /** Use from the hand: in battle through the battle entry points, otherwise on the party. */
    default class_1271<class_1799> use(class_3222 player, class_1799 stack) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        BattleActor actor = battle == null ? null : battle.getActor(player);
        return actor != null ? interactGeneralBattle(player, stack, actor) : interactGeneral(player, stack);
    }
}
