// Stand-in for Minecraft's class_8710 (CustomPayload): a mod packet, known by its payload id.
package net.minecraft;

public interface class_8710 {
    /** getId. */
    class_9154<? extends class_8710> method_56479();

    /** CustomPayload.Id: the payload's identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override
        public String toString() {
            return comp_2242.toString();
        }
    }
}
