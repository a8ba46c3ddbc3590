/*
 * Reads a release's manifest.xml with a SAX parser and turns each product element into a Product,
 * kept both in document order and in a table keyed by href. All parsing happens in the
 * constructor, and the inner handler adds to the outer instance's collections as elements arrive.
 * Any failure, from a missing file to a bad document, is logged and leaves only the products read
 * before it, possibly none.
 */
package com.evdarix.foundation;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.evdarix.foundation.loggers.Log;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ContentManifest {

    private static final String TAG = "MLFoundation";
    /**
     * Appended to the release directory path, so a path of /data/rel reads /data/rel/manifest.xml.
     */
    @NonNull
    public final static String MANIFEST_FILE = "/manifest.xml";

    @NonNull
    private final Uri mPath;

    @NonNull
    private List<Product> mProducts;

    /**
     * Maps href to Product; a later product with the same href replaces the earlier one here,
     * while both stay in mProducts.
     */
    private Hashtable<String, Product> mProductsByHref;

    /**
     * Set to this in the constructor so the handler can pass the owning manifest to each Product.
     */
    private ContentManifest mManifest;
    private FoundationContext mFoundationContext;

    public Uri getPath() {
        return mPath;
    }

    /**
     * Returns null when no product has that href.
     */
    public Product getProduct(String href) {
        return mProductsByHref.get(href);
    }

    /**
     * Returns a new array on each call, in manifest order.
     */
    public Product[] getProducts() {
        return mProducts.toArray(new Product[mProducts.size()]);
    }

    public ContentManifest(FoundationContext foundationContext, @NonNull Uri path) {
        mProducts = new ArrayList<>();
        mPath = path;
        mProductsByHref = new Hashtable<>();
        mManifest = this;
        mFoundationContext = foundationContext;

        Log.i(TAG, "new ContentManifest() from " + path.getPath() + MANIFEST_FILE);
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities from the manifest
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            ManifestHandler manifestHandler = new ManifestHandler();
            xr.setContentHandler(manifestHandler);
            xr.parse(new InputSource(new FileInputStream(path.getPath() + MANIFEST_FILE)));

        } catch (Exception e) {
            // Errors are logged with each stack frame and not rethrown, so a caller always gets a
            // manifest object, even when the file is absent or invalid.
            Log.e(TAG, "ContentManifest() -> " + e.toString());
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                Log.e(TAG, "    " + element.toString());
            }
        }
    }

    public class ManifestHandler extends DefaultHandler {

        /**
         * Depth of open elements per local name: raised on start, lowered on end, and removed at
         * zero.
         */
        @NonNull
        private final Hashtable<String, Integer> mIn = new Hashtable<>();

        private ManifestHandler() {
        }

        /**
         * Returns the current nesting depth for a name, or 0 when none is open.
         */
        private int inElement(String type) {
            if (mIn.containsKey(type)) {
                return mIn.get(type);
            } else {
                return 0;
            }
        }

        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {
            int count = mIn.containsKey(localName) ? mIn.get(localName) + 1: 1;
            mIn.put(localName, count);

            if (localName.equals("product")) {
                Product product;
                Log.d(TAG, "ContentManifest() -> product " + atts.getValue("", "href"));
                // Encrypted is true only when the attribute is present, non-empty and neither "0"
                // nor "false"; the check is case-sensitive, so "1" or "FALSE" gives true.
                mProducts.add(product = new Product(mManifest,
                        atts.getValue("", "href"),
                        atts.getValue("", "readername"),
                        atts.getValue("", "readerversion"),
                        atts.getValue("", "type"),
                        atts.getValue("", "encrypted") != null && !atts.getValue("", "encrypted").equals("0") && !atts.getValue("", "encrypted").isEmpty() && !atts.getValue("", "encrypted").equals("false"),
                        atts.getValue("", "key"),
                        mFoundationContext,
                        atts.getValue("", "title"),
                        atts.getValue("", "subtitle")));

                // A product without an href reaches this with a null key, which Hashtable rejects
                // with a NullPointerException; that ends the parse, is logged by the constructor,
                // and leaves the product in the list only.
                mProductsByHref.put(product.getHref(), product);
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) {
            if (mIn.containsKey(localName)) {
                if (mIn.get(localName) <= 1) {
                    mIn.remove(localName);
                } else {
                    mIn.put(localName, mIn.get(localName) - 1);
                }
            }
        }
    }
}
