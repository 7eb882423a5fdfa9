// Stand-in for Cobblemon's CobblemonClient: the client-side state; the battle shown by the active client.
package com.cobblemon.mod.common.client

import com.cobblemon.mod.common.client.battle.ClientBattle
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket
import net.minecraft.class_310
import java.util.WeakHashMap

object CobblemonClient {
    private val battles = WeakHashMap<class_310, ClientBattle>()
    private val interactOptions = WeakHashMap<class_310, PlayerInteractOptionsPacket>()

    /** The battle of the active client (each modded player of the host has a client). */
    var battle: ClientBattle?
        get() = battles[class_310.method_1551()]
        set(value) {
            if (value == null) battles.remove(class_310.method_1551()) else battles[class_310.method_1551()] = value
        }

    /** The last interaction options the active client received. */
    var lastInteractOptions: PlayerInteractOptionsPacket?
        get() = interactOptions[class_310.method_1551()]
        set(value) {
            interactOptions[class_310.method_1551()] = value
        }
}
