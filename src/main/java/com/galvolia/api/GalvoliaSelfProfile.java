/*
 * Profile of the local user, with sync-type and visibility constants; setSyncType and
 * setVisibility are public overrides that only call the superclass.
 */
package com.galvolia.api;

public class GalvoliaSelfProfile extends GalvoliaProfile {

    public final static int SYNCTYPE_REALTIME = 0x00;
    public final static int SYNCTYPE_LAZY = 0x01;
    public final static int SYNCTYPE_ONLINEONLY = 0x02;
    public final static int SYNCTYPE_RECENTONLY = 0x03;

    /**
     * Visibility values are separate bits from 0x01 to 0x08, unlike the sequential sync types
     * above.
     */
    public final static int VISIBILITY_NONE = 0x00;
    public final static int VISIBILITY_PUBLIC = 0x01;
    public final static int VISIBILITY_CONTACT = 0x02;
    public final static int VISIBILITY_CUSTOM = 0x04;
    public final static int VISIBILITY_LOCAL = 0x08;
    @Override
    public void setSyncType(int type) {
        super.setSyncType(type);
    }

    @Override
    public void setVisibility(int flag) {
        super.setVisibility(flag);
    }


}
