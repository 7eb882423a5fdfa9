// Stand-in for Cobblemon's BattleResponseButton: the accept/decline button of a request popup (drawn as its label).
package com.cobblemon.mod.common.client.gui.interact.battleRequest

import net.minecraft.class_2561
import net.minecraft.class_4185

class BattleResponseButton(x: Int, y: Int, val accept: Boolean, onPress: class_4185.class_4241) :
    class_4185(x, y, 36, 18, class_2561.method_43470(if (accept) "Accept" else "Decline"), onPress, field_40754)
