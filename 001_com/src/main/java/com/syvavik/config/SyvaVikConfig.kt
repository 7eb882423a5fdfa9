/*
 * Loads each config object in a fixed order, then calls SyvaVikRewards.resetResolutionWarnings()
 * once the reward config has been loaded.
 */
package com.syvavik.config

import com.syvavik.duel.SyvaVikRewards

object SyvaVikConfig {
    fun loadAll() {
        SyvaVikBanConfig.load()
        SyvaVikParticipantBanConfig.load()
        SyvaVikSettingsConfig.load()
        SyvaVikPointConfig.load()
        SyvaVikRewardConfig.load()
        SyvaVikRideConfig.load()
        SyvaVikRewards.resetResolutionWarnings()
    }
}
