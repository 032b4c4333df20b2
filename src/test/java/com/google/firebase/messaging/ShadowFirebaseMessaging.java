package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Provider;
import com.google.firebase.events.Subscriber;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Tests only: FirebaseMessaging where no Google Play services answer (as on this host). Topic
 * requests fail at once with SERVICE_NOT_AVAILABLE instead of being retried forever.
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    private static FirebaseMessaging instance;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = Shadow.newInstance(FirebaseMessaging.class,
                    new Class<?>[]{FirebaseApp.class, FirebaseInstanceIdInternal.class, Provider.class, Subscriber.class,
                            Metadata.class, GmsRpc.class, Executor.class, Executor.class, Executor.class},
                    new Object[9]);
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
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    @Implementation
    protected Task<Void> unsubscribeFromTopic(String topic) {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
