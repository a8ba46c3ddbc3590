/*
 * Builds one DatedEdition from SAX events by storing XML attributes in mutable fields and
 * assembling objects as elements close. On start, product and universe elements become Edition and
 * Universe, a book element opens a fresh page list, each page element appends a Page to it, and
 * datedproduct supplies dates, key, access flags and counts. On end, each book becomes a Book over
 * its page list, and closing datedproduct wraps the key, flags, counts and all books into a
 * FormatPdf inside the result. Both callbacks share the fields as state, so product and universe
 * must start before datedproduct closes.
 */
package com.e_i.presse.webservice.newspaper

import com.e_i.presse.businessmodel.newspaper.Book
import com.e_i.presse.businessmodel.newspaper.DatedEdition
import com.e_i.presse.businessmodel.newspaper.Edition
import com.e_i.presse.businessmodel.newspaper.FormatPdf
import com.e_i.presse.businessmodel.newspaper.Page
import com.e_i.presse.businessmodel.newspaper.Universe
import com.e_i.presse.core.webservice.ParserUtils
import com.e_i.presse.core.webservice.XmlParserBase
import org.xml.sax.Attributes
import org.xml.sax.SAXException
import java.util.Date

class EditionPdfFormatParser : XmlParserBase<DatedEdition>() {

    companion object {
        //Books
        private const val BOOK_CODE_KEY = "code"

        private const val BOOK_IMAGE_KEY = "image"

        private const val BOOK_IS_SECURED_KEY = "allowed"

        private const val BOOK_KEY = "book"

        private const val BOOK_LABEL_KEY = "label"

        /**
         * Prefix for a generated book code when the book element has none, so the third book
         * without a code becomes B_3.
         */
        private const val BOOK_PREFIX_KEY = "B_"

        private const val BOOK_USER_IS_ALLOWED_KEY = "secured"

        // DatedEdition
        private const val DATED_EDITION_DATE_KEY = "date"

        private const val DATED_EDITION_END_DATE_KEY = "end"

        private const val DATED_EDITION_FILE_SIZE_KEY = "size"

        private const val DATED_EDITION_IMAGE_KEY = "image"

        private const val DATED_EDITION_IS_SECURED_KEY = "secured"

        /**
         * This element's start carries the edition-level attributes, and its end produces the
         * result.
         */
        private const val DATED_EDITION_KEY = "datedproduct"

        private const val DATED_EDITION_KEY_KEY = "key"

        private const val DATED_EDITION_NUMBER_OF_AVAILABLE_PAGES_KEY = "completepages"

        private const val DATED_EDITION_NUMBER_OF_PAGES_KEY = "pages"

        private const val DATED_EDITION_USER_IS_ALLOWED_KEY = "allowed"

        private const val DATED_EDITION_VERSION_KEY = "version"

        // Editions
        private const val EDITION_CODE_KEY = "code"

        private const val EDITION_KEY = "product"

        private const val EDITION_LABEL_KEY = "label"

        // Pages
        private const val PAGE_CODE_KEY = "code"

        private const val PAGE_CONTAINS_FILE_KEY = "file"

        private const val PAGE_IMAGE_KEY = "image"

        private const val PAGE_KEY = "page"

        private const val PAGE_LABEL_KEY = "label"

        private const val PAGE_POSITION_IN_NEWSPAPER_KEY = "position"

        /**
         * Prefix for a generated page code, numbered within the current book, so a fourth page
         * without a code becomes P_4.
         */
        private const val PAGE_PREFIX_KEY = "P_"

        // Universes
        private const val UNIVERSE_CODE_KEY = "code"

        private const val UNIVERSE_KEY = "universe"

        private const val UNIVERSE_LABEL_KEY = "label"
    }

    private var bookCode: String? = null
    private var bookImageUrl: String? = null
    private var bookIsRestrictedByResource = false
    private var bookIsUserGrantedAccess = false
    private var bookLabel: String? = null
    private var edition: Edition? = null
    private var endOfAvailabilityDate: Date? = null
    private var imageUrl: String? = null
    private var isRestrictedByResource = false
    private var isUserGrantedAccess = false
    private var key: String? = null
    private var numberOfAvailablePages = 0
    private var numberOfPages = 0
    private var publicationDate: Date? = null
    private var size = 0
    private var universe: Universe? = null
    private var versionDate: Date? = null
    private var webUrl: String? = null
    /**
     * Holds every Book closed during the parse and is never cleared, so all of them go into the
     * FormatPdf.
     */
    private var books: MutableList<Book> = ArrayList()
    /**
     * Pages of the book being read. A new list replaces it at each book start, so a finished Book
     * keeps its own list, untouched by later pages.
     */
    private var pages: MutableList<Page> = ArrayList()

    /**
     * Replace the http of the imageUrl with an https
     * @param imageUrl the image Url
     * @return the new image url
     */
    private fun convertImageUrl(imageUrl: String?): String? {
        return imageUrl?.replace("http://", "https://")
    }

    /**
     * Only the exact string "1" counts as true; "true", "0" or a missing attribute (null) give
     * false.
     */
    private fun toBoolean(value: String?): Boolean {
        return "1" == value
    }

    @Throws(SAXException::class)
    override fun endElement(uri: String?, localName: String?, name: String?) {
        super.endElement(uri, localName, name)
        if (localName == BOOK_KEY) {
            // A missing or empty code falls back to B_ plus the book's 1-based position among the
            // books closed so far.
            if (bookCode.isNullOrEmpty()) {
                bookCode = BOOK_PREFIX_KEY + (books.size + 1)
            }
            // The Book holds the current pages list itself; startElement swaps in a new list for
            // the next book rather than clearing this one.
            books.add(
                Book(
                    bookCode!!,
                    bookLabel,
                    bookImageUrl,
                    pages
                )
            )
        } else {
            // The result is set only when the key, publication date, universe and edition have all
            // been read; otherwise closing datedproduct leaves the result as it was.
            if (localName == DATED_EDITION_KEY
                && key != null
                && publicationDate != null
                && universe != null
                && edition != null
            ) {
                val pdf = FormatPdf(
                    isRestrictedByResource,
                    isUserGrantedAccess,
                    key!!,
                    numberOfAvailablePages,
                    size,
                    books
                )
                // The !! assertions cannot fail because the condition above checked each of these
                // values.
                result = DatedEdition(
                    publicationDate!!,
                    endOfAvailabilityDate,
                    versionDate,
                    imageUrl,
                    universe!!,
                    edition!!,
                    pdf,
                    null
                )
            }
        }
    }

    @Throws(SAXException::class)
    override fun startElement(
        uri: String?,
        localName: String?,
        qName: String?,
        attributes: Attributes?
    ) {
        super.startElement(uri, localName, qName, attributes)
        if (attributes != null && localName != null) {
            var code: String
            var label: String
            when (localName) {
                EDITION_KEY -> {
                    // The code and label variables are declared non-null, so a product or universe
                    // element lacking either attribute makes the parse throw.
                    code = attributes.getValue(EDITION_CODE_KEY)
                    label = attributes.getValue(EDITION_LABEL_KEY)
                    edition = Edition(code, label)
                }
                UNIVERSE_KEY -> {
                    code = attributes.getValue(UNIVERSE_CODE_KEY)
                    label = attributes.getValue(UNIVERSE_LABEL_KEY)
                    universe = Universe(code, label)
                }
                BOOK_KEY -> {
                    bookCode = attributes.getValue(BOOK_CODE_KEY)
                    bookLabel = attributes.getValue(BOOK_LABEL_KEY)
                    bookImageUrl = convertImageUrl(attributes.getValue(BOOK_IMAGE_KEY))
                    bookIsRestrictedByResource =
                        toBoolean(attributes.getValue(BOOK_IS_SECURED_KEY))
                    bookIsUserGrantedAccess =
                        toBoolean(attributes.getValue(BOOK_USER_IS_ALLOWED_KEY))
                    pages = ArrayList()
                }
                PAGE_KEY -> {
                    // A missing or non-numeric position attribute makes the parse throw.
                    val position =
                        attributes.getValue(PAGE_POSITION_IN_NEWSPAPER_KEY).toInt()
                    val pageCode = attributes.getValue(PAGE_CODE_KEY)
                    label = attributes.getValue(PAGE_LABEL_KEY)
                    val pageImageUrl = convertImageUrl(attributes.getValue(PAGE_IMAGE_KEY))
                    val containsFile = toBoolean(attributes.getValue(PAGE_CONTAINS_FILE_KEY))
                    // When the page code is missing or empty, it becomes P_ plus the page's
                    // 1-based index in the current book, for example P_1 for the first page.
                    pages.add(
                        Page(
                            position,
                            if (pageCode.isNullOrEmpty()) PAGE_PREFIX_KEY + (pages.size + 1) else pageCode,
                            label,
                            containsFile,
                            pageImageUrl
                        )
                    )
                }
                DATED_EDITION_KEY -> {
                    // The publication date is read with ParserUtils.parseDate, while the end and
                    // version dates go through parseDateWithTime.
                    publicationDate =
                        ParserUtils.parseDate(attributes.getValue(DATED_EDITION_DATE_KEY))
                    endOfAvailabilityDate =
                        ParserUtils.parseDateWithTime(attributes.getValue(DATED_EDITION_END_DATE_KEY))
                    versionDate =
                        ParserUtils.parseDateWithTime(attributes.getValue(DATED_EDITION_VERSION_KEY))
                    key = attributes.getValue(DATED_EDITION_KEY_KEY)
                    isRestrictedByResource =
                        toBoolean(attributes.getValue(DATED_EDITION_IS_SECURED_KEY))
                    isUserGrantedAccess =
                        toBoolean(attributes.getValue(DATED_EDITION_USER_IS_ALLOWED_KEY))
                    imageUrl = convertImageUrl(attributes.getValue(DATED_EDITION_IMAGE_KEY))
                    // The pages, completepages and size attributes must all be present and
                    // integer, or the parse throws.
                    numberOfPages =
                        attributes.getValue(DATED_EDITION_NUMBER_OF_PAGES_KEY).toInt()
                    numberOfAvailablePages =
                        attributes.getValue(DATED_EDITION_NUMBER_OF_AVAILABLE_PAGES_KEY).toInt()
                    size = attributes.getValue(DATED_EDITION_FILE_SIZE_KEY).toInt()
                }
            }
        }
    }
}
