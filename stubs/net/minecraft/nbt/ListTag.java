// Stand-in for Minecraft's ListTag (plain host stand-in written from the mod's callers).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type; equality is by content. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    /** The type id of the elements, or 0 (TAG_END) when empty. */
    public byte getElementType() { return list.isEmpty() ? TAG_END : list.getFirst().getId(); }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The number at i, 0 when missing or not a number. */
    public double getDouble(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }

    public float getFloat(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.getAsFloat() : 0; }

    @Override
    public Tag get(int i) { return list.get(i); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void add(int i, Tag tag) { list.add(i, check(tag)); }

    @Override
    public Tag set(int i, Tag tag) { return list.set(i, check(tag)); }

    @Override
    public Tag remove(int i) { return list.remove(i); }

    private Tag check(Tag tag) {
        if (!list.isEmpty() && tag.getId() != getElementType())
            throw new UnsupportedOperationException("Tag of type " + tag.getId() + " in a list of " + getElementType());
        return tag;
    }

    @Override
    public byte getId() { return TAG_LIST; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.copy());
        return copy;
    }
}
