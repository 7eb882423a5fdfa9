// Stand-in for brigadier's Message: a text an error or a suggestion tooltip shows.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
