/*
 * Carries one chat message between Gson JSON and the chat screens. It holds the sender's identity
 * and colour, and content as text, image URL or audio URL as chosen by contentType. It also holds
 * the private flag and receiver, and a creation time. The transient fields hold per-device
 * translation state that Gson neither writes nor reads.
 */
package com.dorvenor.chatvideo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A chat message, public or private (Gson, field names are the JSON keys).
 */
public class Message {

    /**
     * OUTGOING is the only value defined here.
     */
    public enum MessageType {
        OUTGOING
    }

    public enum ContentType {
        TEXT,
        IMAGE,
        AUDIO
    }

    // Nickname of the sender.
    private String sender;
    private String senderId;
    private String senderPhoto;
    private String content;
    private MessageType type;
    private String colorMessage;
    /**
     * Gson keeps this default when the JSON has no contentType, so a message without one is
     * treated as text.
     */
    private ContentType contentType = ContentType.TEXT;
    private String imageUrl;
    private String audioUrl;
    // Country code of the sender.
    private String pais;
    /**
     * The JSON key is private, which is a Java keyword, so the field takes another name and the
     * annotation maps it.
     */
    @SerializedName("private")
    private boolean privado;
    // "@nick" of the receiver of a private message.
    private String receptorPrivate;
    // Epoch milliseconds; history is sorted by it.
    private Long createdAt;

    // Client only: the translation shown instead of the content.
    private transient boolean translate;
    private transient String contentTranslate;

    public Message() {
    }

    /**
     * Builds a message on this device, stamped with the current time; content type, URLs, country
     * and privacy are set afterwards through the setters.
     */
    public Message(String sender, String senderId, String senderPhoto, String content, MessageType type,
                   String colorMessage) {
        this.sender = sender;
        this.senderId = senderId;
        this.senderPhoto = senderPhoto;
        this.content = content;
        this.type = type;
        this.colorMessage = colorMessage;
        this.createdAt = System.currentTimeMillis();
    }

    public String getSender() {
        return sender;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderPhoto() {
        return senderPhoto;
    }

    public String getContent() {
        return content;
    }

    public String getColorMessage() {
        return colorMessage;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public boolean isPrivate() {
        return privado;
    }

    public void setPrivate(boolean privado) {
        this.privado = privado;
    }

    public void setReceptorPrivate(String receptorPrivate) {
        this.receptorPrivate = receptorPrivate;
    }

    /**
     * Boxed, so it is null for a message parsed from JSON without createdAt; code that unboxes it
     * must check for null first.
     */
    public Long getCreatedAt() {
        return createdAt;
    }

    public boolean isTranslate() {
        return translate;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }

    public String getContentTranslate() {
        return contentTranslate;
    }

    public void setContentTranslate(String contentTranslate) {
        this.contentTranslate = contentTranslate;
    }
}
