// Stand-in for Minecraft: a list NBT tag (elements of one type).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Tag> list = new ArrayList<>();
    byte type;

    public byte getId() { return 9; }
    /** The element type id; 0 for a list read without elements. */
    public int getElementType() { return type; }
    public int size() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
