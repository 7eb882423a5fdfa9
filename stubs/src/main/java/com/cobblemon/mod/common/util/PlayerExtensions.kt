// Stand-in for Cobblemon's player extension functions: party, battle state, interaction range, player by UUID.
package com.cobblemon.mod.common.util

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore
import com.cobblemon.mod.common.battles.BattleRegistry
import net.minecraft.class_1297
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import java.util.UUID

fun class_3222.party(): PlayerPartyStore = Cobblemon.storage.getParty(this)

fun class_3222.isInBattle(): Boolean = BattleRegistry.getBattleByParticipatingPlayer(this) != null

/** True when the target is in the same world and within [maxDistance] blocks. */
fun class_3222.canInteractWith(target: class_1297, maxDistance: Float): Boolean =
    target.method_37908() === method_37908() && method_5858(target) <= maxDistance.toDouble() * maxDistance

/** The online player with this UUID on the running server, or null. */
fun UUID.getPlayer(): class_3222? = MinecraftServer.current()?.method_3760()?.method_14602(this)
