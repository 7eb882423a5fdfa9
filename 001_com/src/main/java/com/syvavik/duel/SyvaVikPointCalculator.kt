package com.syvavik.duel

import com.syvavik.config.SyvaVikPointConfig.PointSettings
import kotlin.math.roundToInt

/**
 * Points for one ZA result, from the rank indices both players held before the battle.
 *
 * Winner: basePoints x (1 + momentum bonus + rank-gap term) x rematch factor x low-rank win assist,
 * the multiplier floored at minimumCombinedWinMultiplier; then the loser's loss-streak reduction,
 * at most capFraction of that gain. Loser: basePoints x (1 + favourite penalty or - underdog
 * reduction) x rank loss pressure, at least minimumLossPoints.
 */
object SyvaVikPointCalculator {
    data class Result(val winnerGain: Int, val loserLoss: Int)

    /**
     * winnerRecentResults: the winner's duel history before this battle (true = win), newest last.
     * consecutiveRematches: battles against this opponent directly before this one.
     * loserLossStreak: the loser's loss streak counting this loss.
     */
    fun calculate(
        settings: PointSettings,
        winnerRank: Int,
        loserRank: Int,
        winnerRecentResults: List<Boolean>,
        consecutiveRematches: Int,
        loserLossStreak: Int
    ): Result {
        val gap = settings.rankGap
        val momentum = settings.momentum
        val recent = winnerRecentResults.takeLast(momentum.historyWindow)
        val netWins = recent.count { it } - recent.count { !it }
        var momentumBonus = (netWins * momentum.bonusPerNetWin).coerceIn(0.0, momentum.maxBonus)
        if (loserRank <= momentum.suppressionOpponentRankIndex) momentumBonus *= 1.0 - momentum.suppressionFraction
        val favouriteBy = winnerRank - loserRank
        if (favouriteBy > momentum.favoriteGapGraceRanks) {
            momentumBonus *= (1.0 - (favouriteBy - momentum.favoriteGapGraceRanks) * momentum.favoriteGapTaperPerRank)
                .coerceAtLeast(momentum.favoriteGapMinimumScale)
        }
        val rankGapTerm = when {
            favouriteBy < 0 -> -favouriteBy * gap.upsetWinBonusPerRank
            favouriteBy >= gap.extremeFavoriteGap -> -favouriteBy * gap.extremeFavoriteWinPenaltyPerRank
            favouriteBy >= gap.significantFavoriteGap -> -favouriteBy * gap.significantFavoriteWinPenaltyPerRank
            else -> -favouriteBy * gap.favoriteWinPenaltyPerRank
        }
        val rematchFactor = (1.0 - consecutiveRematches * settings.consecutiveRematchReductionStep).coerceAtLeast(0.0)
        val multiplier = ((1.0 + momentumBonus + rankGapTerm) * rematchFactor * settings.lowRankWinAssistMultiplier(winnerRank))
            .coerceAtLeast(settings.minimumCombinedWinMultiplier).coerceAtLeast(0.0)
        val rawGain = (settings.basePoints * multiplier).roundToInt()
        val reduction = settings.loserLossStreakWinnerGainReduction
        val cut = reduction.reductionFor(loserLossStreak).coerceAtMost((rawGain * reduction.capFraction).toInt())
        val gain = (rawGain - cut).coerceAtLeast(0)

        // The loser was the favourite when its rank index is higher than the winner's.
        val loserFavouriteBy = -favouriteBy
        val lossTerm = when {
            loserFavouriteBy < 0 -> loserFavouriteBy * gap.underdogLossReductionPerRank
            loserFavouriteBy >= gap.extremeFavoriteGap -> loserFavouriteBy * gap.extremeFavoriteLossPenaltyPerRank
            loserFavouriteBy >= gap.significantFavoriteGap -> loserFavouriteBy * gap.significantFavoriteLossPenaltyPerRank
            else -> loserFavouriteBy * gap.favoriteLossPenaltyPerRank
        }
        val loss = (settings.basePoints * (1.0 + lossTerm).coerceAtLeast(0.0) * settings.rankLossPressureMultiplier(loserRank))
            .roundToInt().coerceAtLeast(settings.minimumLossPoints)
        return Result(gain, loss)
    }
}
