// Stand-in for Cobblemon's ether items: restore PP to a move that has used some (from the bag in battle).
package com.cobblemon.mod.common.item.interactive;

import com.cobblemon.mod.common.api.item.PokemonAndMoveSelectingItem;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.item.battle.BagItem;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class EtherItem extends class_1792 implements PokemonAndMoveSelectingItem {
    private final String showdownName;

    public EtherItem(String showdownName) {
        super(new class_1792.class_1793());
        this.showdownName = showdownName;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (!world.field_9236 && user instanceof class_3222 player) {
            return use(player, user.method_5998(hand));
        }
        return super.method_7836(world, user, hand);
    }

    @Override
    public BagItem getBagItem() {
        return new BagItem(showdownName);
    }

    @Override
    public boolean canUseOnMove(Move move) {
        return move.getCurrentPp() < move.getMaxPp();
    }

    @Override
    public class_1271<class_1799> applyToPokemon(class_3222 player, class_1799 stack, Pokemon pokemon, Move move) {
        move.setCurrentPp(Math.min(move.getMaxPp(), move.getCurrentPp() + 10));
        stack.method_7934(1);
        return class_1271.method_22428(stack);
    }
}
