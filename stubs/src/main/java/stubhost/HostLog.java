// Not a stand-in: the one line sink through which the stand-ins report what the example host prints.
package stubhost;

/**
 * Line formats:
 *   [chat <player>] <text>            a message to a player (class_3222.method_43496 and command feedback)
 *   [actionbar <player>] <text>       an action-bar message
 *   [console] <text>                  a message to the server console source
 *   [s2c <player>] <payload id>       a payload sent to a player's client; [c2s <player>] <payload id> the other way
 *   [screen <player>] <class> "<title>"   a screen opened on a player's client ([screen <player>] closed)
 *   [menu <player>] <menu type> "<title>" a server menu opened for a player
 *   [drop <player>] <count> <item id>   a stack the player dropped (or that did not fit the inventory)
 *   [draw] "<text>" @<x>,<y>         a text the open screen drew (printed on request)
 *   [lp] <text>                       a LuckPerms change
 */
public final class HostLog {
    private HostLog() {}

    public static void print(String line) {
        System.out.println(line);
    }
}
