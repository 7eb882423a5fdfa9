/*
 * Moves a player's RCT gym series to free roam using reflection only, so this code loads without
 * RCT present. setFreeroam gets the player's data object from playerData, reads the current
 * series, writes and syncs the new one, and reads it back to confirm. Every outcome, including a
 * missing mod, comes back as a FreeroamResult rather than an exception.
 */
package com.meltato.rct

import java.lang.reflect.InvocationTargetException

import net.minecraft.class_3222

object RctFreeroamBridge {
    private const val RCT_MOD_CLASS = "com.gitlab.srcmc.rctmod.api.RCTMod"
    private const val RCT_PLAYER_DATA_CLASS = "com.gitlab.srcmc.rctmod.api.data.save.TrainerPlayerData"
    private const val FREEROAM_SERIES_ID = "freeroam"

    fun setFreeroam(player: class_3222): FreeroamResult {
        val playerData = try {
            playerData(player)
        } catch (error: ClassNotFoundException) {
            return unavailable(error)
        } catch (error: NoClassDefFoundError) {
            return unavailable(error)
        } catch (error: Throwable) {
            return failed("Could not read your RCT gym series.", error.unwrapped())
        }

        return try {
            val getCurrentSeries = playerData.javaClass.getMethod("getCurrentSeries")
            // A null or non-String result becomes an empty string, which never equals the series
            // id, so the code goes on to set it.
            val currentSeries = getCurrentSeries.invoke(playerData) as? String ?: ""
            if (currentSeries == FREEROAM_SERIES_ID) {
                return FreeroamResult.success("Your RCT gym series is already set to free roam.")
            }

            playerData.javaClass.getMethod("setCurrentSeries", String::class.java).invoke(playerData, FREEROAM_SERIES_ID)
            playerData.javaClass.getMethod("sync").invoke(playerData)

            // Reading the value back after the set and sync is the only check that RCT kept it. A
            // mismatch is reported as a failure with no error attached.
            val updatedSeries = getCurrentSeries.invoke(playerData) as? String ?: ""
            if (updatedSeries == FREEROAM_SERIES_ID) {
                FreeroamResult.success("Set your RCT gym series to free roam.")
            } else {
                failed("RCT did not accept free roam as your gym series.")
            }
        } catch (error: Throwable) {
            failed("Could not set your RCT gym series to free roam.", error.unwrapped())
        }
    }

    private fun playerData(player: class_3222): Any {
        val rctModClass = Class.forName(RCT_MOD_CLASS)
        val rctMod = rctModClass.getMethod("getInstance").invoke(null)
        val trainerManager = rctModClass.getMethod("getTrainerManager").invoke(rctMod)
        // The method is matched by name, a single parameter, the return type's name, and a
        // parameter type that accepts the player's class. This skips getData overloads that take
        // other argument types.
        val getData = trainerManager.javaClass.methods.firstOrNull { method ->
            method.name == "getData" &&
                method.parameterCount == 1 &&
                method.returnType.name == RCT_PLAYER_DATA_CLASS &&
                method.parameterTypes[0].isAssignableFrom(player.javaClass)
        } ?: throw IllegalStateException("Could not find RCT TrainerManager.getData(Player).")

        return getData.invoke(trainerManager, player)
    }

    private fun unavailable(error: Throwable): FreeroamResult {
        return failed("RCT is not loaded, so /freeroam cannot update your gym series.", error)
    }

    private fun failed(message: String, error: Throwable? = null): FreeroamResult {
        return FreeroamResult(success = false, message = message, error = error)
    }

    private fun Throwable.unwrapped(): Throwable {
        // Reflective calls wrap whatever the target threw in InvocationTargetException. This peels
        // off one layer so the result carries the real cause, and keeps the wrapper if it holds no
        // cause.
        return if (this is InvocationTargetException) targetException ?: this else this
    }

    data class FreeroamResult(
        val success: Boolean,
        val message: String,
        val error: Throwable? = null,
    ) {
        companion object {
            fun success(message: String): FreeroamResult {
                return FreeroamResult(success = true, message = message)
            }
        }
    }
}
