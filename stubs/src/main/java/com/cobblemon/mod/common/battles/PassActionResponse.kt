// Stand-in for Cobblemon's PassActionResponse: do nothing for this slot.
package com.cobblemon.mod.common.battles

object PassActionResponse : ShowdownActionResponse()
