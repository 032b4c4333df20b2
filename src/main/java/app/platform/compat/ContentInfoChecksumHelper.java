package app.platform.compat;

import android.content.ClipData;
import android.content.pm.PackageManager;
import android.media.metrics.TrackChangeEvent;
import android.view.ContentInfo;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public final class ContentInfoChecksumHelper {
    /**
     * i is the source constant required by ContentInfo. The clip must not be null.
     */
    public static ContentInfo.Builder createContentInfoBuilder(ClipData bottomClipData, int i) {
        return new ContentInfo.Builder(bottomClipData, i);
    }

    public static void requestPackageChecksums(PackageManager packageManager,
            String packageName, ArrayList<Certificate> trustedInstallers, PackageManager.OnChecksumsReadyListener callback)
            throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // false excludes split APKs, and 8 is passed as the checksum-type mask. Results arrive
        // through the callback. Throws NameNotFoundException for a package that is not installed.
        packageManager.requestChecksums(packageName, false, 8,
                trustedInstallers, callback);
    }

    public static void applyAudioSampleRate(TrackChangeEvent.Builder result, int i) {
        result.setAudioSampleRate(i);
    }
}
