// Stand-in for Cobblemon Battle Tower's NetworkHelper: sends a player's tower data to their client.
package battle.tower.platform;

import net.minecraft.class_3222;
import stubhost.HostLog;

public final class NetworkHelper {
    private NetworkHelper() {
    }

    public static void sendDataToClient(class_3222 player) {
        HostLog.print("[s2c " + player.method_7334().getName() + "] cobblemon_battle_tower:player_data");
    }
}
