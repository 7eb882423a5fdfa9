// Stand-in for Cobblemon's BagItemLike: an item usable from the bag in battle. handleInteraction is a default method
// (the program's mixin injects into it): it forces the Pokémon's actor to choose the bag item and uses one item.
package com.cobblemon.mod.common.item.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BagItemActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

public interface BagItemLike {
    BagItem getBagItem(class_1799 stack);

    default boolean handleInteraction(class_3222 player, BattlePokemon battlePokemon, class_1799 stack) {
        BagItem bagItem = getBagItem(stack);
        BattleActor actor = battlePokemon.getActor();
        if (bagItem == null || actor.getRequest() == null) {
            return false;
        }
        actor.forceChoose(new BagItemActionResponse(bagItem, battlePokemon, null));
        stack.method_7934(1);
        return true;
    }
}
