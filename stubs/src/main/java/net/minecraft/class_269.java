// Stand-in for Minecraft's class_269 (Scoreboard): objectives, display slots and the scores of holders, with the
// number format a score shows in (its number, blank, or a fixed text).
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<String, class_266> displaySlots = new HashMap<>();
    /** holder -> objective name -> score. */
    private final Map<String, Map<String, Score>> scores = new LinkedHashMap<>();

    /** A holder's score under an objective; format is null (the number), "" (blank) or a fixed text. */
    public static final class Score {
        public int value;
        public class_2561 format;
    }

    /** getNullableObjective. */
    public class_266 method_1170(String name) {
        return objectives.get(name);
    }

    public void addObjective(class_266 objective) {
        objectives.put(objective.method_1113(), objective);
    }

    public void setDisplaySlot(String slot, class_266 objective) {
        if (objective == null) {
            displaySlots.remove(slot);
        } else {
            displaySlots.put(slot, objective);
        }
    }

    /** The holder's score, created at 0 when missing. */
    public Score getOrCreateScore(String holder, class_266 objective) {
        return scores.computeIfAbsent(holder, ignored -> new LinkedHashMap<>())
                .computeIfAbsent(objective.method_1113(), ignored -> new Score());
    }

    /** The holder's score, or null. */
    private Score getScore(String holder, class_266 objective) {
        Map<String, Score> byObjective = scores.get(holder);
        return byObjective == null ? null : byObjective.get(objective.method_1113());
    }

    /** Removes one score of the holder, or all of them when objective is null. */
    public void resetScore(String holder, class_266 objective) {
        Map<String, Score> byObjective = scores.get(holder);
        if (byObjective != null) {
            if (objective == null) {
                byObjective.clear();
            } else {
                byObjective.remove(objective.method_1113());
            }
        }
    }

    /** What a slot (e.g. below_name) shows for a holder, or null when it shows nothing. */
    public String shownIn(String slot, String holder) {
        class_266 objective = displaySlots.get(slot);
        Score score = objective == null ? null : getScore(holder, objective);
        if (score == null) {
            return null;
        }
        return score.format == null ? Integer.toString(score.value) : score.format.getString();
    }
}
