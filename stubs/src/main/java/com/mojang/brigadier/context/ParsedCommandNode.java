// Stand-in for brigadier's ParsedCommandNode: a node the input went through and the text it matched.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public record ParsedCommandNode<S>(CommandNode<S> getNode, StringRange getRange) {
}
