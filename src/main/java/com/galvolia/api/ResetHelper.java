/*
 * Extends LogHelper with one private method that does nothing.
 */
package com.galvolia.api;

public final class ResetHelper extends LogHelper {
    private static void getTimestamp() {
    }
}
