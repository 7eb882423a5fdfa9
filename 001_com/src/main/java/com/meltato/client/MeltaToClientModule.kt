/*
 * Contract for one client feature: an id for log messages and its setup hook.
 */
package com.meltato.client

interface MeltaToClientModule {
    val id: String

    fun initializeClient()
}
