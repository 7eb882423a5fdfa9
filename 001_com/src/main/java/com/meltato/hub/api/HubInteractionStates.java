package com.meltato.hub.api;

import java.util.Locale;
import java.util.Set;

/**
 * The states a hub player interaction can be in, shared by the server and the client.
 */
public final class HubInteractionStates {
    public static final String HIDDEN = "hidden";
    private static final Set<String> KNOWN = Set.of(HIDDEN, "challenge_available", "accept_available");

    private HubInteractionStates() {
    }

    /**
     * Trimmed and lower-cased: " Accept_Available " gives "accept_available". Null, blank and
     * unknown states give "hidden".
     */
    public static String normalize(String state) {
        String normalized = state == null ? "" : state.trim().toLowerCase(Locale.ROOT);
        return KNOWN.contains(normalized) ? normalized : HIDDEN;
    }
}
