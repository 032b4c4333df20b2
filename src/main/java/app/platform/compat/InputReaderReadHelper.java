/*
 * Reads up to readLength bytes into buffer starting at readPosition. The count, or -1 at end of
 * input, comes straight from the MediaParser input reader.
 */
package app.platform.compat;

import android.media.MediaParser;

import java.io.IOException;

public final class InputReaderReadHelper {
    public static int readFromInputReader(MediaParser.InputReader mediaParserInputReader, byte[] buffer, int readPosition,
            int readLength) throws IOException {
        return mediaParserInputReader.read(buffer, readPosition, readLength);
    }
}
