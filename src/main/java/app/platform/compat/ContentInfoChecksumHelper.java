package app.platform.compat;

import android.content.ClipData;
import android.content.pm.Checksum;
import android.content.pm.PackageManager;
import android.media.metrics.TrackChangeEvent;
import android.view.ContentInfo;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public final class ContentInfoChecksumHelper {
    /**
     * source is the ContentInfo SOURCE constant it requires. The clip must not be null.
     */
    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static void requestPackageChecksums(PackageManager packageManager,
            String packageName, ArrayList<Certificate> trustedInstallers, PackageManager.OnChecksumsReadyListener callback)
            throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // false excludes split APKs, and the checksum-type mask asks for whole-file SHA-256. Results
        // arrive through the callback. Throws NameNotFoundException for a package not installed.
        packageManager.requestChecksums(packageName, false, Checksum.TYPE_WHOLE_SHA256,
                trustedInstallers, callback);
    }

    public static void applyAudioSampleRate(TrackChangeEvent.Builder builder, int sampleRate) {
        builder.setAudioSampleRate(sampleRate);
    }
}
