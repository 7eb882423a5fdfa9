// Stand-in for Cobblemon's CobblemonConfig: the config values the program reads.
package com.cobblemon.mod.common.config

class CobblemonConfig {
    var battlePvPMaxDistance: Float = 32f
}
