// Stand-in for Cobblemon Battle Tower's BattleSettings: a player's tower options.
package battle.tower.data;

public class BattleSettings {
    private boolean allowLegendaries;

    public static BattleSettings createDefault() {
        return new BattleSettings();
    }

    public void setAllowLegendaries(boolean allowLegendaries) {
        this.allowLegendaries = allowLegendaries;
    }
}
