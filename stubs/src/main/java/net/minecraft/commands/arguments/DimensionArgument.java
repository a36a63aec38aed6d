// Stand-in for Minecraft: a command argument naming a dimension id (read back as a ResourceLocation).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.resources.ResourceLocation;

public final class DimensionArgument implements ArgumentType<ResourceLocation> {
    public static DimensionArgument dimension() { return new DimensionArgument(); }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String id = reader.readWhile(c -> c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || "_.-:/".indexOf(c) >= 0);
        ResourceLocation location = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        if (location == null) throw new CommandSyntaxException("Invalid ID", reader.getString(), start);
        return location;
    }
}
