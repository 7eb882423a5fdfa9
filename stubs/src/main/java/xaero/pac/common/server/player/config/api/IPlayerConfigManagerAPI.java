// Stand-in for Open Parties and Claims' IPlayerConfigManagerAPI: the players' configs by player UUID.
package xaero.pac.common.server.player.config.api;

import java.util.UUID;

public interface IPlayerConfigManagerAPI {
    IPlayerConfigAPI getLoadedConfig(UUID id);
}
