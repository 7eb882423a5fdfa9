// Stand-in for brigadier's CommandDispatcher: the command tree; parses input against it, runs it and completes it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a top-level command; one registered under the same name before is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw (parse.getContext().getRange().isEmpty() ? BuiltInExceptions.UNKNOWN_COMMAND : BuiltInExceptions.UNKNOWN_ARGUMENT)
                    .createWithContext(reader);
        }
        Command<S> command = parse.getContext().getCommand();
        if (command == null) {
            throw BuiltInExceptions.UNKNOWN_COMMAND.createWithContext(reader);
        }
        return command.run(parse.getContext().build(reader.getString()));
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(source, command.getCursor()));
    }

    /**
     * Tries each usable relevant child at the reader and goes on below the ones that fit; keeps the branch
     * that read the whole input, or else the one with the fewest errors. No branch fitting leaves the
     * reader where it was, with each child's error.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(contextSoFar.getSource())) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw BuiltInExceptions.EXPECTED_ARGUMENT_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            if (best == null || isBetter(result, best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    private static boolean isBetter(ParseResults<?> candidate, ParseResults<?> best) {
        boolean candidateDone = !candidate.getReader().canRead();
        boolean bestDone = !best.getReader().canRead();
        if (candidateDone != bestDone) {
            return candidateDone;
        }
        return candidate.getExceptions().size() < best.getExceptions().size();
    }

    /**
     * Completions for the end of the parsed input: when the last parsed word reaches the end it is still
     * being typed, so its siblings are asked from its start; otherwise the children of the last parsed
     * node are asked from where the next word starts.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        CommandContextBuilder<S> context = parse.getContext();
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        ParsedCommandNode<S> last = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
        CommandNode<S> parent;
        int start;
        if (last != null && last.getRange().getEnd() >= input.length()) {
            parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).getNode() : root;
            start = last.getRange().getStart();
        } else {
            parent = last == null ? root : last.getNode();
            start = last == null ? context.getRange().getStart() : Math.min(input.length(), last.getRange().getEnd() + 1);
        }
        CommandContext<S> built = context.build(input);
        List<Suggestions> parts = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            try {
                parts.add(child.listSuggestions(built, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException | RuntimeException e) {
                // A provider that fails offers nothing, as a broken suggestion must not break typing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, parts));
    }
}
