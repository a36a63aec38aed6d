// Stand-in for the tensurateams mod: reads a legacy SNBT text file (size-capped) into a compound tag.
package com.chad.tensurateams.migration;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class LegacySnbt {
    private LegacySnbt() {}

    public static CompoundTag read(Path file, int maxBytes) throws IOException {
        if (Files.size(file) > maxBytes) throw new IOException("Legacy file exceeds " + maxBytes + " bytes: " + file.getFileName());
        return NbtIo.parseSnbt(Files.readString(file, StandardCharsets.UTF_8));
    }
}
