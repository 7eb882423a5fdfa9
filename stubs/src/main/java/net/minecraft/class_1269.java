// Stand-in for Minecraft's class_1269 (ActionResult): the outcome of an interaction.
package net.minecraft;

public enum class_1269 {
    /** SUCCESS. */
    field_5812,
    /** CONSUME. */
    field_21466,
    /** PASS. */
    field_5811,
    /** FAIL. */
    field_5814
}
