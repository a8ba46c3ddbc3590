/*
 * Keeps a per-session scratch directory in the app cache and assigns each source path a stable
 * random file name inside it. The single instance empties the directory when it is built and again
 * on clear. getFilePath, reset and clear all lock on the instance.
 */
package com.evdarix.lib.pdfreader.cache;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SessionManager {

    @NonNull
    private static final String TAG = "a";

    @Nullable
    private static SessionManager instance;

    /**
     * Maps each source path to the absolute path of its file in the directory, so repeated lookups
     * for one source return the same file until clear.
     */
    @NonNull
    private final Map<String, String> paths = new HashMap<String, String>();

    private File directory;

    private SessionManager(@NonNull final Context context) {
        // Every construction runs reset, so files left from an earlier process are deleted before
        // the first lookup.
        this.directory = new File(context.getCacheDir(), "d" + "5de27cf" + 248 + "f963c" + "6" + "be4904d");
        reset();
    }

    @NonNull
    public static SessionManager getInstance(@NonNull final Context context) {
        if (instance == null) instance = new SessionManager(context);
        return instance;
    }

    /**
     * If mkdirs fails, the error is only logged and the emptying and marker steps still run.
     * emptyDirectory also deletes the .nomedia marker, which is why it is created again
     * afterwards.
     */
    public void reset() {
        synchronized (this) {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                Log.e(TAG, "Failed to create: " + directory.getAbsolutePath());
            }

            emptyDirectory(directory);

            try {
                if (!new File(directory, ".nomedia").createNewFile())
                    throw new IOException("Failed to createNewFile()");
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Forgets the decrypted files of the session and deletes them.
     */
    public void clear() {
        synchronized (this) {
            paths.clear();
            reset();
        }
    }

    /**
     * Keeps the text from the last dot onward as the extension. For example, "/books/a.pdf" gets
     * "<random uuid>.pdf", and a path without a dot gets the bare uuid. path must not be null,
     * because contains is called on it.
     */
    public String getFilePath(final String path) {
        synchronized (this) {
            String filePath = paths.get(path);

            if(filePath == null) {
                String file_ext = "";

                if(path.contains(".")) {
                    file_ext = path.substring(path.lastIndexOf('.'));
                }

                filePath = new File(directory,  UUID.randomUUID().toString() + file_ext).getAbsolutePath();
                paths.put(path, filePath);
            }

            return filePath;
        }
    }

    /**
     * Deletes files at every depth but leaves the subdirectories themselves in place, now empty.
     */
    private void emptyDirectory(final File path) {
        File[] files = path.listFiles();

        if (files == null) {
            Log.e(TAG, "emptyDirectory() failure on IOException listFiles() is null");
        } else {
            for (File temp : files) {
                if (temp.isDirectory()) {
                    emptyDirectory(temp);
                } else {
                    temp.delete();
                }
            }
        }
    }
}
