/*
 * Runs one translation request per instance. The constructor starts a thread that posts {from, to,
 * text} as JSON, reads the "text" field of the reply, and stores either the result or an error
 * message. The listener and the outcome meet under the instance lock, so whichever of
 * setTranslateListener and the request finishes second calls deliver. Each listener set therefore
 * hears the outcome once. Callbacks run on the request thread or on the caller's thread, not on
 * any thread this class picks.
 */
package com.dorvenor.chatvideo.utils;

import com.dorvenor.chatvideo.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Translates a text through the backend's translation endpoint. The request starts in the
 * constructor on a background thread; the listener, set afterwards, hears the result on that
 * thread (or at once if the answer came first).
 */
public class TranslateAPI {

    public interface TranslateListener {
        void onSuccess(String translatedText);

        void onFailure(String message);
    }

    private TranslateListener listener;
    private boolean done;
    private String translated;
    private String error;

    public TranslateAPI(String langFrom, String langTo, String text) {
        new Thread(() -> request(langFrom, langTo, text)).start();
    }

    public void setTranslateListener(TranslateListener listener) {
        synchronized (this) {
            this.listener = listener;
            if (!done) {
                return;
            }
        }
        // deliver runs outside the lock once done is true; the result and error fields are no
        // longer written after that point.
        deliver(listener);
    }

    private void request(String langFrom, String langTo, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("from", langFrom);
        body.addProperty("to", langTo);
        body.addProperty("text", text);
        Request request = new Request.Builder()
                .url(BuildConfig.BACKEND_URL + "api/translate")
                .post(RequestBody.create(new Gson().toJson(body), MediaType.parse("application/json; charset=utf-8")))
                .build();
        String result = null;
        String failure = null;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // A 2xx reply without a "text" field makes get return null, and getAsString then
                // throws. A body that is not JSON makes Gson throw. Both land in the
                // RuntimeException catch as failures.
                result = new Gson().fromJson(response.body().string(), JsonObject.class).get("text").getAsString();
            } else {
                // A non-2xx status, or a 2xx reply with no body, becomes for example "HTTP 500".
                failure = "HTTP " + response.code();
            }
        } catch (IOException | RuntimeException e) {
            // String.valueOf keeps error non-null even when the exception has no message, because
            // deliver treats a null error as success.
            failure = String.valueOf(e.getMessage());
        }
        // The outcome and done are written together under the lock, and the listener is read in
        // the same block. This pairs with setTranslateListener, so exactly one side sees both the
        // listener and done.
        TranslateListener current;
        synchronized (this) {
            translated = result;
            error = failure;
            done = true;
            current = listener;
        }
        if (current != null) {
            deliver(current);
        }
    }

    private void deliver(TranslateListener listener) {
        if (error == null) {
            listener.onSuccess(translated);
        } else {
            listener.onFailure(error);
        }
    }
}
