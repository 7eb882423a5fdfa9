// Stand-in for brigadier's StringRange: a start and end position in the command text.
package com.mojang.brigadier.context;

public record StringRange(int getStart, int getEnd) {
    public static StringRange between(int start, int end) {
        return new StringRange(start, end);
    }

    public static StringRange at(int position) {
        return new StringRange(position, position);
    }

    public boolean isEmpty() {
        return getStart == getEnd;
    }
}
