/*
 * Creates nine badge items and registers each one under the meltato_gym_league namespace the first
 * time the object is touched. Every property initializer calls the private register overload. That
 * overload passes the id and item to class_2378.method_10230 with class_7923.field_41178 and
 * returns the same item, so each public field holds the registered instance. All nine badges are
 * built the same way, from a new class_1793 with method_7889(1).
 */
package com.meltato.gymleague.item

import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object GymLeagueItems {
    /**
     * Kotlin runs these initializers top to bottom, so MORTICIAN_BADGE registers first as
     * meltato_gym_league:mortician_badge and FALLOUT_BADGE registers last.
     */
    val MORTICIAN_BADGE: class_1792 = register(
        "mortician_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val MORPH_BADGE: class_1792 = register(
        "morph_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val SHINY_MORPH_BADGE: class_1792 = register(
        "shiny_morph_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val APEX_BUG_BADGE: class_1792 = register(
        "apex_bug_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val LITTLEST_SNOWMAN_BADGE: class_1792 = register(
        "littlest_snowman_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val PIXIE_BADGE: class_1792 = register(
        "pixie_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val VOID_BADGE: class_1792 = register(
        "void_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val GATEWAY_BADGE: class_1792 = register(
        "gateway_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    val FALLOUT_BADGE: class_1792 = register(
        "fallout_badge",
        class_1792(class_1792.class_1793().method_7889(1))
    )

    /**
     * Calling this, or reading any badge field, runs all nine registrations once; later calls do
     * nothing.
     */
    fun register() {
        // Forces object initialization.
    }

    /**
     * Each id is "meltato_gym_league:<path>". Renaming a path changes the id that saved stacks
     * refer to.
     */
    private fun register(path: String, item: class_1792): class_1792 =
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("meltato_gym_league", path), item)
}
