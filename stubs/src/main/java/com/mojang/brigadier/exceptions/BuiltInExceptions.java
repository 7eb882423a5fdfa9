// Stand-in for brigadier's built-in exceptions, worded as Minecraft's English language file words them.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * These are public static fields here; in brigadier they are reached through instance methods of
 * CommandSyntaxException.BUILT_IN_EXCEPTIONS.
 */
public final class BuiltInExceptions {
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND = simple("Unknown or incomplete command, see below for error");
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");
    public static final SimpleCommandExceptionType EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType INVALID_INT = dynamic("Invalid integer '%s'");
    /**
     * This stub expects the bound first and the found value second, while brigadier's
     * integerTooLow takes the found value first.
     */
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = dynamic2("Integer must not be less than %s, found %s");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = dynamic2("Integer must not be more than %s, found %s");
    public static final SimpleCommandExceptionType EXPECTED_LONG = simple("Expected long");
    public static final DynamicCommandExceptionType INVALID_LONG = dynamic("Invalid long '%s'");
    public static final Dynamic2CommandExceptionType LONG_TOO_LOW = dynamic2("Long must not be less than %s, found %s");
    public static final Dynamic2CommandExceptionType LONG_TOO_HIGH = dynamic2("Long must not be more than %s, found %s");
    public static final SimpleCommandExceptionType EXPECTED_START_OF_QUOTE = simple("Expected quote to start a string");
    public static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE = simple("Unclosed quoted string");
    public static final DynamicCommandExceptionType INVALID_ESCAPE = dynamic("Invalid escape sequence '\\%s' in quoted string");

    private BuiltInExceptions() {
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(a -> new LiteralMessage(String.format(format, a)));
    }

    private static Dynamic2CommandExceptionType dynamic2(String format) {
        return new Dynamic2CommandExceptionType((a, b) -> new LiteralMessage(String.format(format, a, b)));
    }
}
