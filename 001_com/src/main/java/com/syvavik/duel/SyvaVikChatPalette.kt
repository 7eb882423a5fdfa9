/*
 * Fixed RGB text colours for ZA Royale chat: PRIVATE and ERROR back the two literal helpers used
 * for messages to one player, while PUBLIC_NAME and PUBLIC_ACCENT colour the result broadcast.
 */
package com.syvavik.duel

import net.minecraft.class_2561
import net.minecraft.class_5250
import net.minecraft.class_5251

/** Chat colours for ZA Royale messages. */
object SyvaVikChatPalette {
    val PRIVATE: class_5251 = class_5251.method_27717(0x8EE6FF)
    val PUBLIC_NAME: class_5251 = class_5251.method_27717(0x7AC66A)
    val PUBLIC_ACCENT: class_5251 = class_5251.method_27717(0xF2C14E)
    val ERROR: class_5251 = class_5251.method_27717(0xDD4B4B)

    fun privateLiteral(text: String): class_5250 =
        class_2561.method_43470(text).method_27694 { it.method_27703(PRIVATE) }

    fun errorLiteral(text: String): class_5250 =
        class_2561.method_43470(text).method_27694 { it.method_27703(ERROR) }
}
