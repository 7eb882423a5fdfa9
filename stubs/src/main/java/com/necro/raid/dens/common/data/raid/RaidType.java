// Stand-in for Cobblemon Raid Dens' RaidType: the elemental type of a den's raids.
package com.necro.raid.dens.common.data.raid;

public enum RaidType {
    NORMAL, FIRE, WATER, GRASS, ELECTRIC, ICE, FIGHTING, POISON, GROUND, FLYING, PSYCHIC, BUG, ROCK, GHOST, DRAGON, DARK, STEEL, FAIRY
}
