// Stand-in for Cobblemon's BattleMakeChoicePacket: the client must now choose its actions.
package com.cobblemon.mod.common.net.messages.client.battle

class BattleMakeChoicePacket
