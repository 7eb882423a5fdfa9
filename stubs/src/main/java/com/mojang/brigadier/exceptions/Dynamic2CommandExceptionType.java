// Stand-in for brigadier's Dynamic2CommandExceptionType: an error whose message is made from two values.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.Message;

public class Dynamic2CommandExceptionType implements CommandExceptionType {
    public interface Function {
        Message apply(Object a, Object b);
    }

    private final Function function;

    public Dynamic2CommandExceptionType(Function function) {
        this.function = function;
    }

    /**
     * Only the reader form exists here; brigadier also has create(a, b).
     */
    public CommandSyntaxException createWithContext(StringReader reader, Object a, Object b) {
        return new CommandSyntaxException(this, function.apply(a, b), reader.getString(), reader.getCursor());
    }
}
