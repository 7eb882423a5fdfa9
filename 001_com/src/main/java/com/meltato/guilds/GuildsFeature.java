/*
 * Holds one constant false flag in a class that cannot be instantiated.
 */
package com.meltato.guilds;

public final class GuildsFeature {
	public static final boolean ENABLED = false;

	private GuildsFeature() {
	}
}
