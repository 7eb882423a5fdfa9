/*
 * Contract for a feature unit: an id for logs and one common-initialization hook.
 */
package com.meltato

interface MeltaToModule {
    val id: String

    fun initializeCommon()
}
