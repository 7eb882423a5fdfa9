/*
 * Removes a battle GUI's open action selection when it no longer belongs to the battle's first
 * unanswered request.
 */
package com.meltato.client.battle;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.SingleActionRequest;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleActionSelection;

import net.minecraft.class_310;

public final class CobblemonBattleUiRefresh {
    private CobblemonBattleUiRefresh() {
    }

    public static void clearStaleActionSelection(class_310 client) {
        // Nothing happens unless field_1755 holds a BattleGUI, a client battle exists and a
        // selection is open.
        if (client == null || !(client.field_1755 instanceof BattleGUI gui)) {
            return;
        }

        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) {
            return;
        }

        BattleActionSelection currentSelection = gui.getCurrentActionSelection();
        if (currentSelection == null) {
            return;
        }

        SingleActionRequest unansweredRequest = battle.getFirstUnansweredRequest();
        // Compared by identity: a selection for a request that is already answered or replaced is
        // removed, and once no request is left unanswered, a selection that still has a request is
        // removed too.
        if (currentSelection.getRequest() != unansweredRequest) {
            gui.removeInvalidBattleActionSelection();
        }
    }
}
