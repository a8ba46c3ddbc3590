/*
 * Describes one interactive area on a page, built from a single map of box attributes: its
 * normalized rectangle, type, icon, thumbnail, key and HTML5 content location. The constructor
 * resolves every value once. It turns file-relative paths into paths under the product directory
 * and page-unit sizes into fractions of the page, so the getters only return stored values. HTML5
 * content packed as a zip is extracted on demand by extractHtml5 into the app cache, once per
 * instance, through the private unzip routine.
 */
package com.evdarix.lib.pdfreader.pagebox;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.lib.pdfreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public final class PageBox
{
    @NonNull
    private final Page2 page;
    @Nullable
    private final String type;
    @NonNull
    private final RectF boundsRect;
    @NonNull
    private final Map<String, Object> attributes;
    @Nullable
    private final String contentUrl;
    @Nullable
    private final String iconPath;
    /**
     * The icon rectangle as fractions of the box size, offset from the box centre; null when no
     * offset is given.
     */
    @Nullable
    private final RectF iconOffsetRect;
    /**
     * The icon rectangle in normalized page coordinates; null when no offset is given.
     */
    @Nullable
    private final RectF iconBoundsRect;
    @Nullable
    private final String thumbnailPath;
    @Nullable
    private final String html5Root;
    @Nullable
    private final String html5Dir;
    /**
     * Always set. It points at the zip path when one is given, and otherwise at the content URL.
     */
    @NonNull
    private final Uri html5Uri;
    @Nullable
    private final String apiKey;
    /**
     * A drawable chosen from the type when no external icon image is given. It is 0 when an
     * external image is used or the type has no default.
     */
    private final int iconRes;
    private final float iconWidth;
    private final float iconHeight;
    private final float iconOffsetX;
    private final float iconOffsetY;
    /**
     * The box position and size in the box file's units, before normalization.
     */
    private final float left;
    private final float top;
    private final float width;
    private final float height;
    /**
     * Set by the first extractHtml5 call that has a zip, then reused.
     */
    @Nullable
    private File extractedDir;

    public PageBox(@NonNull final Page2 _page, @NonNull final Map<String, Object> _attributes)
    {
        this.page = _page;
        this.attributes = _attributes;

        // Get content URL
        this.contentUrl = (String) _attributes.get("MLBoxContentURL");

        // Get bounds
        Map<String, Object> rect = (Map<String, Object>) _attributes.get("MLBoxRect");
        // A box without MLBoxRect gets zero size, which gives an empty rectangle at the page
        // origin.
        if (rect != null)
        {
            this.left = Float.valueOf(rect.get("MLBoxLeft") + "");
            this.top = Float.valueOf(rect.get("MLBoxTop") + "");
            this.width = Float.valueOf(rect.get("MLBoxWidth") + "");
            this.height = Float.valueOf(rect.get("MLBoxHeight") + "");
        }
        else {
            this.left = this.top = this.width = this.height = 0;
        }

        // pdf rects coordinates are relative to pdf size, here we store in normalized coordinates
        float boundsLeft = this.left / _page.getPageWidth();
        float boundsTop = this.top / _page.getPageHeight();
        float boundsRight = boundsLeft + (this.width / _page.getPageWidth());
        float boundsBottom = boundsTop + (this.height / _page.getPageHeight());
        this.boundsRect = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);

        // Get type
        this.type = (String) _attributes.get("MLBoxType");

        // Get icon path
        if (_attributes.containsKey("MLIconExternalImage"))
        {
            // Keeps only the part after the last resources/ and moves it under the product's
            // resources folder. For example, ../resources/img/a.png becomes the product path plus
            // /resources/img/a.png. A path without resources/ is kept whole.
            String src = (String) _attributes.get("MLIconExternalImage");
            String[] bits = src.split("resources/");
            src = String.valueOf(bits[bits.length - 1]);
            this.iconPath = _page.getProduct().getUri().getPath() + "/resources/" + src;
            this.iconRes = 0;
        }
        else
        {
            int r = 0;
            // The type is non-null for boxes built by Page2, which skips entries without
            // MLBoxType; a null String in this switch would throw. Types not listed leave r at 0.
            switch (type)
            {
                case "video":
                case "video-youtube":
                case "video-dailymotion":
                    r = R.drawable.ic_play_circle_filled_black_60dp;
                    break;
                case "audio":
                    r = R.drawable.ic_volume_up_black_60dp;
                    break;
                case "slideshow":
                    r = R.drawable.ic_linked_camera_black_60dp;
                    break;
                case "link":
                    r = R.drawable.ic_insert_link_black_60dp;
                    break;
            }
            this.iconRes = r;
            this.iconPath = null;
        }

        // Get icon bounds

        if (_attributes.containsKey("MLIconWidth")) {
            // Icon sizes are in box-file units and default to 0 when absent.
            this.iconWidth = Float.valueOf(_attributes.get("MLIconWidth") + "");
        }
        else {
            this.iconWidth = 0;
        }

        if (_attributes.containsKey("MLIconHeight")) {
            this.iconHeight = Float.valueOf(_attributes.get("MLIconHeight") + "");
        }
        else {
            this.iconHeight = 0;
        }

        if (_attributes.containsKey("MLIconOffset"))
        {
            Map<String, Object> offset = (Map<String, Object>) _attributes.get("MLIconOffset");
            // The offset is rescaled by the ratio of the material page's width, or height, to the
            // box file's page width, or height, before it is divided by the box size.
            this.iconOffsetX = Float.valueOf(offset.get("MLIconOffsetLeft") + "") * _page.getSource().getWidth() / _page.getPageWidth();
            this.iconOffsetY = Float.valueOf(offset.get("MLIconOffsetTop") + "") * _page.getSource().getHeight() / _page.getPageHeight();

            // Store relative coordinates
            float iconLeft = this.iconOffsetX / this.width;
            float iconTop = this.iconOffsetY / this.height;
            float iconRight = iconLeft + (this.iconWidth / this.width);
            float iconBottom = iconTop + (this.iconHeight / this.height);
            this.iconOffsetRect = new RectF(iconLeft, iconTop, iconRight, iconBottom);

            // Icon's bound rect in page space
            float xcenter = boundsRight - (boundsRight - boundsLeft) / 2.0f + iconLeft * (boundsRight - boundsLeft);
            float ycenter = boundsBottom - (boundsBottom - boundsTop) / 2.0f + iconTop * (boundsBottom - boundsTop);
            this.iconBoundsRect = new RectF(
                    xcenter - (iconRight - iconLeft) * (boundsRight - boundsLeft) / 2.0f,
                    ycenter - (iconBottom - iconTop) * (boundsBottom - boundsTop) / 2.0f,
                    xcenter + (iconRight - iconLeft) * (boundsRight - boundsLeft) / 2.0f,
                    ycenter + (iconBottom - iconTop) * (boundsBottom - boundsTop) / 2.0f);
        }
        else
        {
            // Without an offset, both icon rectangles stay null.
            this.iconOffsetX = this.iconOffsetY = 0;
            this.iconOffsetRect = null;
            this.iconBoundsRect = null;
        }

        // Get thumbnail path
        if (_attributes.containsKey("MLBoxThumbnail")) {
            String src = (String) _attributes.get("MLBoxThumbnail");
            String[] bits = src.split("resources/");
            src = String.valueOf(bits[bits.length - 1]);
            this.thumbnailPath = _page.getProduct().getUri().getPath() + "/resources/" + src;
        }
        else {
            this.thumbnailPath = null;
        }

        if (_attributes.containsKey("MLBoxAPIKey")) {
            apiKey = (String) _attributes.get("MLBoxAPIKey");
        }
        else {
            apiKey = null;
        }

        // Get html5 stuff

        if (_attributes.containsKey("MLBoxHtml5Zip")) {
            // Uses the same resources/ rewriting as the icon path; html5Dir holds the zip file's
            // path, which extractHtml5 unpacks.
            String src = (String) _attributes.get("MLBoxHtml5Zip");
            String[] bits = src.split("resources/");
            src = String.valueOf(bits[bits.length - 1]);
            this.html5Dir = _page.getProduct().getUri().getPath() + "/resources/" + src;

            this.html5Uri = Uri.parse("file://" + FilenameUtils.normalize((new File(_page.getProduct().getUri().getPath() + "/content/boxes", this.html5Dir)).getAbsolutePath()));
        }
        else
        {
            this.html5Dir = null;
            // Without a zip, the URI points at the content URL resolved under content/boxes.
            this.html5Uri = Uri.parse("file://" + FilenameUtils.normalize((new File(_page.getProduct().getUri().getPath() + "/content/boxes", this.contentUrl)).getAbsolutePath()));
        }

        if (_attributes.containsKey("MLHtml5Root")) {
            html5Root = (String) _attributes.get("MLHtml5Root");
        }
        else {
            html5Root = null;
        }
    }

    // Public

    public @Nullable File extractHtml5(@NonNull Context context) {
        // Extracts at most once per instance. Later calls return the cached folder, and a box
        // without a zip returns null.
        if (this.extractedDir == null && this.html5Dir != null) {
            String cacheDir = context.getCacheDir().getAbsolutePath();
            // The folder inside the app cache is named after this instance's hash code; the null
            // Locale formats without locale rules.
            String extractedDir = String.format((Locale) null, "%s/%s", cacheDir, this.hashCode());
            this.unzip(new File(this.html5Dir), new File(extractedDir));
            // Recorded even when unzip logged an error, so extraction is not attempted again.
            this.extractedDir = new File(extractedDir);
        }

        return this.extractedDir;
    }

    private List<File> unzip(@NonNull File zipFileName, @NonNull File zipFileDest)
    {
        List<File> files = new ArrayList<>();

        try {
            byte[] buffer = new byte[1024];

            // Makes the destination a folder, deleting a plain file that sits at that path.
            if(!zipFileDest.isDirectory()) {
                if(zipFileDest.isFile()) {
                    zipFileDest.delete();
                }
                zipFileDest.mkdirs();
            }

            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName));

            ZipEntry ze = zis.getNextEntry();

            while(ze != null)
            {
                String fileName = ze.getName();

                File newFile = new File(zipFileDest + File.separator + fileName);

                // Skip entries that would be written outside the destination folder
                if (!newFile.getCanonicalPath().startsWith(zipFileDest.getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                System.out.println("file unzip : " + newFile.getAbsoluteFile());

                //create all non exists folders
                //else you will hit FileNotFoundException for compressed folder
                new File(newFile.getParent()).mkdirs();

                // Directory entries are only created; nothing is read from them.
                if (ze.isDirectory()) {
                    newFile.mkdirs();
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                FileOutputStream fos = FileUtils.openOutputStream(newFile);

                int len;
                // Copies the current entry in 1 KB chunks until read reports no more data for it.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                files.add(newFile);
                //close this ZipEntry
                zis.closeEntry();
                ze = zis.getNextEntry();
            }

            zis.close();

            System.out.println("Done");
        } catch(IOException ex){
            ex.printStackTrace();
        }
        // An IOException stops extraction, and the files written so far are still returned.
        return files;
    }

    // Getters

    @Nullable
    public String getType() {
        return type;
    }

    @NonNull
    public RectF getBoxRect() {
        // Returns a copy, so callers can't change the stored rectangle.
        return new RectF(boundsRect);
    }

    @Nullable
    public String getContentUrl() {
        return contentUrl;
    }

    @Nullable
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Nullable
    public String getHtml5Root() {
        return html5Root;
    }

    @NonNull
    public Uri getHtml5Uri() {
        return html5Uri;
    }

    @Nullable
    public String getHtml5Dir() {
        return html5Dir;
    }

    @Nullable
    public String getApiKey() {
        return apiKey;
    }

    public int getIconRes() {
        return iconRes;
    }

    @NonNull
    public RectF getIconBounds() {
        return new RectF(iconBoundsRect);
    }

    @Nullable
    public String getIconPath() {
        return iconPath;
    }
}
