/*
 * Asks UsuarioRepository for the user and config tied to an aaid, passing along the country code
 * read from the device. The view model keeps no state beyond the repository.
 */
package com.dorvenor.chatvideo.viewmodel;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.dorvenor.chatvideo.model.UsuarioConfig;
import com.dorvenor.chatvideo.repository.UsuarioRepository;

import java.util.Locale;

/**
 * Sign-in for the splash screen: the user and config for this device's id, with the device's country.
 */
public class SplashViewModel extends AndroidViewModel {

    private final UsuarioRepository usuarioRepository = new UsuarioRepository();

    public SplashViewModel(@NonNull Application application) {
        super(application);
    }

    // Emits null when the backend can't be reached or refuses.
    public LiveData<UsuarioConfig> findOrCreateByAAIDCountry(String aaid) {
        return usuarioRepository.findOrCreateByAAIDCountry(aaid, getCountry());
    }

    // ISO 3166 alpha-2, lower case: the SIM's country, else the locale's.
    private String getCountry() {
        TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimCountryIso can return an empty string, for example with no SIM; both null and
        // empty fall back to the locale.
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // The locale gives upper case ("ES"), and this makes it "es" to match the SIM's form. A
        // locale with no country gives "".
        return country.toLowerCase(Locale.ROOT);
    }
}
