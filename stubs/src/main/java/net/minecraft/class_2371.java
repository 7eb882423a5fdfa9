// Stand-in for Minecraft's class_2371 (DefaultedList): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
    private final java.util.List<E> list = new java.util.ArrayList<>();
    @Override public E get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }
}
