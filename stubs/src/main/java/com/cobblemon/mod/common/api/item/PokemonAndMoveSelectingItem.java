// Stand-in for Cobblemon's PokemonAndMoveSelectingItem: an item used on one move of one Pokémon (an Ether). The battle
// entry points are default methods (the program's mixin injects into them); the stand-in picks the first Pokémon and
// move the item can be used on where Cobblemon opens selection screens.
package com.cobblemon.mod.common.api.item;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.BagItemActionResponse;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.item.battle.BagItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public interface PokemonAndMoveSelectingItem {
    BagItem getBagItem();

    boolean canUseOnMove(Move move);

    class_1271<class_1799> applyToPokemon(class_3222 player, class_1799 stack, Pokemon pokemon, Move move);

    default void applyToBattlePokemon(class_3222 player, class_1799 stack, BattlePokemon battlePokemon, Move move) {
        BagItem bagItem = getBagItem();
        if (bagItem == null || battlePokemon.getActor().getRequest() == null) {
            return;
        }
        battlePokemon.getActor().forceChoose(new BagItemActionResponse(bagItem, battlePokemon, move.getName()));
        // The stack always shrinks by one here, creative players included, whereas Cobblemon
        // leaves a creative player's stack unchanged.
        stack.method_7934(1);
    }

    default class_1271<class_1799> interactWithSpecificBattle(class_3222 player, class_1799 stack, BattlePokemon battlePokemon) {
        for (Move move : battlePokemon.getEffectedPokemon().getMoveSet()) {
            if (canUseOnMove(move)) {
                applyToBattlePokemon(player, stack, battlePokemon, move);
                return class_1271.method_22428(stack);
            }
        }
        return class_1271.method_22430(stack);
    }

    default class_1271<class_1799> interactGeneralBattle(class_3222 player, class_1799 stack, BattleActor actor) {
        for (BattlePokemon battlePokemon : actor.getPokemonList()) {
            if (battlePokemon.getEffectedPokemon().getMoveSet().stream().anyMatch(this::canUseOnMove)) {
                return interactWithSpecificBattle(player, stack, battlePokemon);
            }
        }
        return class_1271.method_22430(stack);
    }

    default class_1271<class_1799> use(class_3222 player, class_1799 stack) {
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(player);
        BattleActor actor = battle == null ? null : battle.getActor(player);
        if (actor != null) {
            return interactGeneralBattle(player, stack, actor);
        }
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            for (Move move : pokemon.getMoveSet()) {
                if (canUseOnMove(move)) {
                    return applyToPokemon(player, stack, pokemon, move);
                }
            }
        }
        return class_1271.method_22430(stack);
    }
}
