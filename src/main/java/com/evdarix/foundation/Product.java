/*
 * Describes one product listed in a content manifest and opens its files, decrypting through a
 * native driver. Paths come from the manifest directory plus the product href. The key file path
 * comes either from a blob set later or from the manifest's key attribute. Each Product creates
 * its driver once, on the first encrypted open, and reuses it for every later stream.
 */
package com.evdarix.foundation;

import android.net.Uri;

import com.evdarix.foundation.loggers.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.UUID;

public class Product {

    private static final String TAG = "MLFoundation";

    private ContentManifest mManifest;
    private String mHref;
    private String mTitle;
    private String mSubTitle;
    private String mReaderName;
    private String mReaderVersion;
    private String mType;
    private Uri mUri;
    private String mKey;
    private String mBlob;
    private boolean mEncrypted;
    private FoundationContext mFoundationContext;

    /**
     * -1 means no driver yet; getDriver replaces it with the native handle on the first call.
     */
    private long mDriver = -1;

    public Product(ContentManifest manifest, String href, String readerName, String readerVersion, String type, Boolean encrypted, String key, FoundationContext foundationContext, String title, String subTitle) {
        mManifest = manifest;
        mHref = href;
        mUri = Uri.withAppendedPath(mManifest.getPath(), mHref);

        mReaderName = readerName;
        mReaderVersion = readerVersion;
        mType = type;
        mEncrypted = encrypted;
        mKey = key;
        mBlob = null;
        mFoundationContext = foundationContext;
        mTitle = title;
        mSubTitle = subTitle;
    }

    /**
     * Decodes the whole stream as UTF-8 and closes it; null input or any error gives an empty
     * string.
     */
    private String convertStreamToString(InputStream inputStream) {
        if (inputStream != null) {
            try {
                Writer writer = new StringWriter();
                char[] buffer = new char[1024];

                try {
                    Reader reader = new InputStreamReader(inputStream, "UTF-8");
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    inputStream.close();
                }
                return writer.toString();
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * An explicit blob wins; otherwise the key sits beside the manifest, so /data/rel with key
     * k.blob gives /data/rel/k.blob, and no key gives null.
     */
    private String getBlob() {
        String blob = mBlob;
        if (blob == null) {
            if (mKey != null) {
                blob = mManifest.getPath().getPath() + "/" + mKey;
            } else {
                blob = null;
            }
        }
        return blob;
    }

    /**
     * Buffers the entire stream in memory and returns a stream over the copy, or null on error.
     */
    private InputStream openByteArrayInputStream(InputStream inputStream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i;
            while ((i = inputStream.read()) != -1) {
                baos.write((char) i);
            }
            return new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }
    }

    /**
     * Only the first call's blob, app and usr reach the native layer; later calls return the
     * cached handle.
     */
    public long getDriver(String path, String blob, byte[] app, byte[] usr) {
        if (mDriver == -1) {
            mDriver = CLayer.mlu_get_or_create_driver(blob, app, usr);
        }
        return mDriver;
    }

    public String getPath(String path) {
        // getPath("a.txt") on a product at /data/rel/book gives "/data/rel/book/a.txt".
        return getUri().getPath() + "/" + path;
    }

    public String getStringFromEncryptedFile(String fileName) {
        try {
            return convertStreamToString(openEncryptedInputStream(fileName));
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }
    }

    public InputStream openEncryptedInputStream(String fileName) {
        try {
            // The file path is absolute under the product directory; any failure while opening is
            // logged and gives null.
            return new FoundationInputStream(this, (mUri.getPath() + "/" + fileName), getBlob(), mFoundationContext.getApp(), mFoundationContext.getUsr());
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }
    }

    public void setBlob(String blob) {

        // The random UUID gives each copy a distinct file name.
        String tempKey = mManifest.getPath().getPath() + "/tmpkey" + UUID.randomUUID().toString() + ".blob";

        // Copies the given key file next to the manifest
        try {
            Log.w("MLStandaloneApp", "COPY KEY FROM " + blob + " TO " + tempKey);
            File src = new File(blob);
            File dst = new File(tempKey);
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            // mBlob takes the given path whether or not the copy succeeds, so getBlob returns it
            // from then on.
            mBlob = blob;
        } catch (Throwable exception) {
            Log.e(TAG, "Error when copying temporary key.");
            mBlob = blob;
        }
    }

    public Uri getPath() {
        return mUri;
    }

    public String getContentType() {
        return mType;
    }

    public String getHref() {
        return mHref;
    }

    public ContentManifest getManifest() {
        return mManifest;
    }

    public String getReaderName() {
        return mReaderName;
    }

    public String getReaderVersion() {
        return mReaderVersion;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public Uri getUri() {
        return mUri;
    }

    public boolean isEncrypted() {
        return mEncrypted;
    }

    public boolean needsBlob() {
        // True when the product is encrypted and either no key was named or the named key file is
        // missing beside the manifest.
        return mEncrypted && (mKey == null || !(new File(mManifest.getPath().getPath() + "/" + mKey).exists()));
    }

    public void setBlobIfNeeded(String blob) {
        if (needsBlob()) {
            setBlob(blob);
        }
    }

    public void setKey(String key) {
        // The key and blob setters share one path, so a key set here is used as the blob.
        setBlob(key);
    }

    public void setKeyIfNeeded(String key) {
        setBlobIfNeeded(key);
    }
}
