package com.galvolia.api;

/**
 * Each constructor forwards its arguments unchanged to the matching GalvoliaMessageProperties
 * constructor. Only the no-argument constructor is public.
 */
public final class MessagePropertiesHelper extends GalvoliaMessageProperties {
    public MessagePropertiesHelper() {
        super();
    }

    private MessagePropertiesHelper(long mid) {
        super(mid);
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

    private  MessagePropertiesHelper(String filename) {
        super(filename);
    }

    private MessagePropertiesHelper(String groupAddress, long did, long groupId, int flag) {
        super(groupAddress, did, groupId, flag);
    }

    private void setFixedMid() { mid = 123; }
}
