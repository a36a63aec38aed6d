// Stand-in for Brigadier: holds the command tree, merges registrations and parses and runs typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);
    private CommandSyntaxException error; // the failure that got furthest in the current parse

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {}

    /**
     * Returns nothing, while Brigadier's register returns the built literal node.
     */
    public void register(LiteralArgumentBuilder<S> command) { root.addChild(command.build()); }

    /** Parses the line against the tree (literals before arguments, backtracking) and runs the matched command. */
    public synchronized int execute(String input, S source) throws CommandSyntaxException {
        error = null;
        Match<S> match = parse(root, new StringReader(input), source, new HashMap<>());
        if (match == null) throw error;
        return match.command().run(new CommandContext<>(source, match.arguments()));
    }

    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String input = reader.getString();
        for (CommandNode<S> child : node.getChildren().stream().sorted(Comparator.comparing(c -> c.getType() != null)).toList()) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> branch = new HashMap<>(arguments);
            try {
                if (child.getType() == null) {
                    int end = start + child.getName().length();
                    if (!input.startsWith(child.getName(), start) || end < input.length() && input.charAt(end) != ' ')
                        throw new CommandSyntaxException(UNKNOWN, input, start);
                    reader.setCursor(end);
                } else {
                    branch.put(child.getName(), child.getType().parse(reader));
                    if (reader.canRead() && reader.peek() != ' ')
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                }
                if (!reader.canRead() && child.getCommand() != null) return new Match<>(child.getCommand(), branch);
                if (reader.canRead()) reader.skip();
                if (!reader.canRead()) throw new CommandSyntaxException(UNKNOWN, input, reader.getCursor());
                Match<S> found = parse(child, reader, source, branch);
                if (found != null) return found;
            } catch (CommandSyntaxException e) {
                fail(e);
            }
        }
        fail(new CommandSyntaxException(UNKNOWN, input, start));
        return null;
    }

    private void fail(CommandSyntaxException e) {
        if (error == null || e.getCursor() > error.getCursor()) error = e;
    }
}
