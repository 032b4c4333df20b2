/*
 * Plain result holder for a looked-up number: its country data, raw, national and formatted forms,
 * validity flags and an optional profile. Defaults mean not filled.
 */
package com.galvolia.api;

/**
 * A phone-number lookup result, filled from JNIAPI.JniPhoneContact.
 */
public class GalvoliaPhoneContact {
    public String country = null;
    public String countryIsoCode = null;
    public String name = null;
    public String phoneNumber = null;
    public String nationalNumber = null;
    public String formattedPhoneNumber = null;
    public int countryPhoneCode = 0;
    public int type = 0;
    public boolean valid = false;
    public boolean possiblyValid = false;
    public GalvoliaProfile profile = null;
}
