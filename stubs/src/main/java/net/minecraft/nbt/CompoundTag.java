// Stand-in for Minecraft: a compound NBT tag (named child tags).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.ByteArrayBinaryTag;
import net.kyori.adventure.nbt.IntBinaryTag;
import net.kyori.adventure.nbt.NumberBinaryTag;
import net.kyori.adventure.nbt.StringBinaryTag;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so getAllKeys iterates in the order keys were put;
     * Minecraft's CompoundTag keeps them in a hash map with no such order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public byte getId() { return 10; }
    public Set<String> getAllKeys() { return tags.keySet(); }
    public Tag get(String key) { return tags.get(key); }
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }
    public boolean contains(String key) { return tags.containsKey(key); }

    /** True if the key holds a tag of the type id; 99 accepts any number (ids 1..6). */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        int id = tag.getId();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    private BinaryTag value(String key, int type) { return contains(key, type) ? ((NbtIo.Value) tags.get(key)).value() : null; }
    private NumberBinaryTag number(String key) { return (NumberBinaryTag) value(key, 99); }

    public int getInt(String key) { NumberBinaryTag n = number(key); return n == null ? 0 : n.intValue(); }
    public long getLong(String key) { NumberBinaryTag n = number(key); return n == null ? 0 : n.longValue(); }
    public boolean getBoolean(String key) { NumberBinaryTag n = number(key); return n != null && n.byteValue() != 0; }
    public String getString(String key) { BinaryTag v = value(key, 8); return v == null ? "" : ((StringBinaryTag) v).value(); }
    public byte[] getByteArray(String key) { BinaryTag v = value(key, 7); return v == null ? new byte[0] : ((ByteArrayBinaryTag) v).value(); }
    public CompoundTag getCompound(String key) { return contains(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag(); }

    public void putInt(String key, int value) { put(key, new NbtIo.Value(IntBinaryTag.intBinaryTag(value))); }
    public void putByteArray(String key, byte[] value) { put(key, new NbtIo.Value(ByteArrayBinaryTag.byteArrayBinaryTag(value))); }
}
