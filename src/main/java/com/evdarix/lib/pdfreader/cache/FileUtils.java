package com.evdarix.lib.pdfreader.cache;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Writes the whole of {@code inputStream} into {@code file} (created or replaced, with its parent
     * folders). The stream is left open; a null stream (a source that could not be opened) fails with an
     * IOException. A partly written file is deleted on failure.
     */
    public static void copyToFile(InputStream inputStream, @NonNull File file) throws IOException {
        if (inputStream == null) {
            throw new IOException("No stream to copy to " + file.getAbsolutePath());
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Failed to create: " + parent.getAbsolutePath());
        }
        boolean done = false;
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            done = true;
        } finally {
            out.close();
            if (!done) {
                file.delete();
            }
        }
    }
}
