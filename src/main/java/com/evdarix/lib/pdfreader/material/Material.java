/*
 * Loads a product's material.xml with a SAX parser and keeps what it reads: title, subtitle, issue
 * date parts, a navigation direction and the ordered list of pages with their assets. The
 * constructor does all the work. It builds the reader, hands it an inner MaterialHandler that
 * writes straight into the outer object's fields, and parses on the calling thread, so every
 * getter reflects the parse once construction returns. The handler tracks which element names are
 * open to decide which text and attributes belong to which field. At document end it reverses the
 * page list when navigation asks for it. A failed parse is logged and keeps whatever was read
 * before it.
 */
package com.evdarix.lib.pdfreader.material;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.foundation.Product;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Material
{
    // Constants
    @NonNull
    private final static String TAG = Material.class.getName() + "_TAG";

    // Members

    @NonNull
    private String m_Title = "";
    /**
     * Stays null unless a subtitle element with text is found inside document.
     */
    @Nullable
    private String m_Subtitle;
    @Nullable
    private String m_IssueDate = null;
    /**
     * All three stay 0 when their element is missing; month and day also fall back to 0 when their
     * text is not an integer.
     */
    private int m_IssueYear, m_IssueMonth, m_IssueDay;
    /**
     * Keyed by page title. A later page with the same title replaces the earlier entry here, while
     * both stay in m_Pages. This map is not reordered on reversal.
     */
    @NonNull
    private final Hashtable<String, Page2> m_PagesByTitle = new Hashtable<>();
    /**
     * Holds pages in document order, or in reverse order after endDocument when m_Reversed is set;
     * each page's index is kept equal to its position.
     */
    @NonNull
    private final ArrayList<Page2> m_Pages = new ArrayList<>();
    /**
     * Set only by a navigation element with direction reverse that is opened inside document but
     * outside data; read by endDocument.
     */
    private boolean m_Reversed = false;
    @NonNull
    private Product m_Product;

    // Constructor

    public Material(@NonNull final Product _Product) {
        m_Product = _Product;

        // Read xml
        try {
            // The file is expected at the product uri path plus /material.xml, for example
            // /data/p/material.xml for the path /data/p.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            // Do not resolve external entities
            try {
                // A parser that does not recognise these features throws SAXException, which is
                // swallowed so parsing still goes ahead.
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXException ignored) {
            }
            // The handler is an inner class, so its callbacks fill this object's fields directly
            // while parse runs.
            xmlReader.setContentHandler(new MaterialHandler());
            Log.i(TAG, "parse material.xml");
            xmlReader.parse(new InputSource(new FileInputStream(m_Product.getUri().getPath() + "/material.xml")));
        }
        catch (Exception e) {
            // Any exception ends the parse here, whether from a missing file, malformed XML or a
            // number the handler could not convert. Fields keep their defaults or what was read
            // until then, and the stack trace is logged frame by frame.
            Log.e(TAG, "Material() -> " + e.toString());
            StackTraceElement[] elems = e.getStackTrace();
            for (StackTraceElement x : elems) {
                Log.e(TAG, "    " + x.toString());
            }
        }
    }

    // Public API
    @NonNull
    public String getTitle() {
        return m_Title;
    }

    @Nullable
    public String getSubtitle() {
        return m_Subtitle;
    }

    @Nullable
    public String getIssueDate() {
        return m_IssueDate;
    }

    public int getIssueYear() {
        return m_IssueYear;
    }

    public int getIssueMonth() {
        return m_IssueMonth;
    }

    public int getIssueDay() {
        return m_IssueDay;
    }

    @Nullable
    public Page2 getPageAt(int _Index) {
        // An index that is negative or not below the size gives null instead of throwing.
        if (m_Pages.size() > _Index && _Index >= 0) {
            return m_Pages.get(_Index);
        }
        return null;
    }

    @NonNull
    public Page2[] getPages() {
        // Builds a new array on each call, so callers can't reorder m_Pages through it.
        return m_Pages.toArray(new Page2[m_Pages.size()]);
    }

    public boolean isReversed() {
        return m_Reversed;
    }

    // SAX Handler

    public class MaterialHandler extends DefaultHandler
    {
        // Members
        @NonNull
        private final Hashtable<String, Integer> m_Elements = new Hashtable<>();
        /**
         * The last page opened. It is not cleared when its element closes, so child elements are
         * applied only while elementDepth("page") is 1.
         */
        @Nullable
        private Page2 m_CurrentPage;

        // Private
        private int elementDepth(@NonNull String _Key) {
            // Depth is the number of currently open elements with this local name. A name never
            // opened, or already closed, counts as 0, so a check for 1 means it is open exactly
            // once.
            if (m_Elements.containsKey(_Key)) {
                return m_Elements.get(_Key);
            }
            else {
                return 0;
            }
        }

        // SAX callback
        @Override
        public void characters(@NonNull final char[] _CharsBuffer, final int _Start, final int _Length)
        {
            // Text is taken only inside the document element. The checks below pick the first
            // field element that is open, in the order title, subtitle, date, year, month, day.
            if (elementDepth("document") == 1)
            {
                // Turns the whole buffer into a String and cuts out this chunk; SAX may deliver
                // one element's text in several chunks.
                String s = (new String(_CharsBuffer)).substring(_Start, _Start + _Length);
                if (elementDepth("title") == 1)
                {
                    Log.d(TAG, "Material() -> title = " + s);
                    // The title appends each chunk, so text split across callbacks is joined; the
                    // fields below keep only the latest chunk.
                    m_Title += s;
                }
                else if (elementDepth("subtitle") == 1)
                {
                    Log.d(TAG, "Material() -> subtitle = " + s);
                    m_Subtitle = s;
                }
                else if (elementDepth("issuedate") == 1)
                {
                    Log.d(TAG, "Material() -> issuedate = " + s);
                    m_IssueDate = s;
                }
                else if (elementDepth("issueyear") == 1)
                {
                    Log.d(TAG, "Material() -> issueyear = " + s);
                    // Unlike month and day, a non-numeric year throws out of the handler and ends
                    // the parse in the constructor's catch.
                    m_IssueYear = Integer.valueOf(s);
                }
                else if (elementDepth("issuemonth") == 1)
                {
                    Log.d(TAG, "Material() -> issuemonth = " + s);
                    try {
                        m_IssueMonth = Integer.valueOf(s);
                    }
                    catch (NumberFormatException e) {
                        // A non-numeric month is stored as 0, the same as a missing one.
                        m_IssueMonth = 0;
                    }
                }
                else if (elementDepth("issueday") == 1)
                {
                    Log.d(TAG, "Material() -> issueday = " + s);
                    try {
                        m_IssueDay = Integer.valueOf(s);
                    }
                    catch (NumberFormatException e) {
                        m_IssueDay = 0;
                    }
                }
            }
        }

        @Override
        public void endDocument() {
            // Reverses once, after all pages are known, then renumbers each page to match its new
            // position. With three pages, the one created with index 2 becomes index 0.
            if (m_Reversed) {
                Collections.reverse(m_Pages);
                for (int i = 0; i < m_Pages.size(); ++i) {
                    m_Pages.get(i).setIndex(i);
                }
            }
        }

        @Override
        public void endElement(final String _Uri, final String _LocalName, final String _Name)
        {
            // Lowers the open count for this name and removes the key when it reaches zero, so
            // elementDepth returns 0 again. Closing a name that was never counted is ignored.
            if (m_Elements.containsKey(_LocalName)) {
                if (m_Elements.get(_LocalName) > 1) {
                    m_Elements.put(_LocalName, m_Elements.get(_LocalName) - 1);
                } else {
                    m_Elements.remove(_LocalName);
                }
            }
        }

        @Override
        public void startElement(final String _Uri, @NonNull final String _LocalName, final String _Name, @NonNull final Attributes _Attributes)
        {
            // Counts this element as open before the checks below, so for a page element
            // elementDepth("page") is already 1 inside its children's handling.
            m_Elements.put(_LocalName, m_Elements.containsKey(_LocalName) ? m_Elements.get(_LocalName) + 1 : 1);
            // Page-level elements are read only while exactly one data element is open; navigation
            // is considered only outside data.
            if (elementDepth("data") == 1)
            {
                if (_LocalName.equals("page"))
                {
                    Log.d(TAG, "Material() -> page " + _Attributes.getValue("", "id"));
                    // The index is the current list size, so pages are numbered 0, 1, 2 and so on
                    // in document order. A missing width or height makes Float.valueOf throw,
                    // which ends the parse.
                    m_CurrentPage = new Page2(
                        Material.this,
                        m_Pages.size(),
                        _Attributes.getValue("", "id"),
                        _Attributes.getValue("", "label"),
                        _Attributes.getValue("", "title"),
                        Float.valueOf(_Attributes.getValue("", "width")),
                        Float.valueOf(_Attributes.getValue("", "height")),
                        _Attributes.getValue("", "boxes")
                    );
                    m_PagesByTitle.put(m_CurrentPage.getTitle(), m_CurrentPage);
                    m_Pages.add(m_CurrentPage);
                }
                else if ((m_CurrentPage != null) && elementDepth("page") == 1)
                {
                    if (_LocalName.equals("ldpage"))
                    {
                        Log.d(TAG, "Material() -> page " + m_CurrentPage.getTitle() + " -> ldpage " + _Attributes.getValue("", "src"));
                        // The encrypted flag is true only for the exact values 1 or true; an
                        // absent or any other value gives false.
                        m_CurrentPage.setFileNames(
                            _Attributes.getValue("", "format"),
                            _Attributes.getValue("", "src"),
                            (_Attributes.getValue("", "encrypted") != null) && (_Attributes.getValue("", "encrypted").equals("1") || _Attributes.getValue("", "encrypted").equals("true"))
                        );
                    }
                    else if (_LocalName.equals("thumbnail"))
                    {
                        Log.d(TAG, "Material() -> page " + m_CurrentPage.getTitle() + " -> thumbnail " + _Attributes.getValue("", "src"));
                        m_CurrentPage.setResources(
                            _Attributes.getValue("", "format"),
                            _Attributes.getValue("", "src"),
                            (_Attributes.getValue("", "encrypted") != null) && (_Attributes.getValue("", "encrypted").equals("1") || _Attributes.getValue("", "encrypted").equals("true"))
                        );
                    }
                    else if (_LocalName.equals("hdpage"))
                    {
                        Log.d(TAG, "Material() -> page " + m_CurrentPage.getTitle() + " -> hdpage " + _Attributes.getValue("", "src"));
                        m_CurrentPage.setReference(
                            _Attributes.getValue("", "format"),
                            _Attributes.getValue("", "src"),
                            (_Attributes.getValue("", "encrypted") != null) && (_Attributes.getValue("", "encrypted").equals("1") || _Attributes.getValue("", "encrypted").equals("true"))
                        );
                    }
                    else if (_LocalName.equals("tileset"))
                    {
                        Log.d(TAG, "Material() -> tileset " + Integer.valueOf(_Attributes.getValue("", "xcount")) + "x" + Integer.valueOf(_Attributes.getValue("", "ycount")));
                        // Each tileset gives the page a new region sized xcount by ycount, and the
                        // tiles that follow are added to it.
                        m_CurrentPage.setRegion(
                            new Region(
                                m_CurrentPage,
                                Integer.valueOf(_Attributes.getValue("", "xcount")),
                                Integer.valueOf(_Attributes.getValue("", "ycount"))
                            )
                        );
                    }
                    else if ((elementDepth("tileset") == 1) && _LocalName.equals("tile") && (m_CurrentPage.getRegion() != null))
                    {
                        Log.d(TAG, "Material() -> tile " + _Attributes.getValue("", "src"));
                        // Tiles are accepted only inside an open tileset of a page that already
                        // has a region; width and height must parse as integers or the parse ends.
                        m_CurrentPage.getRegion().addHotspot(
                            new Hotspot(
                                m_CurrentPage.getRegion(),
                                _Attributes.getValue("", "format"),
                                _Attributes.getValue("", "src"),
                                Integer.valueOf(_Attributes.getValue("", "width")),
                                Integer.valueOf(_Attributes.getValue("", "height")),
                                (_Attributes.getValue("", "encrypted") != null) && (_Attributes.getValue("", "encrypted").equals("1") || _Attributes.getValue("", "encrypted").equals("true"))
                            )
                        );
                    }
                }
            }
            else if (elementDepth("document") == 1) {
                if (_LocalName.equals("navigation")) {
                    // Only the exact value reverse sets the flag, and endDocument applies it to
                    // the page list.
                    String direction = _Attributes.getValue("", "direction");
                    if (direction != null && direction.equals("reverse")) {
                        m_Reversed = true;
                    }
                }
            }
        }
    }

    @NonNull
    public Product getProduct() {
        return m_Product;
    }

    public static String getTag() {
        return TAG;
    }
}
