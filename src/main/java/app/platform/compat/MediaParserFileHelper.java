/*
 * Creates an in-memory file descriptor and drives one advance step of a MediaParser over a
 * seekable input reader.
 */
package app.platform.compat;

import android.media.MediaParser;
import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaParserFileHelper {
    public static FileDescriptor createTempFileDescriptor() throws ErrnoException {
        // Flags of 0 set neither close-on-exec nor sealing. The name only labels the anonymous
        // memory-backed file.
        return Os.memfd_create("temp.arsc", 0);
    }

    public static void advanceParser(MediaParser mediaParser,
            MediaParser.SeekableInputReader mediaParserInputReader) throws IOException {
        mediaParser.advance(mediaParserInputReader);
    }
}
