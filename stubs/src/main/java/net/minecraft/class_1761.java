// Stand-in for Minecraft's class_1761 (ItemGroup): a creative tab with its name, icon and entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.displayName = displayName;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    @Override
    public String toString() {
        return "ItemGroup[" + displayName.getString() + ", icon " + icon.get() + "]";
    }

    /** The tab's stacks in the order its entry collector adds them. */
    public List<class_1799> displayStacks() {
        List<class_1799> stacks = new ArrayList<>();
        entryCollector.accept(new class_8128(), new class_7704() {
            @Override
            public void method_45421(class_1935 item) {
                stacks.add(new class_1799(item));
            }

            @Override
            public void method_45420(class_1799 stack) {
                // Adds the stack as given, whereas the game's entries reject a count other than 1
                // and a stack the tab already has.
                stacks.add(stack);
            }
        });
        return stacks;
    }

    /** ItemGroup.Builder. */
    public static class class_7913 {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entryCollector = (context, entries) -> {
        };

        /** displayName. */
        public class_7913 method_47321(class_2561 name) {
            this.displayName = name;
            return this;
        }

        /** icon. */
        public class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.icon = iconSupplier;
            return this;
        }

        /** entries. */
        public class_7913 method_47317(class_7914 collector) {
            this.entryCollector = collector;
            return this;
        }

        /** build. */
        public class_1761 method_47324() {
            return new class_1761(displayName, icon, entryCollector);
        }
    }

    /** ItemGroup.EntryCollector. */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    /** ItemGroup.Entries. */
    public interface class_7704 {
        /** add(item). */
        void method_45421(class_1935 item);

        /** add(stack). */
        void method_45420(class_1799 stack);
    }

    /** ItemGroup.DisplayContext. */
    public static final class class_8128 {
        /**
         * Empty here, while the game's context carries the enabled features, an operator flag and
         * a registry lookup.
         */
        class_8128() {
        }
    }
}
