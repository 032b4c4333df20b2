/*
 * Adds to FileProvider only the authority string: the app's package name plus a fixed suffix,
 * which must match the manifest entry.
 */
package com.galvolia.api;

import androidx.core.content.FileProvider;

/**
 * Content Uris for the SDK's files (sharing and opening them); declared in the manifest with this
 * authority.
 */
public class GalvoliaFileProvider extends FileProvider {
    public static String getAuthority() {
        return Galvolia.getAppContext().getPackageName() + ".galvoliafileprovider";
    }
}
