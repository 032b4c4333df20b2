/*
 * getInstance builds its one FirebaseMessaging reflectively from nine nulls and keeps it across
 * resets, which clear only the topics. Unlike the real SDK, topic names are stored unchecked,
 * exactly as given, and each task is already complete, with no server reply awaited.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Stand-in for the push service (Firebase Cloud Messaging, which needs Google Play services, absent
 * here), a Robolectric shadow of FirebaseMessaging registered with shadows= in
 * src/test/resources/robolectric.properties. getInstance() needs no FirebaseApp; topic requests
 * complete successfully and the topics are kept; nothing is ever delivered.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    private static FirebaseMessaging instance;
    private static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            try {
                // The constructor runs __constructor__ below, so the nulls are never used.
                Constructor<FirebaseMessaging> constructor = FirebaseMessaging.class.getDeclaredConstructor(
                        FirebaseApp.class, FirebaseInstanceIdInternal.class, Provider.class, Subscriber.class,
                        Metadata.class, GmsRpc.class, Executor.class, Executor.class, Executor.class);
                constructor.setAccessible(true);
                instance = constructor.newInstance(new Object[9]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    @Implementation
    protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, Provider<?> transportFactory,
            Subscriber subscriber, Metadata metadata, GmsRpc gmsRpc, Executor taskExecutor,
            Executor initExecutor, Executor fileIoExecutor) {
    }

    @Implementation
    protected Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    @Resetter
    public static void reset() {
        topics.clear();
    }

    /** The topics this device is subscribed to. */
    public static Set<String> getTopics() {
        return topics;
    }
}
