package com.syvavik.duel

import com.syvavik.config.SyvaVikRewardConfig
import com.syvavik.config.SyvaVikRewardConfig.RewardEntry
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7923
import org.slf4j.LoggerFactory
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * ZA duel rewards. The winner rolls 1 + averageRankIndex / rankBonusDivisor times; the loser rolls
 * once from the consolation list when it is enabled. Each roll picks one entry eligible for the
 * average rank index by weight and gives a count in minCount..maxCount.
 */
object SyvaVikRewards {
    private val log = LoggerFactory.getLogger("syvavik/rewards")
    /** Item ids already reported as unresolvable; cleared on config reload. */
    private val warnedItems = ConcurrentHashMap.newKeySet<String>()

    fun resetResolutionWarnings() {
        warnedItems.clear()
    }

    /** Returns the stacks given, e.g. "3x minecraft:gold_nugget". */
    fun grantWinner(player: class_3222, averageRankIndex: Int): List<String> {
        val settings = SyvaVikRewardConfig.get()
        val rolls = 1 + averageRankIndex.coerceAtLeast(0) / settings.rankBonusDivisor
        return (1..rolls).mapNotNull { roll(player, settings.winnerRewards, averageRankIndex) }
    }

    fun grantConsolation(player: class_3222, averageRankIndex: Int): List<String> {
        val settings = SyvaVikRewardConfig.get()
        if (!settings.loserConsolationEnabled) return emptyList()
        return listOfNotNull(roll(player, settings.loserConsolationRewards, averageRankIndex))
    }

    private fun roll(player: class_3222, entries: List<RewardEntry>, averageRankIndex: Int): String? {
        val eligible = entries.filter {
            it.weight > 0 && averageRankIndex >= it.minAvgRankIndex && averageRankIndex <= (it.maxAvgRankIndex ?: 25)
        }
        var pick = Random.nextInt(eligible.sumOf { it.weight }.coerceAtLeast(1))
        val entry = eligible.firstOrNull { pick -= it.weight; pick < 0 } ?: return null
        val item = runCatching { class_2960.method_60654(entry.item) }.getOrNull()
            ?.let { class_7923.field_41178.method_17966(it).orElse(null) }
        if (item == null) {
            if (warnedItems.add(entry.item)) log.warn("ZA reward item {} is not registered; skipping it.", entry.item)
            return null
        }
        val count = Random.nextInt(entry.minCount, entry.maxCount + 1)
        player.method_31548().method_7398(class_1799(item, count))
        return "${count}x ${entry.item}"
    }
}
