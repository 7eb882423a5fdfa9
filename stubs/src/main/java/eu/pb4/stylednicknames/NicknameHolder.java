// Stand-in for Styled Nicknames' NicknameHolder: a player's nickname (in placeholder markup), kept per player.
package eu.pb4.stylednicknames;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

public interface NicknameHolder {
    static NicknameHolder of(class_3222 player) {
        return new Holder(player.method_5667());
    }

    /** Sets the nickname; null clears it. */
    void styledNicknames$set(String nickname, boolean requirePermission);

    /** Host hook: the nickname set for the player, or null. */
    String styledNicknames$get();

    final class Holder implements NicknameHolder {
        private static final Map<UUID, String> NICKNAMES = new ConcurrentHashMap<>();
        private final UUID playerId;

        private Holder(UUID playerId) {
            this.playerId = playerId;
        }

        @Override
        public void styledNicknames$set(String nickname, boolean requirePermission) {
            if (nickname == null || nickname.isEmpty()) {
                NICKNAMES.remove(playerId);
            } else {
                NICKNAMES.put(playerId, nickname);
            }
        }

        @Override
        public String styledNicknames$get() {
            return NICKNAMES.get(playerId);
        }
    }
}
