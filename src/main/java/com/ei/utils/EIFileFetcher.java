/*
 * Downloads one URL on a background thread into the public Downloads directory when external
 * storage is mounted, or else into the app's private files directory. It then reports the saved
 * path or a failure to a listener on the UI thread. setUriToFetch must run first because it sets
 * the file name, while the URL actually read is the one passed to execute. doInBackground sets
 * error and outputFileName, and onPostExecute reads them.
 */
package com.ei.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Download a file.
 */
@Deprecated
public class EIFileFetcher extends AsyncTask<URL, Integer, Integer> {

    public URL urlToFetch;
    protected String fileName;
    private final Context context;
    private FileFetcherListener listener;
    private String outputFileName;
    private boolean error = false;

    public EIFileFetcher(Context context, FileFetcherListener listener) {
        this.fileName = null;
        this.context = context;
        this.urlToFetch = null;
        this.listener = listener;
    }

    /**
     * The file name is the URL's last path segment, e.g. a path ending in /docs/report.pdf gives
     * report.pdf. An invalid URL throws MalformedURLException.
     */
    public URL setUriToFetch(String remoteUri) throws MalformedURLException {
        this.urlToFetch = new URL(remoteUri);
        this.fileName = Uri.parse(remoteUri).getLastPathSegment();
        return this.urlToFetch;
    }

    @SuppressLint("WorldReadableFiles")
    @Override
    public Integer doInBackground(URL... params) {
        // Only the first URL passed to execute is used.
        URL url = params[0];
        try {
            URLConnection connection = url.openConnection();
            connection.connect();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output;

            if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // external storage available
                File outputFile = resolveInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
                outputFileName = outputFile.getAbsolutePath();
                output = new FileOutputStream(outputFileName);
            } else {
                // so use internal storage
                resolveInDirectory(context.getFilesDir(), fileName);
                output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                outputFileName = context.getFilesDir() + "/" + fileName;
            }
            byte data[] = new byte[1024];
            int count;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (FileNotFoundException e) {
            Log.e(e.toString());
            error = true;
        } catch (IOException e) {
            Log.e(e.toString());
            error = true;
        }
        // The result is always null; success or failure travels through the error field instead.
        return null;
   }

    /**
     * Both paths are made canonical, and the file must lie strictly inside the directory. A name
     * such as "../x" resolves outside it and is rejected with IOException.
     */
    private static File resolveInDirectory(File directory, String name) throws IOException {
        File file = new File(directory, name);
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

   @Override
   public void onPostExecute(Integer result) {
       // The listener must be non-null, since it is called without a check.
       if (!error) {
           listener.onFileFetched(outputFileName);
       } else {
           listener.onFileFetchError();
       }
   }

    public interface FileFetcherListener {
        void onFileFetched(String outputFileName);
        void onFileFetchError();
    }
}
