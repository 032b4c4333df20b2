/*
 * Wraps an iterator as an ordered spliterator of unknown size, so it can feed a stream.
 */
package app.platform.compat;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;

public final class SpliteratorHelper {
    public static <T> Spliterator<T> toSpliterator(Iterator<T> iterator) {
        // ORDERED keeps the iterator's order; an unknown size means the stream cannot presize or
        // split evenly.
        return Spliterators.spliteratorUnknownSize(iterator, Spliterator.ORDERED);
    }
}
