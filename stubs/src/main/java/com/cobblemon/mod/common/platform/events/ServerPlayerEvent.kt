// Stand-in for Cobblemon's ServerPlayerEvent: a player joined or left the server.
package com.cobblemon.mod.common.platform.events

import net.minecraft.class_3222

abstract class ServerPlayerEvent(val player: class_3222) {
    class Login(player: class_3222) : ServerPlayerEvent(player)
    class Logout(player: class_3222) : ServerPlayerEvent(player)
}
