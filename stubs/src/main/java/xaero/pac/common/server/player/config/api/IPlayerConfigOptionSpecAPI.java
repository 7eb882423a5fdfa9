// Stand-in for Open Parties and Claims' IPlayerConfigOptionSpecAPI: a player config option with its default and
// the values it accepts.
package xaero.pac.common.server.player.config.api;

import java.util.function.Predicate;

public interface IPlayerConfigOptionSpecAPI<T extends Comparable<T>> {
    T getDefaultValue();

    boolean isValidValue(T value);

    static <T extends Comparable<T>> IPlayerConfigOptionSpecAPI<T> of(T defaultValue, Predicate<T> valid) {
        return new IPlayerConfigOptionSpecAPI<>() {
            @Override
            public T getDefaultValue() {
                return defaultValue;
            }

            @Override
            public boolean isValidValue(T value) {
                return valid.test(value);
            }
        };
    }
}
