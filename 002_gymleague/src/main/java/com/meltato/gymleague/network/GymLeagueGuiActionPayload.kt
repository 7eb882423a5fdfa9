package com.meltato.gymleague.network

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * One screen or wheel action sent to the server: the action name and its "|"-joined target.
 */
data class GymLeagueGuiActionPayload(
    val action: String,
    val target: String,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    companion object {
        val TYPE: class_8710.class_9154<GymLeagueGuiActionPayload> =
            class_8710.class_9154(class_2960.method_60655("meltato_gym_league", "gui_action"))

        // Written and read in the same order: action, then target.
        val CODEC: class_9139<class_9129, GymLeagueGuiActionPayload> = class_9139.method_56437(
            { buffer, payload -> buffer.method_10814(payload.action); buffer.method_10814(payload.target) },
            { buffer -> GymLeagueGuiActionPayload(buffer.method_19772(), buffer.method_19772()) },
        )
    }
}
