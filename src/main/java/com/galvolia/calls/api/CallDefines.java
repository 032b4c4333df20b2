/*
 * Bit flags that describe a call.
 */
package com.galvolia.calls.api;

public class CallDefines {
    /************************************************
     ******* Call flag bits *********
     ************************************************/
    public static class staticDefines {
        /**
         * Each flag is a distinct bit, so flags combine with OR and are tested with AND. For
         * example, an audio and video call is 0x1 | 0x2 = 0x3.
         */
        protected static final int CALLFLAG_AUDIO      = 0x1;
        protected static final int CALLFLAG_VIDEO      = 0x2;
        protected static final int CALLFLAG_REQUEST    = 0x4;
        protected static final int CALLFLAG_WAITING    = 0x8;
        protected static final int CALLFLAG_WIFI    = 0x10;
        protected static final int CALLFLAG_SLOWNETWORK = 0x20;
        protected static final int CALLFLAG_FORCEVP8 = 0x800;
        protected static final int CALLFLAG_WAITED     = 0x100000;
        protected static final int CALLFLAG_AUTOANSWER = 0x200000;
        protected static final int CALLFLAG_RTC = 0x40000000;
    }
}
