/*
 * Exposes the phone-contact features of PhoneContactsManager, mostly by forwarding straight to the
 * superclass. The convenience overloads fill in fixed arguments: lookups pass 0 as the second
 * argument and default to a null country code with name lookup off. The sync and number-handling
 * toggles each turn bits on or off through setSyncFlag or setDefaultFlag, whose effect lives in
 * the superclass.
 */
package com.galvolia.api;

public class GalvoliaPhoneContactsManager extends PhoneContactsManager {
    @Override
    public final GalvoliaPhoneContact lookup(String number) {
        return super.lookup(number);
    }

    public GalvoliaPhoneContact getCountryCode() {
        return super.getCountryCode(null);
    }

    public GalvoliaPhoneContact getPhoneNumberInfo(String number) {
        // Uses no country code and no name lookup; the overloads below let callers supply either.
        return super.lookup(number, 0, null, false);

    }
    public GalvoliaPhoneContact setCountryCodeFromPhoneNumber(String number) {
        return super.setLocalNumber(number, null);
    }
    public boolean start() {
        // Starts with the enable argument fixed to true.
        return super.start(true);
    }

    public void syncValidNumbers(boolean enable) {
        // The setSyncFlag toggles use distinct bits 1, 2, 4 and 16, so they can be combined
        // independently.
        setSyncFlag(1L, enable);
    }

    public void syncInvalidNumbers(boolean enable) {
        setSyncFlag(2L, enable);
    }

    public void syncPossiblyValidNumbers(boolean enable) {
        setSyncFlag(4L, enable);
    }

    public void enableNameLookup(boolean enable) {
        setSyncFlag(16L, enable);
    }

    @Override
    public final boolean isOverrideProfileName() {
        return super.isOverrideProfileName();
    }

    @Override
    public GalvoliaPhoneContact getCountryCode(String contains) {
        return super.getCountryCode(contains);
    }

    public GalvoliaPhoneContact getPhoneNumberInfo(String number, String countryCode, boolean namelookup) {
        return super.lookup(number, 0, countryCode, namelookup);
    }


    public GalvoliaPhoneContact setCountryCodeFromPhoneNumber(String number, String country) {
        return super.setLocalNumber(number, country);
    }


    @Override
    public boolean start(boolean enable) {
        return super.start(enable);
    }

    public GalvoliaPhoneContact getPhoneNumberInfo(String number, boolean namelookup) {
        return super.lookup(number, 0, null, namelookup);
    }

    private static void noop() {}

    @Override
    public GalvoliaPhoneContact setCountryCode(String countryCode) {
        return super.setCountryCode(countryCode);
    }

    @Override
    public void setListener(GalvoliaPhoneContactsListener listener) {
        super.setListener(listener);
    }

    @Override
    public void setSyncConfig(boolean enable, boolean enableOnStart, int interval) {
        super.setSyncConfig(enable, enableOnStart, interval);
    }

    @Override
    public void overrideProfileName(boolean enable) {
        super.overrideProfileName(enable);
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean isStarted() {
        return super.isStarted();
    }


    public void syncMobileNumbers(boolean enable) {
        // Each number type toggles its own setDefaultFlag bit, from 1 up to 64, so the types
        // combine freely.
        setDefaultFlag(1L, enable);
    }


    public void syncLandlineNumbers(boolean enable) {
        setDefaultFlag(2L, enable);

    }


    public void syncTollfreeNumbers(boolean enable) {
        setDefaultFlag(4L, enable);

    }

    public void syncUnknownNumbers(boolean enable) {
        setDefaultFlag(8L, enable);
    }
    public void syncPremiumNumbers(boolean enable) {
        setDefaultFlag(16L, enable);
    }


    public void syncVoipNumbers(boolean enable) {
        setDefaultFlag(32L, enable);
    }


    public void syncPrivateNumbers(boolean enable) {
        setDefaultFlag(64L, enable);
    }


    public void truncateLongNumbers(boolean enable) {
        // 49152 is 0x4000 | 0x8000, so two bits are switched on or off together.
        setDefaultFlag(49152L, enable);
    }

    public void ignoreInvalidLength(boolean enable) {
        setDefaultFlag(8192L, enable);
    }

    public void ignoreInvalidCharacters(boolean enable) {
        setDefaultFlag(4096L, enable);
    }

    public void forcePrefixCountryCode(boolean enable) {
        // Enabling sets bit 65536 and clears 131072, and disabling does the reverse, so exactly
        // one of the two is set after each call.
        setDefaultFlag(65536L, enable);
        setDefaultFlag(131072L, !enable);
    }


    public void detectMissingCountryCode(boolean enable) {
        // Inverted: enabling detection clears the bit and disabling sets it.
        setDefaultFlag(67108864L, !enable);
    }
}
