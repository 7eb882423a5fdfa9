// Stand-in for Minecraft's class_1713 (SlotActionType): the kinds of menu clicks.
package net.minecraft;

public enum class_1713 {
    /** PICKUP: left (button 0) or right (1) click. */
    field_7790,
    /** QUICK_MOVE: shift-click. */
    field_7794,
    /** SWAP: number key (button = hotbar slot, 40 = off hand). */
    field_7791,
    /** CLONE. */
    field_7796,
    /** THROW: button 0 drops one, 1 the whole stack. */
    field_7795,
    /** QUICK_CRAFT. */
    field_7789,
    /** PICKUP_ALL. */
    field_7793
}
