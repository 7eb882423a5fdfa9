// Stand-in for Cobblemon's AppendageCondition: an extra condition other mods attach to a spawning condition.
package com.cobblemon.mod.common.api.spawning.condition

open class AppendageCondition
