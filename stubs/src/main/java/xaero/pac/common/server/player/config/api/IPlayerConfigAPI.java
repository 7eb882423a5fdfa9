// Stand-in for Open Parties and Claims' IPlayerConfigAPI: one player's config options, read and set.
package xaero.pac.common.server.player.config.api;

public interface IPlayerConfigAPI {
    <T extends Comparable<T>> T getEffective(IPlayerConfigOptionSpecAPI<T> option);

    <T extends Comparable<T>> SetResult tryToSet(IPlayerConfigOptionSpecAPI<T> option, T value);

    enum SetResult {
        INVALID, SUCCESS
    }
}
