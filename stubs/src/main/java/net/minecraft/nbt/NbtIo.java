// Stand-in for Minecraft: NBT files and SNBT text, handed to the served adventure-nbt library.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.kyori.adventure.nbt.TagStringIO;

public final class NbtIo {
    private NbtIo() {}

    /** A tag that is neither a compound nor a list; it keeps the library's immutable value. */
    record Value(BinaryTag value) implements Tag {
        public byte getId() { return value.type().id(); }
    }

    /** Parses SNBT text ({@code {key: value, ...}}) into a compound. */
    public static CompoundTag parseSnbt(String text) throws IOException { return (CompoundTag) of(TagStringIO.get().asCompound(text)); }

    /** Reads a gzip-compressed binary NBT file. */
    public static CompoundTag readCompressed(Path path) throws IOException {
        return (CompoundTag) of(BinaryTagIO.unlimitedReader().read(path, BinaryTagIO.Compression.GZIP));
    }

    /** Writes a gzip-compressed binary NBT file (through a temporary file beside it). */
    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        Path dir = path.toAbsolutePath().getParent();
        Files.createDirectories(dir);
        Path temp = Files.createTempFile(dir, path.getFileName().toString(), ".tmp");
        BinaryTagIO.writer().write((CompoundBinaryTag) adventure(tag), temp, BinaryTagIO.Compression.GZIP);
        Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
    }

    static Tag of(BinaryTag tag) {
        if (tag instanceof CompoundBinaryTag compound) {
            CompoundTag out = new CompoundTag();
            for (Map.Entry<String, ? extends BinaryTag> e : compound) out.tags.put(e.getKey(), of(e.getValue()));
            return out;
        }
        if (tag instanceof ListBinaryTag list) {
            ListTag out = new ListTag();
            out.type = list.elementType().id();
            for (BinaryTag element : list) out.list.add(of(element));
            return out;
        }
        return new Value(tag);
    }

    /** Only what saved data writes: compounds and plain values (lists are only ever read). */
    static BinaryTag adventure(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            CompoundBinaryTag.Builder out = CompoundBinaryTag.builder();
            compound.tags.forEach((key, value) -> out.put(key, adventure(value)));
            return out.build();
        }
        return ((Value) tag).value();
    }
}
