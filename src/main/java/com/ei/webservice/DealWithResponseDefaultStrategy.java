/*
 * Handles an OkHttp response in one of two ways, picked by getStrategy from the response headers:
 * LEGACY hands the body to the web service's own parser, and FILE_DOWNLOAD streams the body to a
 * file under the app's files directory. getStrategy picks FILE_DOWNLOAD for a PDF, for any type
 * starting with "image", or for a Content-Disposition containing "attachment", and picks LEGACY
 * otherwise. The download path builds a file name from the headers and prefixes the provider path.
 * It then corrects the extension from the MIME type and rejects names that resolve outside the
 * download directory. Both strategies end by calling serviceFinished on the web service with a
 * failure flag.
 */
package com.ei.webservice;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.ei.EIApplication;
import com.ei.utils.Log;
import com.ei.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.xml.sax.InputSource;

enum DealWithResponseDefaultStrategy implements DealWithResponseStrategyInterface {
    LEGACY {
        @Override
        public void onResponse(final WebService webService, final Call call, final Response response)
                throws Exception {
            // The body stream is buffered and wrapped in a SAX InputSource so parseResponse can
            // read it; the branches below choose its encoding in priority order.
            InputSource in = new InputSource(new BufferedInputStream(response.body().byteStream()));
            // Encoding overrides Content-Type charset
            if (webService.getEncoding() != null) {
                in.setEncoding(webService.getEncoding());
            } else if (response.body().contentType() != null && response.body().contentType().charset() != null) {
                in.setEncoding(response.body().contentType().charset().name());
            } else {
                // Fallback when neither the service nor the response's Content-Type names a
                // charset.
                in.setEncoding("UTF-8");
            }

            // A disconnected service skips parsing but is still reported as finished, with
            // wsFailed left false.
            boolean wsFailed = false;
            if (!webService.isDisconnected()) {
                wsFailed = !webService.parseResponse(in);
            }
            webService.serviceFinished(wsFailed);
        }
    },
    FILE_DOWNLOAD {
        private static final int UPDATE_PROGRESS_FREQUENCY = 50; //number of time progress will be updated during the file download

        // Chunk size in bytes used when copying the body to the file.
        private static final int NETWORK_BUFFER_SIZE = 1024;

        @Override
        public void onResponse(final WebService webService, final Call call, final Response response)
                throws Exception {

            WebServiceDownloadListener listener;
            BufferedInputStream inputStream = null;
            FileOutputStream fos = null;
            boolean wsFailed = false;
            final File outputFile;
            final String mimeType;
            // Holds -1 when the server gives no usable Content-Length; see the progress
            // computation for what that value causes.
            int fileSize;

            try {
                mimeType = getMimeType(response.headers());

                try {
                    // A missing header passes null to valueOf, which throws just as a non-numeric
                    // value does, so both cases land in the fallback below.
                    fileSize = Integer.valueOf(response.header("Content-Length"));
                    Log.v("Filesize given by server: " + fileSize);
                } catch (Exception e) {
                    Log.v("Unable to retrieve filesize from server");
                    fileSize = -1;
                }

                // Download callbacks are sent only when the service's listener also implements
                // WebServiceDownloadListener; other listeners still get serviceFinished.
                if (webService.getWsListener() instanceof WebServiceDownloadListener) {
                    listener = (WebServiceDownloadListener) webService.getWsListener();
                } else {
                    listener = null;
                }
                // The name is made relative to the provider path here and to getFilesDir below,
                // e.g. provider path "downloads" and header name "a.pdf" become
                // <filesDir>/downloads/a.pdf.
                String filename = retrieveOrGenerateFilename(response.headers());
                String providerPath = EIApplication.getApplication().getFileDownloadedProviderPath();
                if (providerPath.endsWith("/")) {
                    filename = providerPath + filename;
                } else {
                    filename = providerPath + "/" + filename;
                }
                // The extension check runs on the whole relative path, after the prefix has been
                // added.
                filename = validateFileExtension(filename, mimeType);

                outputFile = new File(EIApplication.getResourcesContext().getFilesDir(), filename);
                File downloadDir = new File(EIApplication.getResourcesContext().getFilesDir(), providerPath);
                // A header-supplied name such as "../x" would resolve outside the download
                // directory; this check rejects it before any file is created.
                if (!isInsideDirectory(downloadDir, outputFile)) {
                    throw new IOException("Invalid download file name: " + filename);
                }
                File parentFile = outputFile.getParentFile();
                if (parentFile != null) {
                    // Creates the provider directory and any subdirectories the name contains; the
                    // return value is ignored, so a failure shows up when FileOutputStream opens
                    // the file.
                    parentFile.mkdirs();
                }
                if (listener != null) {
                    final WebServiceDownloadListener finalListener = listener;
                    final int finalFileSize = fileSize;
                    // Listener calls are posted through ThreadUtils.runOnUiThread; values are
                    // copied into final locals so the anonymous Runnable can capture them.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            finalListener.onDownloadStart(webService, finalFileSize);
                        }
                    });
                }

                inputStream = new BufferedInputStream(response.body().byteStream());

                fos = new FileOutputStream(outputFile);
                byte data[] = new byte[NETWORK_BUFFER_SIZE];
                int count = 0;
                int total = 0;
                int lastProgressPercent = 0;
                // Thread.interrupted clears the flag as it checks it; the loop stops either on
                // interruption or at end of stream (-1).
                while (!Thread.interrupted() && (count = inputStream.read(data)) != -1) {
                    // Captured for each chunk so each posted callback reports the byte count at
                    // the time it was queued, not a later one.
                    final int finalCurrentProgress = total + count;
                    fos.write(data, 0, count);
                    total += count;
                    if (listener != null) {
                        // Maps bytes read to a step from 0 to 50; the long cast keeps 50 * total
                        // from overflowing int on large files. Example: fileSize 10000 and total
                        // 1024 give 51200 / 10000 = 5, so a callback fires because the step rose.
                        // With fileSize -1 the step is never positive, so no progress callbacks
                        // are sent.
                        int currentProgressPercent = (int) ((long) UPDATE_PROGRESS_FREQUENCY * total / fileSize);
                        if (lastProgressPercent < currentProgressPercent) {
                            final int finalFileSize = fileSize;
                            final WebServiceDownloadListener finalListener = listener;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    finalListener.onDownloadProgress(webService, finalCurrentProgress, finalFileSize);
                                }
                            });

                            lastProgressPercent = currentProgressPercent;
                        }
                    }
                }
                // The loop ends with count -1 only at end of stream; any other value means it
                // stopped on interruption, so the partial file is deleted. If the interruption is
                // seen before the first read, count is still 0 and this branch is taken.
                if (count != -1) {
                    Log.i("Download interrupted");
                    outputFile.delete();
                    throw new InterruptedIOException("download thread interrupted");
                } else {
                    Log.i("Download complete");
                }
                try {
                    // Closed before onDownloadFinished is posted so the listener sees the complete
                    // file; the finally block closes it again, which does nothing on an already
                    // closed stream.
                    fos.close();
                } catch (IOException ignored) {
                }
                if (listener != null) {
                    final WebServiceDownloadListener finalListener = listener;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        public void run() {
                            finalListener.onDownloadFinished(webService, outputFile, mimeType);
                        }
                    });

                }
            } catch (Exception e) {
                // Cancels the OkHttp call, marks the failure and rethrows; the finally block still
                // calls serviceFinished(true) before the exception leaves the method.
                call.cancel();
                wsFailed = true;
                Log.e("Exception occurred: " + e.getMessage());
                throw e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
                // Runs on success, interruption and error alike, so serviceFinished is called once
                // per call of this method.
                webService.serviceFinished(wsFailed);
            }
        }
    };

    /**
     * MIME types that getStrategy treats as downloads in addition to image types; the comparison
     * uses the type with its parameters stripped.
     */
    private static final HashSet<String> SUPPORTED_FILE_TYPE = new HashSet<>(
            Arrays.asList(
                    "application/pdf"
            ));
    private static final String IMAGE_TYPE = "image";

    @NonNull
    private static String getMimeType(Headers headers) {
        if (headers == null) {
            return "";
        }

        String mimeType = headers.get("Content-Type");
        return mimeType != null ? mimeType.split(";")[0] : "";
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. The
     * separator is appended so that a sibling such as /files/dl2/x does not count as inside
     * /files/dl.
     */
    private static boolean isInsideDirectory(@NonNull File baseDir, @NonNull File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The three conditions are joined with ||, and because && binds tighter, the two
     * Content-Disposition calls form a single condition.
     */
    public static DealWithResponseDefaultStrategy getStrategy(Headers headers) {
        final String mimeType = getMimeType(headers);
        if (SUPPORTED_FILE_TYPE.contains(mimeType) ||
                mimeType.startsWith(IMAGE_TYPE) ||
                headers.get("Content-Disposition") != null && headers.get("Content-Disposition").contains("attachment")) {
            return FILE_DOWNLOAD;
        } else {
            return LEGACY;
        }
    }

    @NonNull
    private static String retrieveOrGenerateFilename(@NonNull Headers headers) {
        String filename = headers.get("Filename");
        if (!TextUtils.isEmpty(filename)) {
            return filename;
        }
        String contentDisposition = headers.get("Content-Disposition");

        if (!TextUtils.isEmpty(contentDisposition)) {
            String[] parameters = contentDisposition.split(";");
            for (String parameter : parameters) {
                // A value that itself contains = splits into more than two pieces and is skipped
                // by the length check. When several filename parameters appear, the last valid one
                // wins because the loop never stops early.
                String[] keyValue = parameter.trim().split("=");
                if (keyValue[0].trim().equals("filename")) {
                    if (keyValue.length != 2) {
                        continue;
                    }
                    filename = keyValue[1].trim();
                    // The length check keeps a lone quote character from being treated as both the
                    // opening and the closing quote.
                    if (filename.length() >= 2 && filename.startsWith("\"") && filename.endsWith("\"")) {
                        filename = filename.substring(1, filename.length() - 1);
                    }
                }
            }
        }

        // A value of just two quotes strips to an empty name and falls through to the generated
        // one.
        if (!TextUtils.isEmpty(filename)) {
            return filename;
        }

        return "temp" + UUID.randomUUID();
    }

    @NonNull
    private static String validateFileExtension(@NonNull final String filename, final String mimeType) {
        final String fileExtension;
        int lastIndex = filename.indexOf(".");
        // Whether an extension exists is tested with the first dot, but the extension is read
        // after the last dot; a name whose first dot is at index 0 counts as having no extension.
        if (lastIndex > 0) {
            fileExtension = filename.substring(filename.lastIndexOf(".") + 1);
        } else {
            fileExtension = "";
        }

        final String extensionFromMime = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (TextUtils.isEmpty(extensionFromMime)) {
            return filename;
        }

        if (fileExtension.equals(extensionFromMime)) {
            return filename;
        } else {
            if (TextUtils.isEmpty(fileExtension)) {
                if (filename.endsWith(".")) {
                    return filename + extensionFromMime;
                } else {
                    return filename + "." + extensionFromMime;
                }
            } else {
                final String mimeFromType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                if (mimeFromType != null && mimeFromType.equals(mimeType)) {
                    return filename;
                } else {
                    return filename + "." + extensionFromMime;
                }
            }
        }
    }
}
