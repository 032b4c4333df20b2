package com.galvolia.api;

/**
 * Declares no members of its own. All behaviour comes from GalvoliaCore.
 */
public final class CoreHelper extends GalvoliaCore{
}
