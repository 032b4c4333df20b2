/*
 * Creates an empty ResourcesLoader and puts a MediaParser's transport stream extractor into HLS
 * mode.
 */
package app.platform.compat;

import android.content.res.loader.ResourcesLoader;
import android.media.MediaParser;

public final class ResourcesLoaderHelper {
    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }

    public static void setHlsTsMode(MediaParser mediaParser) {
        // The "hls" value selects HLS handling for the transport stream parameter.
        mediaParser.setParameter(MediaParser.PARAMETER_TS_MODE, "hls");
    }
}
