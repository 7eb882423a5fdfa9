// Stand-in for Cobblemon's BagItem: the battle side of an item used from the bag (its Showdown item name).
package com.cobblemon.mod.common.item.battle

class BagItem(val itemName: String)
