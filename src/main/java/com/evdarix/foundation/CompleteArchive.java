package com.evdarix.foundation;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.loggers.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * CompleteArchide objects can be used to decompress *.tar.gz files.
 *
 * </p>
 * Example of use:
 *
 * <pre>
 * {@code
 * FoundationContext context = Foundation.createContext(this); // this is a subclass of Context
 * File tarFile = new File("tarExample.tar.gz"); // example path to a tar file
 * File releaseFolder = new File("releaseFolder"); // example path to the future release folder
 * Release release = new CompleteArchive(context, tarFile).unpackTo(releaseFolder);
 * }
 * </pre> <p/>
 * </p>
 */
public class CompleteArchive {

    private static final String TAG = "MLFoundation";

    @NonNull
    private FoundationContext mFoundationContext;

    @Nullable
    private FileInputStream mSourceFileInputStream;

    private static final int BUFF_MAX_SIZE = 2048;

    /**
     * The stream is read by unpackTo and closed at its end, so an instance can unpack only once. A
     * later call fails while opening the stream and returns null.
     */
    public CompleteArchive(@NonNull FoundationContext foundationContext, @Nullable FileInputStream sourceFileInputStream) {
        mFoundationContext = foundationContext;
        mSourceFileInputStream = sourceFileInputStream;
    }

    /**
     * Only the path part of the URI is opened, so it must name a local file.
     */
    public CompleteArchive(FoundationContext foundationContext, Uri sourceUri) throws FileNotFoundException {
        this(foundationContext, new FileInputStream(sourceUri.getPath()));
    }

    public CompleteArchive(FoundationContext foundationContext, File source) throws FileNotFoundException {
        this(foundationContext, new FileInputStream(source));
    }

    public CompleteArchive(FoundationContext foundationContext, String sourcePath) throws FileNotFoundException {
        this(foundationContext, new FileInputStream(new File(sourcePath)));
    }

    /**
     * Tries to unpack the archive file wrapped by this instance and builds a {@link Release} object.
     *
     * @param destination
     *            location where the release should be written.
     * @return the new {@link Release} built from the archive.
     */
    public Release unpackTo(File destination) {
        return unpackTo(Uri.parse("file://" + destination.getAbsolutePath()));
    }

    /**
     * @See {@link #unpackTo(File)}
     * @param destination
     * @return the new {@link Release} built from the archive.
     */
    public Release unpackTo(String destination) {
        return unpackTo(Uri.parse("file://" + destination));
    }

    /**
     * @See {@link #unpackTo(File)}
     * @param destination
     * @return the new {@link Release} built from the archive.
     */
    @Nullable
    public synchronized Release unpackTo(@NonNull Uri destination) {
        // With no source stream nothing is created in destination and the result is null.
        if (mSourceFileInputStream == null) return null;
        Release newRelease = null;

        TarArchiveInputStream tarInputStream = null;
        BufferedOutputStream outputBufferedStream = null;

        try {
            tarInputStream = new TarArchiveInputStream(new GZIPInputStream(new BufferedInputStream(mSourceFileInputStream)));

            File outputPath = new File(destination.getPath());
            // The destination is created first. Entries are then taken in archive order, so a file
            // whose parent folder was not listed before it fails to open and ends the unpack.
            outputPath.mkdirs();

            ArchiveEntry tarEntry;
            while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                if (tarEntry.isDirectory()) {
                    resolveEntry(outputPath, tarEntry.getName()).mkdirs();
                } else {
                    File outputFile = resolveEntry(outputPath, tarEntry.getName().replace("/./", "/"));

                    outputBufferedStream = new BufferedOutputStream(new FileOutputStream(outputFile));

                    // An entry of 500 bytes gets a 500-byte buffer. An entry of size 0, or of 2048
                    // bytes or more, gets 2048.
                    int buffSize = tarEntry.getSize() > 0 && tarEntry.getSize() < BUFF_MAX_SIZE ? (int) tarEntry.getSize() : BUFF_MAX_SIZE;
                    byte[] buffer = new byte[buffSize];

                    int n;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((n = tarInputStream.read(buffer)) != -1) {
                        outputBufferedStream.write(buffer, 0, n);
                    }

                    safeClose(outputBufferedStream);
                }
            }

            // This is built only after every entry is written, because its ContentManifest reads
            // manifest.xml from destination right away.
            newRelease = new Release(mFoundationContext, destination);

        } catch (FileNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        safeClose(tarInputStream);
        // This closes the entry stream that is still open when a copy threw.
        safeClose(outputBufferedStream);

        return newRelease;
    }

    /**
     * Resolves the entry against base and rejects any canonical path outside it. With base
     * /data/rel, "../x" becomes /data/x and is refused. The trailing separator keeps /data/rel2
     * from passing as inside /data/rel. The base itself is allowed.
     */
    private File resolveEntry(@NonNull File base, @NonNull String entryName) throws IOException {
        File canonicalBase = base.getCanonicalFile();
        File entryFile = new File(base, entryName).getCanonicalFile();
        String basePath = canonicalBase.getPath();
        String entryPath = entryFile.getPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
            throw new InvalidCompleteArchiveException("Archive entry outside of destination: " + entryName);
        }
        return entryFile;
    }

    /**
     * Close errors are ignored, so cleanup never replaces the result of the caller.
     */
    private void safeClose(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
