// Stand-in for Brigadier: an integer argument within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public record IntegerArgumentType(int min, int max) implements ArgumentType<Integer> {
    /**
     * Only the two-bound factory exists here, while Brigadier also offers integer() and
     * integer(min).
     */
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }
    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readWhile(c -> c >= '0' && c <= '9' || c == '-' || c == '.');
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(text.isEmpty() ? "Expected integer" : "Invalid integer '" + text + "'", reader.getString(), start);
        }
        if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value, reader.getString(), start);
        if (value > max) throw new CommandSyntaxException("Integer must not be more than " + max + ", found " + value, reader.getString(), start);
        return value;
    }
}
