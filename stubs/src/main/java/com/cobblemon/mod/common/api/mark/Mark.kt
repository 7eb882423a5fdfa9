// Stand-in for Cobblemon's Mark: a ribbon-like mark a Pokémon can carry.
package com.cobblemon.mod.common.api.mark

import net.minecraft.class_2960

class Mark(val identifier: class_2960)
