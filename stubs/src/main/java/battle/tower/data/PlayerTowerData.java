// Stand-in for Cobblemon Battle Tower's PlayerTowerData: one player's streaks and settings (saved as JSON).
package battle.tower.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerTowerData {
    private String playerName = "";
    private int currentStreak;
    private int bestStreak;
    private Map<String, Integer> bestStreakByMode = new LinkedHashMap<>();
    private Map<String, Boolean> usedLegendariesForStreak = new LinkedHashMap<>();
    private BattleSettings battleSettings;

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public BattleSettings getBattleSettings() {
        return battleSettings;
    }
}
