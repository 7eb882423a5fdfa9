// Stand-in for Cobblemon's Priority: the order in which event listeners run.
package com.cobblemon.mod.common.api

enum class Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
