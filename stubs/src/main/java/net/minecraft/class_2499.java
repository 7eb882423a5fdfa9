// Stand-in for Minecraft's class_2499 (NbtList): a list of NBT elements of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        elements.forEach(element -> copy.elements.add(element.method_10707()));
        return copy;
    }

    int elementType() {
        return elements.isEmpty() ? 0 : elements.getFirst().method_10711();
    }

    /** getCompound(index): a new empty compound when the entry is not one. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!elements.isEmpty() && element.method_10711() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + elementType());
        }
        elements.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    /**
     * The size is written first and each element carries its own type byte here, while Minecraft
     * writes one element-type byte for the whole list before the size, so the bytes differ from
     * its files.
     */
    void write(DataOutput out) throws IOException {
        out.writeInt(elements.size());
        for (class_2520 element : elements) {
            out.writeByte(element.method_10711());
            class_2487.writeValue(out, element);
        }
    }

    static class_2499 read(DataInput in) throws IOException {
        class_2499 list = new class_2499();
        for (int i = in.readInt(); i > 0; i--) {
            list.elements.add((class_2520) class_2487.readValue(in, in.readByte()));
        }
        return list;
    }
}
