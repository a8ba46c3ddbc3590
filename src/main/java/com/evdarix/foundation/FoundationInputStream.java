/*
 * Input stream over a product file read through a native driver. The constructor gets the
 * product's driver and opens the file, the read methods copy bytes out of it, and close releases
 * the handle and purges the driver cache.
 */
package com.evdarix.foundation;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

public class FoundationInputStream extends InputStream {

    private static final Object sLock = new Object();

    private boolean mClosed = false;
    private long mDriver;
    private long mFd;

    public FoundationInputStream(Product product, String fileName, String blob, byte[] app, byte[] usr) {
        // One static lock across all instances, so driver lookup and open never run concurrently.
        synchronized (sLock) {
            mDriver = product.getDriver(fileName, blob, app, usr);
            mFd = CLayer.mlu_driver_open(mDriver, fileName);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // This guard makes close run the native calls at most once, even when finalize calls it
        // again.
        if (mClosed) return;
        mClosed = true;
        CLayer.mlu_driver_close(mDriver, mFd);
        CLayer.mlu_purge_drivers_cache();
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    @Override
    public int read() throws IOException {
        byte[] bytes = new byte[1];
        if (CLayer.mlu_driver_read(mDriver, mFd, bytes, 1L) == 1L) {
            // Masks to 0..255 so a 0xFF byte is not read as the -1 end marker.
            return 0xFF & (int) bytes[0];
        }
        return -1;
    }

    @Override
    public int read(@NonNull byte[] bytes, int offset, int byteCount) throws IOException {
        byte[] bytes_offset = new byte[byteCount];
        int result = (int) CLayer.mlu_driver_read(mDriver, mFd, bytes_offset, byteCount);
        System.arraycopy(bytes_offset, 0, bytes, offset, byteCount);
        return result == 0 ? -1 : result;
    }

    @Override
    public int read(@NonNull byte[] bytes) throws IOException {
        int result = (int) CLayer.mlu_driver_read(mDriver, mFd, bytes, bytes.length);
        return result == 0 ? -1 : result;
    }
}
