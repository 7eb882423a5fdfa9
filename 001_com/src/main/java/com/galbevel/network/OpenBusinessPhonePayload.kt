package com.galbevel.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * The client's request to open the Sell Bank. It carries no data, so the one object is the whole
 * payload and the codec writes nothing.
 */
object OpenBusinessPhonePayload : class_8710 {
    @JvmField
    val TYPE = class_8710.class_9154<OpenBusinessPhonePayload>(class_2960.method_60655("commandtokens", "open_business_phone"))

    @JvmField
    val CODEC: class_9139<class_9129, OpenBusinessPhonePayload> = class_9139.method_56431(this)

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE
}
