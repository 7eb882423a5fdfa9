package com.meltato.guide.menu;

import java.util.Map;

import net.minecraft.class_1799;

/**
 * One page of the 27-slot guide grid: the items shown by slot, the slots that open another page
 * (by GuidePageKey name) and the slots that run a command.
 */
public record GuidePage(
        String title,
        Map<Integer, class_1799> items,
        Map<Integer, String> linksBySlot,
        Map<Integer, String> commandsBySlot
) {
}
