package com.galbevel.util

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_9279
import net.minecraft.class_9334

/**
 * Collects the parts of a stack and builds it in one go; parts never set stay off the stack.
 */
class ItemBuilder(private val item: class_1792) {
    private var customData: class_9279? = null
    private var customName: class_2561? = null
    private var amount = 1

    fun setCustomData(customData: class_9279): ItemBuilder = apply { this.customData = customData }

    fun setCustomName(customName: class_2561): ItemBuilder = apply { this.customName = customName }

    fun setAmount(amount: Int): ItemBuilder = apply { this.amount = amount }

    fun build(): class_1799 = class_1799(item, amount).also { stack ->
        customData?.let { stack.method_57379(class_9334.field_49628, it) }
        customName?.let { stack.method_57379(class_9334.field_49631, it) }
    }
}
