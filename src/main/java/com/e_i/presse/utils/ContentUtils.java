/*
 * Builds ContentLight summaries from full content objects by mapping the concrete class to a
 * ContentType, extracts the section and last keyword from a relative URL with ApplicationData
 * defaults as fallback, and matches section names against three fixed values. URL parsing cuts
 * everything from the first "+" and one trailing slash before splitting on "/".
 */
package com.e_i.presse.utils;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.editorial.content.Gallery;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.core.utils.StringUtils;

public class ContentUtils {

    private static final String EVENT_SECTION = "evenements";
    private static final String EXPERT_STATEMENT_SECTION = "paroles-d-experts";
    private static final String BRAND_CONTENT_SECTION = "brand-content";

    private static final String INTEREST_ZONE_MARKER = "+";
    /**
     * split takes a regex, where + is a quantifier, so the marker is escaped.
     */
    private static final String INTEREST_ZONE_MARKER_REGEX = "\\" + INTEREST_ZONE_MARKER;
    private static final String FORWARD_SLASH = "/";

    /**
     * Returns null for any ContentBase that is none of the seven handled subclasses; base must not
     * be null, since the access check below dereferences it even when no type matched.
     */
    public static ContentLight convertContentBaseInContentLight(ContentBase base) {
        ContentType contentType = ContentType.UNKNOWN;

        // The first matching instanceof wins, so a subclass check must stay above its parent's.
        if (base instanceof Article) {
            contentType = ContentType.ARTICLE;
        }
        else if (base instanceof Audio) {
            contentType = ContentType.AUDIO;
        }
        else if (base instanceof Gallery) {
            contentType = ContentType.GALLERY;
        }
        else if (base instanceof Live) {
            contentType = ContentType.LIVE;
        }
        else if (base instanceof RichContent) {
            contentType = ContentType.RICH_CONTENT;
        }
        else if (base instanceof Survey) {
            contentType = ContentType.SURVEY;
        }
        else if (base instanceof Video) {
            contentType = ContentType.VIDEO;
        }

        Image image;
        // Users with access get the first full image, or null when there is none, and others the
        // preview image; the same flag picks stand-first or preview text below.
        if (base.getHasUserAccessToContent()) {
            image = (!base.getImages().isEmpty() ? base.getImages().get(0) : null);
        }
        else {
            image = base.getPreviewImage();
        }

        if (contentType != ContentType.UNKNOWN) {
            return new ContentLight(base.getKey(), base.getRelativeUrl(), base.getTitle(), base.getHeadline(),
                    base.getHasUserAccessToContent() ? base.getStandFirst() : base.getPreviewText(), image, null,
                    base.getLastDate(), base.getCreationDate(), base.getNumberOfViews(), base.getHasUserAccessToContent(),
                    contentType, base.getMainKeyword(), base.getKeywords(), null, false);
        }

        return null;
    }

    /**
     * Returns the last path segment: "/sport/football/+zone" loses "+zone", then the trailing "/",
     * and "/sport/football" splits to "", "sport", "football", giving "football". A null or empty
     * URL, or one leaving no segments, yields the default keyword.
     */
    public static String getKeywordFromRelativeUrl(String relativeUrl) {
        String keyword = "";

        if (!StringUtils.isEmpty(relativeUrl)) {
            String[] sections = removeTrailingSlashed(removeInterestZone(relativeUrl)).split(FORWARD_SLASH);

            if (sections.length > 0) {
                keyword = sections[sections.length - 1];
            }
        }

        return StringUtils.isEmpty(keyword) ? ApplicationData.getGoogleDfpDefaultKeyword() : keyword;
    }

    /**
     * Returns the segment after the leading slash, so the same example gives "sport"; a URL
     * without a leading slash yields its second segment, and fewer than two segments yields the
     * default section.
     */
    public static String getSectionFromRelativeUrl(String relativeUrl) {
        String section = "";

        if (!StringUtils.isEmpty(relativeUrl)) {
            String[] sections = removeTrailingSlashed(removeInterestZone(relativeUrl)).split(FORWARD_SLASH);

            if (sections.length > 1) {
                section = sections[1];
            }
        }

        return StringUtils.isEmpty(section) ? ApplicationData.getGoogleDfpDefaultSection() : section;
    }

    private static String removeInterestZone(String string) {
        String updatedString = string;

        if (string.contains(INTEREST_ZONE_MARKER)) {
            // Keeps only the text before the first "+"; "a+b+c" gives "a".
            String[] stringPart = string.split(INTEREST_ZONE_MARKER_REGEX);
            updatedString = stringPart[0];
        }

        return updatedString;
    }

    private static String removeTrailingSlashed(String string) {
        String updatedString = string;

        // Removes at most one slash and never from a one-character string, so "/" stays "/" and
        // "a//" becomes "a/".
        if (!StringUtils.isEmpty(string) && string.length() > 1) {
            if (string.charAt(string.length() - 1) == '/') {
                updatedString = string.substring(0, string.length() - 1);
            }
        }

        return updatedString;
    }

    private static boolean isBrandContent(String section) {
        return (section != null && !StringUtils.isEmpty(section) && section.equals(BRAND_CONTENT_SECTION));
    }

    /**
     * True only for an exact, case-sensitive match with one of the three section constants.
     */
    public static boolean isBrandContentEventOrExpertStatement(String section) {
        return (section != null && !StringUtils.isEmpty(section) && (isBrandContent(section) || isEvent(section) || isExpertsStatement(section)));
    }

    private static boolean isEvent(String section) {
        return (section != null && !StringUtils.isEmpty(section) && section.equals(EVENT_SECTION));
    }

    private static boolean isExpertsStatement(String section) {
        return (section != null && !StringUtils.isEmpty(section) && section.equals(EXPERT_STATEMENT_SECTION));
    }
}
