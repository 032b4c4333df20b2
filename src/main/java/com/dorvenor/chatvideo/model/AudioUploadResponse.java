/*
 * Gson fills path from the upload answer; nothing on the client sets it.
 */
package com.dorvenor.chatvideo.model;

/**
 * Answer to a voice-message upload: the URL of the stored audio.
 */
public class AudioUploadResponse {
    private String path;

    public AudioUploadResponse() {
    }

    public String getPath() {
        return path;
    }
}
