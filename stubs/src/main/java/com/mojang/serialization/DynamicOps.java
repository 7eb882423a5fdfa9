// Stand-in for DataFixerUpper's DynamicOps: turns values into a serialized form T and back (only strings here).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createString(String value);

    DataResult<String> getStringValue(T input);
}
