package com.galvolia.api;

import android.content.Intent;

import java.util.HashMap;

/**
 * Passes objects through intents by reference. The object stays in this instance's map and only a
 * random long key travels as an intent extra, so lookup works only through the same instance.
 */
public final class IntentObjectParcel {

    public IntentObjectParcel() {
        objectsById = new HashMap<>();
        // The extra name carries a random suffix between 2^24 and 2^40-1. Each instance reads only
        // the extra stored under its own name.
        intentExtraKey = "galvolia-intent-parcel-" + Long.toString(FileUtils.randomLong(1<<24, (1L<<40) - 1));
    }

    private HashMap<Long, Object> objectsById;
    String intentExtraKey;

    /*
     * Adds an item to an intent.  Returns -1 if the intent or object is null.
     *
     * @param intent The intent to add the object to
     * @param object The object to store in the intent
     * @return The key that is used for lookup in the map.
     */
    public final long putInIntent(Intent intent, Object object) {
        if (intent == null || object == null) {
            return -1;
        }
        long key = storeObject(object);
        intent.putExtra(intentExtraKey, key);
        return key;
    }

    /*
     * Stores an object in the map with a random key. Returns the key used.
     *
     * @param object The object to store in the map.
     * @return The key that is used for lookup in the map.
     */
    public final synchronized long storeObject(Object object) {
        long key;
        do {
            // Keys are drawn from 10000 to 2^44-1, so they are always positive, which
            // extractFromIntent relies on when it treats an id of 0 or less as absent. The loop
            // redraws until it finds a key not in use.
            key = FileUtils.randomLong(10000, (1L<<44) - 1);
        } while (lookupObject(key) != null);
        put(key, object);
        return key;
    }

    /**
     * Convenience method that looks up an object based on its key. Returns null if
     * object is not present.
     */
    private Object lookupObject(long key) {
        return objectsById.get(key);
    }

    /**
     * Convenience method that extracts an object from an intent based on the
     * object identifier meta-data that the intent contains. Returns null if
     * intent is null or carries no valid id. If the object by that id is not present in the map
     * returns null. Otherwise if the value is not of the same type, it returns
     * null. If shouldRemove is set to true, the item is removed from the
     * internal map. Holds the same lock as storeObject.
     */
    public final synchronized Object extractFromIntent(Intent intent, Class c, boolean shouldRemove) {
        if (intent == null) {
            return null;
        }
        long id = intent.getLongExtra(intentExtraKey, 0 /* defaultvalue */);
        if (id <= 0) {
            return null;
        }
        Object stored = lookupObject(id);
        // Removal happens before the type check, so an entry of the wrong type is still dropped
        // when shouldRemove is set.
        if (stored != null && shouldRemove) {
            remove(id);
        }
        // A null class skips the type check and returns whatever is stored.
        if (stored == null || c == null) {
            return stored;
        }
        return c.isInstance(stored) ? stored : null;
    }



    /*
     * User is responsible for making sure that map operations go through convenience methods
     * instead of directly operating on the map.
     */
    private void put(long key, Object object) {
        objectsById.put(key, object);
    }

    private Object remove(long key) {
        return objectsById.remove(key);
    }
}
