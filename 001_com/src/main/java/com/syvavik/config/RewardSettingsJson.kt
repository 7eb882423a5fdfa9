/*
 * Reads reward settings from JSON into SyvaVikRewardConfig.RewardSettings, supplying defaults for
 * missing fields. Winner and loser reward lists are converted entry by entry through
 * RewardEntryJson.toEntry(), and a missing list becomes empty. default() builds the stock winner
 * and consolation tables from the defaultReward helper.
 */
package com.syvavik.config

internal class RewardSettingsJson {
    var rankBonusDivisor: Int? = null
    var winnerRewards: MutableList<RewardEntryJson>? = null
    var loserConsolation: LoserConsolationJson? = null

    fun toSettings(): SyvaVikRewardConfig.RewardSettings {
        // rankBonusDivisor defaults to 9 and is kept at 1 or more. Consolation stays off unless
        // the loserConsolation block exists and enables it.
        return SyvaVikRewardConfig.RewardSettings(
            rankBonusDivisor = (rankBonusDivisor ?: 9).coerceAtLeast(1),
            winnerRewards = winnerRewards.orEmpty().map { it.toEntry() },
            loserConsolationEnabled = loserConsolation?.enabled ?: false,
            loserConsolationRewards = loserConsolation?.rewards.orEmpty().map { it.toEntry() }
        )
    }

    companion object {
        fun default() = RewardSettingsJson().apply {
            rankBonusDivisor = 9
            // Arguments are item, minCount, maxCount, minAvgRankIndex and weight, with entries in
            // ascending minAvgRankIndex. For example, the diamond entry gives exactly 1, with
            // minAvgRankIndex 18 and weight 2.
            winnerRewards = mutableListOf(
                defaultReward("minecraft:gold_nugget", 2, 6, 0, 10),
                defaultReward("minecraft:iron_nugget", 3, 8, 0, 10),
                defaultReward("cobblemon:poke_ball", 1, 3, 0, 8),
                defaultReward("cobblemon:potion", 1, 2, 2, 8),
                defaultReward("cobblemon:great_ball", 1, 2, 5, 7),
                defaultReward("cobblemon:super_potion", 1, 2, 5, 7),
                defaultReward("minecraft:gold_ingot", 1, 2, 8, 5),
                defaultReward("cobblemon:hyper_potion", 1, 1, 10, 4),
                defaultReward("cobblemon:ultra_ball", 1, 2, 12, 4),
                defaultReward("cobblemon:revival_herb", 1, 1, 15, 3),
                defaultReward("minecraft:diamond", 1, 1, 18, 2),
                defaultReward("cobblemon:rare_candy", 1, 1, 20, 2),
                defaultReward("cobblemon:max_potion", 1, 1, 22, 2)
            )
            // The consolation rewards are filled in but disabled, so turning them on only takes
            // changing enabled.
            loserConsolation = LoserConsolationJson(
                enabled = false,
                rewards = mutableListOf(
                    defaultReward("minecraft:iron_nugget", 1, 3, 0, 10),
                    defaultReward("cobblemon:poke_ball", 1, 1, 0, 8)
                )
            )
        }

        private fun defaultReward(
            item: String,
            minCount: Int,
            maxCount: Int,
            minAvgRankIndex: Int,
            weight: Int,
            maxAvgRankIndex: Int? = null
        ) = RewardEntryJson().apply {
            this.item = item
            this.minCount = minCount
            this.maxCount = maxCount
            this.minAvgRankIndex = minAvgRankIndex
            this.weight = weight
            // maxAvgRankIndex is set only when one is passed. No default entry passes one, so it
            // stays null in all of them.
            maxAvgRankIndex?.let { this.maxAvgRankIndex = it }
        }
    }
}
