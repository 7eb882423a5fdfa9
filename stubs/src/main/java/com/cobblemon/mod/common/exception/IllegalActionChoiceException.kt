// Stand-in for Cobblemon's IllegalActionChoiceException: an actor chose something it may not.
package com.cobblemon.mod.common.exception

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor

class IllegalActionChoiceException(val actor: BattleActor, message: String) : IllegalArgumentException(message)
