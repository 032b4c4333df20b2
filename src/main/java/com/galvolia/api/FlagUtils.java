/*
 * Both methods are the same any-bit test: value 5 with flag 6 gives true through the shared bit 4,
 * even though flag bit 2 is unset.
 */
package com.galvolia.api;

/**
 * Bit tests on flag words.
 */
public final class FlagUtils {
    public static boolean isSet(long value, long flag) {
        return (value & flag) != 0;
    }

    public static boolean hasFlag(long value, long flag) {
        return (value & flag) != 0;
    }
}
