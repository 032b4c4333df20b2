/*
 * Holds one interstitial ad and per-place click counters as static state shared by every screen.
 * loadAdMobInterstitial fetches an ad into adMobInterstitial. When that ad is shown, its callback
 * empties the field and zeroes every counter, so one showing restarts counting in every place.
 */
package com.dorvenor.chatvideo.utils;

import android.content.Context;
import android.util.Log;

import com.dorvenor.chatvideo.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The interstitial shared by every screen, and a click counter per place with the count at which
 * that place shows the ad. Callers load the ad when a counter reaches its maximum and show it when
 * one is held; once shown, the ad is dropped and the counters start again.
 */
public class AdMob {

    private static final String TAG = "AdMob";

    /**
     * Null until an ad has loaded, and again once it has been shown.
     */
    public static InterstitialAd adMobInterstitial;

    // Image viewer and image messages (MessagesAdapter)
    public static int imageViewClicks = 0;
    /**
     * Example: with a maximum of 4, the caller acts once imageViewClicks reaches 4. The caller
     * does the incrementing and comparing; this class only resets the counts.
     */
    public static int maxImageViewClicks = 4;
    // Calls from the profile dialog (UserDialog)
    public static int calledTimes = 0;
    public static int maxCalledTimes = 2;
    // Taps on users (UsersRoomFragment, mentions in ChatFragment)
    public static int userListClicks = 0;
    public static int maxListClicks = 5;
    // Photo uploads (ChatFragment)
    public static int numUploads = 0;
    public static int maxUploads = 3;
    // GIFs and stickers (ChatFragment)
    public static int numGifTimes = 0;
    public static int maxSelectedGifTimes = 5;
    // Room switches (RoomsFragment)
    public static int roomClicks = 0;
    public static int maxRoomClicks = 3;

    public static void loadAdMobInterstitial(Context context) {
        // The ad unit id comes from a string resource. Each call starts a new load, and a later
        // success replaces whatever ad the field held.
        InterstitialAd.load(context, context.getString(R.string.interstitialAD), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitial = interstitialAd;
                        adMobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // One showing per ad: the next threshold loads a fresh one.
                                adMobInterstitial = null;
                                // Zeroes all six counters, not only the one that triggered the ad;
                                // for example, three uploads followed by an ad also clear the room
                                // clicks gathered so far.
                                resetCounters();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves no ad, so callers that test for null show nothing.
                        adMobInterstitial = null;
                        Log.d(TAG, "Interstitial not loaded: " + loadAdError.getMessage());
                    }
                });
    }

    /**
     * The maximum values stay as they are; only the counts go back to zero.
     */
    private static void resetCounters() {
        imageViewClicks = 0;
        calledTimes = 0;
        userListClicks = 0;
        numUploads = 0;
        numGifTimes = 0;
        roomClicks = 0;
    }
}
