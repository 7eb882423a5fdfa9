/*
 * Maps a value in the range 1–100 linearly onto other ranges, clamping the value first. For
 * example, 50 gives the fraction 49/99 ≈ 0.495, so bossDefeatsRequired is 2 + 0.495·8 ≈ 5.96,
 * which rounds to 6, and essenceScale(100) is 2.5.
 */
package com.galbevel.tokens.alpha

import kotlin.math.roundToInt

object AlphaProgressionScales {
    const val MIN_VALUE = 1
    const val MAX_VALUE = 100

    fun clampValue(value: Int): Int =
        value.coerceIn(MIN_VALUE, MAX_VALUE)

    fun randomValue(nextInt: (Int) -> Int): Int =
        1 + nextInt(100)

    fun bossDefeatsRequired(value: Int): Int =
        scaleInt(value, 2, 10)

    fun essenceScale(value: Int): Float =
        scaleDouble(value, 1.25, 2.50).toFloat()

    fun scaleInt(value: Int, min: Int, max: Int): Int =
        scaleDouble(value, min.toDouble(), max.toDouble()).roundToInt().coerceIn(min, max)

    private fun scaleDouble(value: Int, min: Double, max: Double): Double {
        val fraction = (clampValue(value) - MIN_VALUE).toDouble() / (MAX_VALUE - MIN_VALUE).toDouble()
        return min + fraction * (max - min)
    }
}
