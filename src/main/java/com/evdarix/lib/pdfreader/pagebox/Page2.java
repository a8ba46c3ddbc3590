/*
 * Builds the hit-test layer for one page. It pairs a material page with its Product, reads the
 * page's box file through AssetLoader, and turns each described box into a PageBox in normalized
 * page coordinates. The constructor sets pageWidth and pageHeight before creating any PageBox,
 * because each box divides its position by them. The find methods then test a normalized point
 * against each box's rectangle or icon area, filtered by type.
 */
package com.evdarix.lib.pdfreader.pagebox;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdfreader.util.plist.AssetLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Page2
{
    @NonNull
    protected final static String tag = "b";

    @NonNull
    protected final Product product;
    @NonNull
    protected final com.evdarix.lib.pdfreader.material.Page2 source;
    /**
     * Kept in file order. findBox and findBoxOfTypes scan backwards, so among overlapping boxes
     * the one listed later wins.
     */
    @NonNull
    protected final ArrayList<PageBox> boxes = new ArrayList<>();
    /**
     * Both stay 0 when no box file is named or loading fails.
     */
    protected float pageWidth = 0, pageHeight = 0;


    public Page2(@NonNull Product _product, @NonNull com.evdarix.lib.pdfreader.material.Page2 _material)
    {
        this.product = _product;
        this.source = _material;

        // Open boxes

        String filePath = this.getBoxFilePath();
        // No caption means no box file, so the page has no boxes.
        if (filePath != null)
        {
            try {
                Log.d(tag, "loading box file " + filePath);
                Map<String, Object> revTop = AssetLoader.read(filePath);
                // Concatenating with an empty string accepts numeric or string values. A missing
                // key becomes the text null and throws, and the catch below then leaves the page
                // with no boxes.
                this.pageWidth = Float.valueOf("" + revTop.get("MLPageWidth"));
                this.pageHeight = Float.valueOf("" + revTop.get("MLPageHeight"));
                if (revTop.containsKey("MLPageBoxes")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Map<String, Object>> boxes = (ArrayList<Map<String, Object>>) revTop.get("MLPageBoxes");
                    // Entries without MLBoxType are skipped, so every stored box has a non-null
                    // type.
                    for (Map<String, Object> rect : boxes) {
                        if (rect.get("MLBoxType") != null)
                        {
                            this.boxes.add(new PageBox(this, rect));
                        }
                    }
                }
            } catch (Throwable _e) {
                _e.printStackTrace();
            }
        }
    }

    // Public

    @Nullable
    public PageBox findBox(float _X, float _Y, @Nullable String _Type) {
        // A point hits a box when it lies in the box rectangle or in its icon bounds, both in 0 to
        // 1 page coordinates. A null type matches any box.
        for (int i = this.boxes.size() - 1; i >= 0; --i) {
            PageBox box = this.boxes.get(i);
            if ((box.getBoxRect().contains(_X, _Y) || box.getIconBounds().contains(_X, _Y)) && (_Type == null || _Type.equals(box.getType()))) {
                return box;
            }
        }

        return null;
    }

    @Nullable
    public PageBox findBoxOfTypes(float _X, float _Y, @NonNull List<String> _Types) {
        for (int i = this.boxes.size() - 1; i >= 0; --i) {
            PageBox box = this.boxes.get(i);
            if ((box.getBoxRect().contains(_X, _Y) || box.getIconBounds().contains(_X, _Y)) && _Types.contains(box.getType())) {
                return box;
            }
        }

        return null;
    }

    @NonNull
    public ArrayList<PageBox> findBoxesOfTypes(float _X, float _Y, @NonNull List<String> _Types) {
        ArrayList<PageBox> result = new ArrayList<>();
        // Unlike the two find methods above, this returns every match, in file order.
        for (PageBox box : this.boxes) {
            if ((box.getBoxRect().contains(_X, _Y) || box.getIconBounds().contains(_X, _Y)) && _Types.contains(box.getType())) {
                result.add(box);
            }
        }

        return result;
    }

    // Getters

    @NonNull
    public ArrayList<PageBox> getBoxesOfTypes(@NonNull List<String> types) {
        ArrayList<PageBox> result = new ArrayList<>();
        for (PageBox box : this.boxes) {
            if (types.contains(box.getType())) {
                result.add(box);
            }
        }

        return result;
    }

    @Nullable
    public String getBoxFilePath()
    {
        String caption = this.source.getCaption();
        // For example, product uri path /data/p and caption boxes/p1.plist give
        // /data/p/boxes/p1.plist. A null or empty caption gives null.
        if (caption != null && caption.length() > 0) {
            final String path = this.product.getUri().getPath();
            final File file = new File(path, caption);
            return file.getAbsolutePath();
        }

        return null;
    }

    // Getters
    @NonNull
    public com.evdarix.lib.pdfreader.material.Page2 getSource() {
        return this.source;
    }

    @NonNull
    public Product getProduct() {
        return product;
    }

    public float getPageWidth() {
        return pageWidth;
    }

    public float getPageHeight() {
        return pageHeight;
    }

    @NonNull
    public PageBox[] getBoxArray()  {
        return this.boxes.toArray(new PageBox[this.boxes.size()]);
    }
}
