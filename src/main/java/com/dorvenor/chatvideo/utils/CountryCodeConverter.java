/*
 * Builds a Locale that has no language and only the region, and reads its country name in the
 * default locale's language. It maps the alias "uk" to "gb" first, and treats an echo of the code
 * as no country.
 */
package com.dorvenor.chatvideo.utils;

import java.util.Locale;

/**
 * Country names for the ISO-3166 alpha-2 codes users carry, in the device's language.
 */
public class CountryCodeConverter {

    /**
     * "es" gives "Spain" (or "España"); "uk", which users may carry, is taken as "gb". No code, or
     * one that names no country, gives "".
     */
    public static String convertCountryCodeToName(String countryCode) {
        if (countryCode == null || countryCode.isEmpty()) {
            return "";
        }
        if (countryCode.equalsIgnoreCase("uk")) {
            countryCode = "gb";
        }
        // Upper-casing with Locale.ROOT gives the region in the form Locale expects, whatever the
        // device language: "es" becomes region "ES".
        String name = new Locale("", countryCode.toUpperCase(Locale.ROOT)).getDisplayCountry();
        // Locale echoes an unknown code back instead of a name.
        return name.equalsIgnoreCase(countryCode) ? "" : name;
    }
}
