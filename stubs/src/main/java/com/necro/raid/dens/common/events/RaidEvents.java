// Stand-in for Cobblemon Raid Dens' RaidEvents: the raid-end event and its listeners.
package com.necro.raid.dens.common.events;

import com.necro.raid.dens.common.data.raid.RaidTier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.class_3222;

public final class RaidEvents {
    public static final Observable<RaidEndEvent> RAID_END = new Observable<>();

    private RaidEvents() {
    }

    /** Host hook: a raid of this tier and boss species ended; one event per taking-part player. */
    public static void endRaid(List<class_3222> players, RaidTier tier, String species, boolean win) {
        RaidBoss boss = new RaidBoss(tier, species);
        for (class_3222 player : players) {
            RAID_END.emit(new RaidEndEvent(player, boss, win));
        }
    }

    public static final class Observable<T> {
        private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();

        public void subscribe(Consumer<T> listener) {
            listeners.add(listener);
        }

        public void emit(T event) {
            for (Consumer<T> listener : listeners) {
                listener.accept(event);
            }
        }
    }

    public static final class RaidBoss {
        private final RaidTier tier;
        private final String species;

        public RaidBoss(RaidTier tier, String species) {
            this.tier = tier;
            this.species = species;
        }

        public RaidTier getTier() {
            return tier;
        }

        public String getSpecies() {
            return species;
        }
    }

    public static final class RaidEndEvent {
        private final class_3222 player;
        private final RaidBoss raidBoss;
        private final boolean win;

        public RaidEndEvent(class_3222 player, RaidBoss raidBoss, boolean win) {
            this.player = player;
            this.raidBoss = raidBoss;
            this.win = win;
        }

        public class_3222 player() {
            return player;
        }

        public RaidBoss raidBoss() {
            return raidBoss;
        }

        public boolean isWin() {
            return win;
        }
    }
}
