// Stand-in for Open Parties and Claims' PlayerConfigOptions: the player config options the program sets.
package xaero.pac.common.server.player.config.api;

public final class PlayerConfigOptions {
    /** Extra claimable chunks on top of the server's limit (never negative). */
    public static final IPlayerConfigOptionSpecAPI<Integer> BONUS_CHUNK_CLAIMS = IPlayerConfigOptionSpecAPI.of(0, value -> value >= 0);

    private PlayerConfigOptions() {
    }
}
