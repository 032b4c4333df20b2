/*
 * Holds a single private static helper that returns zero.
 */
package com.galvolia.api;

public final class DefaultValues
{
    private static int get()
    {
        return 0;
    }
}
