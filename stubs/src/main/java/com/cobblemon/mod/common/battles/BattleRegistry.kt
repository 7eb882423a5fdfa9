// Stand-in for Cobblemon's BattleRegistry: the running battles, and where battles start.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleStartedPostEvent
import com.cobblemon.mod.common.api.events.battles.BattleStartedPreEvent
import net.minecraft.class_2561
import net.minecraft.class_3222
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object BattleRegistry {
    private val battles = ConcurrentHashMap<UUID, PokemonBattle>()

    fun getBattle(id: UUID): PokemonBattle? = battles[id]

    @JvmStatic
    fun getBattleByParticipatingPlayer(player: class_3222): PokemonBattle? = getBattleByParticipatingPlayerId(player.method_5667())

    @JvmStatic
    fun getBattleByParticipatingPlayerId(playerId: UUID): PokemonBattle? = battles.values.firstOrNull { battle -> battle.actors.any { it.uuid == playerId } }

    /** Starts a battle: BATTLE_STARTED_PRE may cancel it; otherwise it is registered, set up and BATTLE_STARTED_POST fires. */
    fun startBattle(format: BattleFormat, side1: BattleSide, side2: BattleSide): BattleStartResult {
        val battle = PokemonBattle(format, side1, side2)
        val pre = BattleStartedPreEvent(battle)
        CobblemonEvents.BATTLE_STARTED_PRE.emit(pre)
        if (pre.isCanceled) {
            return ErroredBattleStart(mutableSetOf(BattleStartError(class_2561.method_43470("The battle was cancelled."))))
        }
        battles[battle.battleId] = battle
        battle.start()
        CobblemonEvents.BATTLE_STARTED_POST.emit(BattleStartedPostEvent(battle))
        return SuccessfulBattleStart(battle)
    }

    fun closeBattle(battle: PokemonBattle) {
        battles.remove(battle.battleId)
    }

    /** Forgets every battle (server stop). */
    fun clear() {
        battles.clear()
    }
}
