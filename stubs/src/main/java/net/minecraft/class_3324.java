// Stand-in for Minecraft's class_3324 (PlayerManager): the connected players of the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public void add(class_3222 player) {
        players.add(player);
    }

    public void remove(class_3222 player) {
        players.remove(player);
    }

    /** getPlayerList. */
    public List<class_3222> method_14571() {
        return List.copyOf(players);
    }

    /** getPlayer(uuid). */
    public class_3222 method_14602(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }

    /** getPlayer(name), ignoring case. */
    public class_3222 method_14566(String name) {
        return players.stream().filter(player -> player.method_7334().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** broadcast: a message to every player (overlay: on the action bar). */
    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 player : method_14571()) {
            player.method_7353(message, overlay);
        }
    }
}
