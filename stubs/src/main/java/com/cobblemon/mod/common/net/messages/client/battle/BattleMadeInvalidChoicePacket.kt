// Stand-in for Cobblemon's BattleMadeInvalidChoicePacket: the server refused the client's choices.
package com.cobblemon.mod.common.net.messages.client.battle

class BattleMadeInvalidChoicePacket
