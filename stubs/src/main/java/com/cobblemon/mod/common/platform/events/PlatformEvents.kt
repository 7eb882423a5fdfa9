// Stand-in for Cobblemon's PlatformEvents: server player login and logout, emitted by Cobblemon's host glue.
package com.cobblemon.mod.common.platform.events

import com.cobblemon.mod.common.api.reactive.EventObservable

object PlatformEvents {
    @JvmField val SERVER_PLAYER_LOGIN = EventObservable<ServerPlayerEvent.Login>()
    @JvmField val SERVER_PLAYER_LOGOUT = EventObservable<ServerPlayerEvent.Logout>()
}
