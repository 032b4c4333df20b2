package androidx.constraintlayout.motion.widget;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * R8 outline: a fresh weakly keyed set, as Profile.addListener writes inline.
 */
public final class d {
    public static <T> Set<T> c() {
        return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }
}
