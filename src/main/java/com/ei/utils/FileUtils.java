package com.ei.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.ei.EIApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

import okhttp3.MediaType;

/**
 * File helpers: files are created under the application files directory and shared through the
 * FileProvider whose authority is the application package name.
 */
public class FileUtils {

    public static final MediaType IMAGE_CONTENT_TYPE = MediaType.parse("image/jpeg");

    private static final String IMAGE_EXTENSION = ".jpg";
    private static final int JPEG_QUALITY = 80;
    private static final String[] SI_UNITS = {"o", "ko", "Mo", "Go", "To"};
    private static final String[] BINARY_UNITS = {"o", "Kio", "Mio", "Gio", "Tio"};

    private static Context getContext() {
        return EIApplication.getResourcesContext();
    }

    /**
     * @param path directory relative to the application files directory (e.g. "/scans/")
     * @return a new empty file with a unique name in that directory
     */
    public static File createNewFile(String path) {
        File directory = new File(getContext().getFilesDir(), path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, UUID.randomUUID().toString() + IMAGE_EXTENSION);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(e);
        }
        return file;
    }

    private static Uri getUriForFile(File file) {
        Context context = getContext();
        return FileProvider.getUriForFile(context, context.getPackageName(), file);
    }

    /**
     * Writes the content in a new file of the directory.
     *
     * @return the content uri of the file
     */
    public static Uri saveFile(String path, byte[] content) throws IOException {
        File file = createNewFile(path);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(content);
        }
        return getUriForFile(file);
    }

    /**
     * Compresses the bitmap (JPEG) in a new file of the directory.
     *
     * @return the content uri of the file, or null if it could not be written
     */
    public static Uri getUriForBitmap(String path, Bitmap bitmap) {
        File file = createNewFile(path);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
        } catch (IOException e) {
            Log.e(e);
            return null;
        }
        return getUriForFile(file);
    }

    /**
     * Decodes the image behind the uri and stores it compressed in a new file of the directory.
     *
     * @return the content uri of the compressed copy, or the given uri if it could not be decoded
     */
    public static Uri compressBitmapAndUpdateUri(Context context, String path, Uri uri) {
        Bitmap bitmap = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.e(e);
        }
        if (bitmap == null) {
            return uri;
        }
        Uri compressedUri = getUriForBitmap(path, bitmap);
        return compressedUri != null ? compressedUri : uri;
    }

    /**
     * Saves the JPEG planes of a camera image in a new file of the directory, then closes the image.
     *
     * @return the content uri of the file
     */
    public static Uri saveImage(Image image, String path) throws IOException {
        try {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            return saveFile(path, bytes);
        } finally {
            image.close();
        }
    }

    /**
     * @return the whole content behind the uri, or null if it could not be read
     */
    public static byte[] getBinaryContent(Uri uri) {
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            Log.e(e);
            return null;
        }
    }

    /**
     * @return the display name of the content behind the uri, else its last path segment
     */
    public static String getFileName(Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (name != null) {
                        return name;
                    }
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * @return the mime type known by the content resolver, else the one of the file extension
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if ("content".equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return mimeType;
    }

    /**
     * Opens the file with the application that handles the mime type.
     */
    public static void openFile(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(e);
        }
    }

    /**
     * Opens the (downloaded) file with the application that handles the mime type.
     */
    public static void openFile(File file, String mimeType) {
        openFile(getUriForFile(file), mimeType);
    }

    private static int unitIndex(long totalBytes, boolean si, int cap) {
        int base = si ? 1000 : 1024;
        int index = 0;
        double value = totalBytes;
        while (value / base >= cap && index < SI_UNITS.length - 1) {
            value /= base;
            index++;
        }
        return index;
    }

    /**
     * @return the size in the unit chosen by {@link #unitFromByteCount(long, boolean, int)}: the
     * biggest unit in which the size stays at least cap
     */
    public static int valueFromByteCount(long bytes, boolean si, int cap) {
        return valueFromByteCount(bytes, bytes, si, cap);
    }

    /**
     * @return the current size in the unit chosen for the total size
     */
    public static int valueFromByteCount(long currentBytes, long totalBytes, boolean si, int cap) {
        int base = si ? 1000 : 1024;
        return (int) (currentBytes / Math.pow(base, unitIndex(totalBytes, si, cap)));
    }

    /**
     * @return the unit label matching {@link #valueFromByteCount(long, boolean, int)}
     */
    public static String unitFromByteCount(long totalBytes, boolean si, int cap) {
        int index = unitIndex(totalBytes, si, cap);
        return si ? SI_UNITS[index] : BINARY_UNITS[index];
    }
}
