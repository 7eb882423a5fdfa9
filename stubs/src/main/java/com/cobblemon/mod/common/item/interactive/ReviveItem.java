// Stand-in for Cobblemon's ReviveItem: brings a fainted Pokémon back with part of its HP (from the bag in battle).
package com.cobblemon.mod.common.item.interactive;

import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.item.battle.BagItem;
import com.cobblemon.mod.common.item.battle.BagItemLike;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class ReviveItem extends class_1792 implements PokemonSelectingItem, BagItemLike {
    private final String showdownName;
    private final boolean max;

    public ReviveItem(String showdownName, boolean max) {
        super(new class_1792.class_1793());
        this.showdownName = showdownName;
        this.max = max;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (!world.field_9236 && user instanceof class_3222 player) {
            return use(player, user.method_5998(hand));
        }
        return super.method_7836(world, user, hand);
    }

    @Override
    public BagItem getBagItem(class_1799 stack) {
        return new BagItem(showdownName);
    }

    @Override
    public boolean canUseOnPokemon(Pokemon pokemon) {
        return pokemon.isFainted();
    }

    @Override
    public class_1271<class_1799> applyToPokemon(class_3222 player, class_1799 stack, Pokemon pokemon) {
        pokemon.setCurrentHealth(max ? pokemon.getMaxHealth() : Math.max(1, pokemon.getMaxHealth() / 2));
        stack.method_7934(1);
        return class_1271.method_22428(stack);
    }
}
