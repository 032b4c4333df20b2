/*
 * Collects device capabilities and carrier details once, when the single shared instance is built,
 * and keeps them in protected fields. getInstance uses double-checked locking on a volatile field,
 * so the context from the first call is kept and later contexts are ignored. initialize reads
 * features from PackageManager, then operator and country ISO codes from TelephonyManager, and
 * registers a service-state listener. Any exception ends it early, leaving unset fields at 0,
 * false or null.
 */
package com.galvolia.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephonyInfo {

    private static volatile TelephonyInfo instance;

    private boolean initialized = false;
    private final static String TAG = "TelephonyUtils";
    private TelephonyManager telephonyManager = null;
    /**
     * mcc and mnc hold the chosen codes: the SIM values when both are positive, otherwise the
     * network values read when not roaming, otherwise 0.
     */
    protected int mcc = 0;
    protected int mnc = 0;
    protected int simMcc = 0;
    protected int simMnc = 0;
    protected int networkMcc = 0;
    protected int networkMnc = 0;

    private Context context = null;

    protected boolean hasTelephony = false;
    protected boolean isPhoneless = false;
    protected boolean hasCamera = false;
    protected boolean hasMicrophone = false;
    protected boolean isTablet = false;
    protected String networkCountryIso = null;
    protected String simCountryIso = null;
    /**
     * countryIso is the SIM ISO when that is non-empty, otherwise the network ISO.
     */
    protected String countryIso = null;

    public static TelephonyInfo getInstance(Context context){
        if(instance == null) {
            synchronized (TelephonyInfo.class)
            {
                if (instance == null) {
                    instance = new TelephonyInfo(context);
                }
            }
        }

        return instance;
    }

    private static boolean isDebugMode() {
        return false;
    }


    private TelephonyInfo(Context ctx) {
        context = ctx;

        if (initialized) return;

        initialize();
    }

    @SuppressLint("MissingPermission")
    private void initialize() {

        // The flag is set before any work, so a failed run is never repeated.
        if (initialized) return;

        initialized = true;

        try {

            PackageManager pm = context.getPackageManager();
            hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            // hasCamera comes from the camera ID count, not from the feature flags.
            if (countCameras() > 0) hasCamera = true;

            hasMicrophone = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            // Large and xlarge size classes count as tablets: XLARGE (4) >= LARGE (3) is true,
            // while NORMAL (2) is false.
            isTablet = (context.getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;

            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);



            boolean roaming = telephonyManager.isNetworkRoaming();

            // The device counts as phoneless only when the phone type is NONE and the telephony
            // feature is absent.
            if (TelephonyManager.PHONE_TYPE_NONE == telephonyManager.getPhoneType()) {
                if(!hasTelephony) {
                    isPhoneless = true;
                }
            }

            // CDMA devices stop here, leaving the codes at 0 and the ISO fields null.
            if (TelephonyManager.PHONE_TYPE_CDMA == telephonyManager.getPhoneType()) {
                return;
            }

            if (! roaming) {
                final String operator = telephonyManager.getNetworkOperator();

                // Operator strings are a 3-digit MCC followed by the MNC, so "310260" gives 310
                // and 260, and "23415" gives 234 and 15. A non-numeric string throws
                // NumberFormatException, which ends initialize through the outer catch.
                if (!TextUtils.isEmpty(operator) && operator.length() > 3) {
                    networkMcc = Integer.parseInt(operator.substring(0, 3));
                    networkMnc = Integer.parseInt(operator.substring(3));

                    mcc = networkMcc;
                    mnc = networkMnc;
                }
            }

            final String sim_operator = telephonyManager.getSimOperator();
            if (!TextUtils.isEmpty(sim_operator) && sim_operator.length() > 3) {
                simMcc = Integer.parseInt(sim_operator.substring(0, 3));
                simMnc = Integer.parseInt(sim_operator.substring(3));

                if(simMcc > 0 && simMnc > 0) {
                    mcc = simMcc;
                    mnc = simMnc;
                }
            }

            networkCountryIso = telephonyManager.getNetworkCountryIso();
            simCountryIso = telephonyManager.getSimCountryIso();
            countryIso = networkCountryIso;

            if(!TextUtils.isEmpty(simCountryIso))
                countryIso = simCountryIso;


        } catch (Exception e) {
            String line = e.toString();
        }
    }

    /**
     * Registered by listen in initialize and called on each service-state change.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            boolean roaming = telephonyManager.isNetworkRoaming();
            roaming = serviceState.getRoaming();
        }
    };

    // Counts the cameras on the device
    private int countCameras() {
        // Returns the number of camera IDs; any exception, such as a camera access failure, yields
        // 0.
        int cameras = 0;
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = cameraManager.getCameraIdList();
            cameras  = ids.length;
            if(cameras > 0) {
                cameraManager.getCameraCharacteristics(cameraManager.getCameraIdList()[0]);
            }
            return cameras;
        } catch (Exception e) {
            cameras = 0;
        }

        return cameras;
    }

}
