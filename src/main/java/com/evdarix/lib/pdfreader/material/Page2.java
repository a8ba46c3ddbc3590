/*
 * Models one page of a Material: display texts, its zero-based index, an optional Region, and a
 * PageData record holding size, file names, image resources and the article reference. The
 * constructor derives landscape from width and height and, as its last step, creates the pagebox
 * controller for this page, so the controller receives a page whose fields other than region are
 * already set. File and thumbnail Uris are built on demand by joining the product Uri with names
 * from PageData, which setFileNames and setResources supply after construction.
 */
package com.evdarix.lib.pdfreader.material;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.Product;

public class Page2 {

    @NonNull
    private final Material          source;
    @NonNull
    private final com.evdarix.lib.pdfreader.pagebox.Page2 controller;

    private int     index;
    @Nullable
    private final String          title;
    @Nullable
    private final String          subtitle;
    @Nullable
    private String          caption;
    @Nullable
    private String          name;

    @Nullable
    private Region          region;
    @NonNull
    private final PageData           data = new PageData();

    public Page2 (@NonNull Material source, int index, @Nullable String title, @Nullable String subtitle, @NonNull String name, float width, float height, @Nullable String caption) {

        this.source = source;
        this.title  = title;
        this.subtitle = subtitle;
        this.name   = name;

        this.data.width  = width;
        this.data.height = height;
        // Square pages, including the 0 by 0 page from createEmpty, count as portrait because the
        // test is strict.
        this.data.landscape = width > height;

        this.index   = index;
        this.caption = caption;

        this.controller = new com.evdarix.lib.pdfreader.pagebox.Page2(source.getProduct(), this);
    }

    @Nullable
    public String 				            getTitle() { return this.title; }

    @Nullable
    public String 				            getSubtitle() { return this.subtitle; }

    @Nullable
    public String 					        getCaption() { return this.caption; }

    @Nullable
    public Region                           getRegion() { return this.region; }

    @NonNull
    public Product						    getProduct() { return this.source.getProduct(); }

    @NonNull
    public com.evdarix.lib.pdfreader.pagebox.Page2 							    getController()                         { return this.controller; }

    public float                            getHeight() 			                { return this.data.height; }

    public float				            getWidth()                              { return this.data.width; }

    /**
     * Boxes the primitive selected flag, so the result is never null.
     */
    public Boolean 						    getFlag()  						        { return this.data.selected; }

    public int								getPage() 								{ return this.data.page; }

    public int 								getIndex() 								{ return this.index; }

    /**
     * Joins with a slash; if thumbUrl was never set, Java string concatenation inserts the text
     * "null".
     */
    public Uri 								getThumbUri()                           { return Uri.parse(this.getProduct().getUri() + "/" + this.data.thumbUrl); }

    public Uri 								getFileUri() 							{ return Uri.parse(this.getProduct().getUri() + "/" + this.data.fileName); }

    @Nullable
    public String                           getReference()                          { return this.data.articleName; }

    /**
     * The Boolean locked is unboxed into a primitive field, so passing null throws a
     * NullPointerException; setResources and setReference unbox their Boolean arguments the same
     * way.
     */
    public void setFileNames(String fileKey, String fileName, Boolean locked) {
        this.data.fileKey   = fileKey;
        this.data.fileName  = fileName;
        this.data.locked    = locked;
    }

    public void setResources(String imgUrl, String thumbUrl, Boolean hasThumb) {
        this.data.imageUrl = imgUrl;
        this.data.thumbUrl = thumbUrl;
        this.data.hasThumb = hasThumb;
    }

    public void setRegion(Region region) { this.region = region; }

    public void setIndex(int index) { this.index = index; }

    public void setReference(String key, @NonNull String reference, Boolean flag) {
        // reference is "<article>#<page>"; without a page part the page is 1
        int lposSharp = reference.lastIndexOf("#");
        // lastIndexOf splits at the final hash, so "a#b#3" gives name "a#b" and page 3. A
        // non-numeric suffix, including the empty one from a trailing hash, makes Integer.valueOf
        // throw NumberFormatException before any field changes.
        if (lposSharp != -1) {
            this.data.page = Integer.valueOf(TextUtils.substring(reference, lposSharp + 1, reference.length()));
        } else {
            this.data.page = 1;
        }

        this.data.articleKey	= key;
        // Without a hash the whole reference becomes the article name, e.g. "story" gives name
        // "story" and page 1.
        this.data.articleName   = (lposSharp != -1) ? TextUtils.substring(reference, 0, lposSharp) : reference;
        this.data.selected = flag;
    }

    /**
     * Placeholder page with index 0, empty texts and zero size; its controller is still created.
     */
    public static Page2 createEmpty(@NonNull Material material) {
        return new Page2(material, 0,  "", "", "",  0, 0, "");
    }

    /**
     * Public mutable record that Page2 fills through its setters; it is Parcelable so its contents
     * can be written to and read from an Android Parcel.
     */
    public static class PageData implements Parcelable {

        @Nullable
        public String 					fileKey;
        @Nullable
        public String 					fileName;
        @Nullable
        public String 					imageUrl;
        @Nullable
        public String 					thumbUrl;
        @Nullable
        public String                   articleKey;
        @Nullable
        public String					articleName;

        public int 							page;

        public float 						height;
        public float 						width;

        public boolean                      locked;
        public boolean                      hasThumb;
        public boolean 						selected;
        public boolean                      landscape;

        public PageData () {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel (@NonNull Parcel output, int flags) {
            output.writeString(this.imageUrl);
            output.writeString(this.thumbUrl);
            output.writeInt(booleanToInt(this.hasThumb));
            output.writeString(this.articleKey);
            output.writeString(this.articleName);
            output.writeInt(booleanToInt(this.selected));
            output.writeString(this.fileKey);
            output.writeString(this.fileName);
            output.writeInt(booleanToInt(this.locked));
            output.writeInt(this.page);
            output.writeFloat(this.width);
            output.writeFloat(this.height);
            output.writeInt(booleanToInt(this.landscape));
        }

        /**
         * Reads in the same order writeToParcel writes; any nonzero int reads back as true.
         */
        public PageData (@NonNull Parcel input) {
            this.imageUrl		= input.readString();
            this.thumbUrl		= input.readString();
            this.hasThumb	    = intToBoolean(input.readInt());
            this.articleKey   	= input.readString();
            this.articleName	= input.readString();
            this.selected	    = intToBoolean(input.readInt());
            this.fileKey   	    = input.readString();
            this.fileName	    = input.readString();
            this.locked	        = intToBoolean(input.readInt());
            this.page           = input.readInt();
            this.width          = input.readFloat();
            this.height         = input.readFloat();
            this.landscape      = intToBoolean(input.readInt());
        }

        /**
         * Required by the Parcelable contract so Android can rebuild PageData instances and arrays
         * from a Parcel.
         */
        public static final Creator<PageData> CREATOR = new Creator<PageData>() {
            @NonNull
            @Override
            public PageData createFromParcel(@NonNull Parcel in) {
                return new PageData(in);
            }

            @NonNull
            @Override
            public PageData[] newArray(int size) {
                return new PageData[size];
            }
        };
    }

    private static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    private static boolean intToBoolean(int i) {
        return i != 0;
    }
}
