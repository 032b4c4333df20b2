/*
 * Wraps the native end-to-end encryption calls and keeps the enabled flag, the secure-only flag
 * and the level on the Java side, because set_e2e always takes both the level and the secure-only
 * switch. Disabling sends level 0 but keeps the stored level, and changes made while disabled are
 * only remembered until enable(true) sends them. The other methods pass arguments straight to
 * JNIAPI, reporting a native 0 as true where they return boolean; single-argument setters pass
 * null as the peer.
 */
package com.galvolia.api;

import java.io.File;

public class GalvoliaEndToEndEncryption {
    private JNIAPI jniApi;

    public static final int STATUS_NONE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 2;
    public static final int STATUS_IDENTITYCHANGED = 3;

    public static final int STATUS_FAILED = 128;
    public static final int STATUS_IDENTITYFAILED = 129;
    public static final int STATUS_SUSPICIOUS = 130;

    public static final int CIPHER_AESGCM = 1;
    public static final int CIPHER_CHACHAPOLY1305 = 2;
    /**
     * The four cipher values are distinct single bits (1, 2, 32, 64); setCiphers takes its masks
     * as longs.
     */
    public static final int CIPHER_AESCBC =         (1<<5);
    public static final int CIPHER_CHACHA20 =       (1<<6);

    private boolean secureOnly = false;
    private boolean enabled = false;

    private int level = 5;

    public GalvoliaEndToEndEncryption(JNIAPI api) {
        jniApi = api;
    }

    /* Enable or disable end-to-end encryption */
    public void enable(boolean secure) {
        enabled = secure;
        jniApi.set_e2e(secure? level: 0, secureOnly? 1: 0);
    }

    public void enableSecureOnly(boolean secure) {
        secureOnly = secure;
        if(!enabled)
            return;

        jniApi.set_e2e(level, secure? 1: 0);
    }

    /* Returns the fingerprint of the peer's public certificate */
    public String getFingerprint(String peer) {
        return jniApi.get_e2e_fingerprint(peer, 0);
    }

    public String getFingerprintPart(String fingerprint, int index) {
        return jniApi.get_e2e_fingerprint_part(fingerprint, index);
    }

    public String getPeerCertificateCommonName(String peer) {
        return jniApi.get_e2e_cert_info(peer, 1);
    }

    public String getPeerCertificateOrg(String peer) {
        return jniApi.get_e2e_cert_info(peer, 0);
    }

    /* Exports your public certificate and returns its path */
    public String getPublicCertificate() {
        // The export file sits in the base directory, named after the own address plus .pub; the
        // path comes back only if the native export returns 0, otherwise null.
        String filePath = Galvolia.getBasePath() + File.separator + Galvolia.getAddress() + ".pub";
        int ret = jniApi.set_e2e_export(filePath);
        if(0 == ret) return filePath;

        return null;
    }


    public int getStatus(String peer) {
        return jniApi.get_e2e_status(peer);
    }


     /* Returns the fingerprint of your public certificate */
    public String getUserFingerprint(String peer) {
        return jniApi.get_e2e_fingerprint(peer, 1);
    }


    /* Check if end-to-end encryption is active with the peer */
    public boolean isActive(String peer) {
        // Only an exact 1 counts as active; every other return gives false.
        return 1 == jniApi.is_e2e_active(peer);
    }

    public boolean isEnabled() {
        return enabled;
    }
    /* Reset the end-to-end encryption context with the peer */
    public boolean reset(String peer) {
        int ret = jniApi.set_e2e_reset(peer);
        return (0 == ret);
    }

    public boolean setAuthenticationData(String tag) {
        int ret = jniApi.set_e2e_aad(null, tag);
        return (0 == ret);
    }

    /**
     * Unlike the boolean setters, this and the two below return the native code unchanged.
     */
    public int setAuthenticationTaglen(int len) {
        return jniApi.set_e2e_taglen(len);
    }

    public int setCiphers(long primary, long secondary) {
        return jniApi.set_e2e_ciphers(primary, secondary);
    }

    public int setConfig(int keysPerMessage, long resetTimeout, long keyTimeout, long minRefreshTimeout, long identityRefreshTimeout) {
        return jniApi.set_e2e_config(keysPerMessage, resetTimeout, keyTimeout, minRefreshTimeout, identityRefreshTimeout);
    }

    /**
     * While disabled this only stores the level and returns 0 without a native call, so 0 does not
     * show the level was applied.
     */
    public int setLevel(int level) {
        this.level = level;
        if(!enabled)
            return 0;

        return jniApi.set_e2e( level, secureOnly ? 1: 0);
    }

    public boolean setPassword( String password) {
        int ret = jniApi.set_e2e_pass(null, password);
        return (ret == 0);
    }

    /**
     * Same native call as setPrivateCertificate; only the peer argument, a name here instead of
     * null, tells them apart.
     */
    public boolean setPeerCertificate(String peer, String cert) {
        int ret = jniApi.set_e2e_key(peer, cert);
        return (ret ==0);
    }

    public boolean setPrivateCertificate(String cert) {
        int ret = jniApi.set_e2e_key(null, cert);
        return (ret ==0);
    }

    public boolean setAuthenticationData(String peer, String tag) {
        int ret =  jniApi.set_e2e_aad(peer, tag);
        return (0 == ret);
    }

    public boolean setPassword(String peer, String password) {
        int ret = jniApi.set_e2e_pass(peer, password);
        return (0 == ret);
    }
}
