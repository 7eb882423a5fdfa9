/*
 * Decides whether item use is blocked in a battle and keeps the one rejection text, styled as a
 * chat error or as a raw string, so every item guard reports the same wording.
 */
package com.syvavik.duel;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SyvaVikBattleItemBlocker {
    private static final String MESSAGE = "Items cannot be used in ZA Royale battles.";

    private SyvaVikBattleItemBlocker() {
    }

    public static boolean shouldBlock(PokemonBattle battle) {
        // A null battle counts as not blocked, so callers outside any battle fall through
        // unchanged.
        return battle != null && SyvaVikDuelManager.INSTANCE.isZaBattle(battle.getBattleId());
    }

    public static class_2561 message() {
        return SyvaVikChatPalette.INSTANCE.errorLiteral(MESSAGE);
    }

    public static void notify(class_3222 player) {
        player.method_43496(message());
    }

    public static String messageText() {
        return MESSAGE;
    }
}
