// Stand-in for Minecraft's class_5481 (OrderedText): one wrapped line of text, as the text renderer hands it out.
package net.minecraft;

public interface class_5481 {
    /** The plain text of the line (stand-in accessor for the recording renderer). */
    String text();

    static class_5481 of(String text) {
        return () -> text;
    }
}
