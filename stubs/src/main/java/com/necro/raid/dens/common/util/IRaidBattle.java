// Stand-in for Cobblemon Raid Dens' IRaidBattle: the mark a battle carries when it is a raid battle.
package com.necro.raid.dens.common.util;

public interface IRaidBattle {
    boolean crd_isRaidBattle();
}
