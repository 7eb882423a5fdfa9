// Stand-in for brigadier's Suggestions: the completions offered for one spot of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final StringRange range;
    private final List<Suggestion> list;

    public Suggestions(StringRange range, List<Suggestion> list) {
        this.range = range;
        this.list = list;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(StringRange.at(0), List.of()));
    }

    /** Every suggestion of the parts once, sorted by text; the range spans all of theirs. */
    public static Suggestions merge(String command, Collection<Suggestions> parts) {
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestions part : parts) {
            for (Suggestion suggestion : part.list) {
                byText.putIfAbsent(suggestion.getText(), suggestion);
                start = Math.min(start, suggestion.getRange().getStart());
                end = Math.max(end, suggestion.getRange().getEnd());
            }
        }
        // With no suggestion this gives an empty list whose range sits at the command's end, while
        // brigadier's empty Suggestions has its range at 0.
        if (byText.isEmpty()) {
            return new Suggestions(StringRange.at(command.length()), List.of());
        }
        // Duplicates are told apart here by text alone, and the first one seen is kept with its
        // own range; brigadier compares whole suggestions and widens each one to the merged range.
        List<Suggestion> sorted = new ArrayList<>(byText.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(StringRange.between(start, end), sorted);
    }
}
