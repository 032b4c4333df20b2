/*
 * Adds no state to GalvoliaMessageProperties; its constructors and its one helper only pass
 * arguments through or set an inherited field.
 */
package com.galvolia.api;

/**
 * Each constructor forwards its arguments unchanged to the matching GalvoliaMessageProperties
 * constructor. Only the no-argument constructor is public.
 */
public final class MessagePropertiesHelper extends GalvoliaMessageProperties {
    public MessagePropertiesHelper() {
        super();
    }

    private MessagePropertiesHelper(long groupid) {
        super(groupid);
    }

    private MessagePropertiesHelper(GalvoliaDateTime dt) {
        super(dt);
    }

    private MessagePropertiesHelper(JNIAPI.JniMessageParams jniparams) {
        super(jniparams);
    }

    private  MessagePropertiesHelper(GalvoliaProfile profile) {
        super(profile);
    }

    private  MessagePropertiesHelper(String peer) {
        super(peer);
    }

    private MessagePropertiesHelper(String peer, long groupid, long flag, int origin) {
        super(peer, groupid, flag, origin);
    }

    /**
     * Overwrites the inherited mid with the fixed value 123, replacing whatever the constructor
     * set.
     */
    private void setFixedMid() { mid = 123; }
}
