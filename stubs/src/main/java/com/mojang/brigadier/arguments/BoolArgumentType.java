// Stand-in for Brigadier: a true/false argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType implements ArgumentType<Boolean> {
    public static BoolArgumentType bool() { return new BoolArgumentType(); }
    public static boolean getBool(CommandContext<?> context, String name) { return context.getArgument(name, Boolean.class); }

    @Override
    public Boolean parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads only an unquoted word, while Brigadier's readBoolean also accepts quoted text.
        String value = reader.readUnquotedString();
        if (value.equals("true") || value.equals("false")) return value.equals("true");
        throw new CommandSyntaxException(value.isEmpty() ? "Expected bool"
                : "Invalid bool, expected true or false but found '" + value + "'", reader.getString(), start);
    }
}
