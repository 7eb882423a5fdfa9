// Stand-in for Myths and Legends' item spawn condition: an appendage that makes a spawn need a key item (the host
// attaches it to a spawn detail's condition; the program recognises it by its package).
package com.github.d0ctorleon.mythsandlegends.cobblemon.spawning.condition.item;

import com.cobblemon.mod.common.api.spawning.condition.AppendageCondition;

public class KeyItemCondition extends AppendageCondition {
}
