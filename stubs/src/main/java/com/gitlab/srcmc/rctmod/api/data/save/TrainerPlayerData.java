// Stand-in for RCT's TrainerPlayerData: a player's current trainer series, synced to their client.
package com.gitlab.srcmc.rctmod.api.data.save;

import stubhost.HostLog;

public final class TrainerPlayerData {
    private final String playerName;
    private String currentSeries = "";

    public TrainerPlayerData(String playerName) {
        this.playerName = playerName;
    }

    public String getCurrentSeries() {
        return currentSeries;
    }

    public void setCurrentSeries(String currentSeries) {
        this.currentSeries = currentSeries;
    }

    public void sync() {
        HostLog.print("[s2c " + playerName + "] rctmod:player_state");
    }
}
