// Stand-in for Minecraft's class_2172 (CommandSource): the shared suggestion helper of command sources.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    /**
     * suggestMatching: the candidates whose text, or a part of it after '_', ':', '/' or '.', starts with what is
     * typed, ignoring case.
     */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            boolean matches = lower.startsWith(typed);
            for (int i = 0; !matches && i < lower.length(); i++) {
                matches = "_:/.".indexOf(lower.charAt(i)) >= 0 && lower.startsWith(typed, i + 1);
            }
            if (matches) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }
}
