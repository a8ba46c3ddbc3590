/*
 * Static helpers that turn app content into Google Ad Manager request data. They build ad unit
 * paths from the app key plus a section taken from a relative URL. They map content classes to
 * content-type codes and collect comma-joined section or keyword lists from content keywords or
 * keyword blocks. getAdRequest assembles the request from an AdTargeting. Section and keyword
 * extraction delegates to ContentUtils, and edition sections are remapped through AdUnitHelper.
 */
package com.e_i.presse.helpers.dfpads;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.Audio;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.Gallery;
import com.e_i.presse.businessmodel.editorial.content.Live;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.RichLive;
import com.e_i.presse.businessmodel.editorial.content.Survey;
import com.e_i.presse.businessmodel.editorial.content.Video;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.ContextExtensionsKt;
import com.e_i.presse.utils.ContentUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.teads.adapter.admob.TeadsAdapter;
import tv.teads.sdk.TeadsMediationSettings;

public class AdUtils {

    /**
     * Content-type codes sent as targeting values: single letters for most types, and class-like
     * names for the two rich types.
     */
    private static final String ARTICLE_VALUE = "a";
    private static final String AUDIO_VALUE = "s";
    private static final String GALLERY_VALUE = "g";
    private static final String LIVE_VALUE = "l";
    private static final String RICH_CONTENT_VALUE = "RichContent";
    private static final String LIVE_RICH_VALUE = "RichLive";
    private static final String SURVEY_VALUE = "p";
    private static final String VIDEO_VALUE = "v";

    private static final String COLOR_MODE_ENV = "darkmode";
    private static final String COLOR_MODE_LIGHT_VALUE = "non";
    private static final String COLOR_MODE_DARK_VALUE = "oui";

    private static final String MY_NEWS_AD_UNIT = "/mes-actus";

    private static final String DELIMITER_STRING = ",";

    /**
     * Keeps non-null sizes strictly narrower than maxWidth. A 320-wide size is dropped when
     * maxWidth is 320, and an empty input gives an empty array.
     */
    public static AdSize[] generateValidAdSizes(AdSize[] adSizes, int maxWidth){
        List<AdSize> resultAdSizeList = new ArrayList<>();

        for(AdSize adSize : adSizes){
            if(adSize != null && adSize.getWidth() < maxWidth){
                resultAdSizeList.add(adSize);
            }
        }

        return resultAdSizeList.toArray(new AdSize[resultAdSizeList.size()]);
    }

    private static String getActualPartialAdUnit(final String section) {
        String actualAdUnit;
        HashMap<String, String> map = AdUnitHelper.getAdUnitMap();

        //If there`s an ad Unit.
        if(map != null && map.containsKey(section) ) {
            actualAdUnit = map.get(section);
        }else {
            actualAdUnit = section;
        }
        return actualAdUnit;
    }

    public static AdManagerAdRequest getAdRequest(final Context context, final AdTargeting adTargeting, @Nullable final Integer listenerKey) {

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        BaseBundle customTargeting = adTargeting.getCustomTargeting();
        if (customTargeting != null && !customTargeting.isEmpty()) {
            for (String key : customTargeting.keySet()) {
                // Values are read with getString, so a missing, null or non-string value is sent
                // as the empty default.
                builder.addCustomTargeting(key, customTargeting.getString(key, ""));
            }
        }

        // A missing authorisation counts as not authorised, and "npa" set to 1 asks Google for
        // non-personalised ads.
        if (SessionData.getUserAuthorisation() == null || !SessionData.getUserAuthorisation().isGoogleAdsAuthorised()) {
            builder.addCustomTargeting("npa", "1");
        }

        if (!StringUtils.isEmpty(adTargeting.getContentUrl())) {
            builder.setContentUrl(adTargeting.getContentUrl());
        }

        // Teads mediation extras are attached only when a listener key is given. The page slot URL
        // is set only when the absolute URL is non-null.
        if (listenerKey != null) {
            TeadsMediationSettings.Builder teadsMediationSettingsBuilder = new TeadsMediationSettings.Builder();
            teadsMediationSettingsBuilder.setMediationListenerKey(listenerKey);
            if (adTargeting.getAbsoluteUrl() != null)
                teadsMediationSettingsBuilder.pageSlotUrl(adTargeting.getAbsoluteUrl().toString());
            builder.addNetworkExtrasBundle(TeadsAdapter.class,
                    teadsMediationSettingsBuilder.build().toBundle());
        }

        // Send the dark mode line status of the phone to differentiate the ads.
        builder.addCustomTargeting(COLOR_MODE_ENV,
                ContextExtensionsKt._isAppInDarkMode(context) ? COLOR_MODE_DARK_VALUE : COLOR_MODE_LIGHT_VALUE);
        // Send the DFP environment.
        builder.addCustomTargeting(AdTargeting.DFP_ENV,
                ApplicationData.getDfpEnvironment());
        // Dark mode and environment values are added after the bundle entries, on every request.
        return builder.build();
    }

    /**
     * Formats sizes as nested arrays. For example, 300x250 and 320x50 give "[[300,250],[320,50]]".
     * A fluid size is quoted using its string form, and null entries are skipped.
     */
    public static String getAdSizesString(AdSize[] adSizes){
        StringBuilder builtString = new StringBuilder();
        builtString.append("[");

        int lastCommaIndex;
        for(AdSize adSize : adSizes){
            if(adSize != null) {
                if (adSize.isFluid()) {
                    builtString.append("['").append(adSize).append("'],");
                } else {
                    builtString.append("[").append(adSize.getWidth()).append(",").append(adSize.getHeight()).append("],");
                }
            }
        }
        // Removes the trailing comma left by the last entry. With no usable sizes, lastIndexOf
        // returns -1 and the result is "[]". Index 0 cannot be a comma because "[" is there.
        lastCommaIndex = builtString.lastIndexOf(",");
        if(lastCommaIndex > 0){
            builtString.deleteCharAt(lastCommaIndex);
        }

        builtString.append("]");
        return builtString.toString();
    }


    /**
     * Without a section the result is just the app key. Otherwise it is the key, a slash, and the
     * possibly remapped section.
     */
    public static String getAdUnit(final String relativeUrl) {
        final String appAdUnit = ApplicationData.getGoogleDfpApplicationKey();
        final String section = getSectionFromRelativeUrl(relativeUrl);

        final String adUnit;  //WARNING: Must not be null, an empty string is expected.
        if(!StringUtils.isEmpty(section)) {
            final String partialAdUnit = getActualPartialAdUnit(section);
            adUnit = (appAdUnit +"/" +partialAdUnit);
        }else {
            adUnit = appAdUnit;
        }

        return adUnit;
    }

    /**
     * Checks run in order and the first match wins. Null content, or content matching none of
     * these classes, gets the article code "a".
     */
    public static String getContentTypeFromContent(@Nullable final ContentBase content) {
        if(content != null) {
            if(content instanceof Audio) {
                return AUDIO_VALUE;
            }else if(content instanceof Gallery) {
                return GALLERY_VALUE;
            }else if(content instanceof Live) {
                return LIVE_VALUE;
            }else if(content instanceof RichContent) {
                return RICH_CONTENT_VALUE;
            }else if(content instanceof RichLive) {
                return LIVE_RICH_VALUE;
            }else if(content instanceof Survey) {
                return SURVEY_VALUE;
            }else if(content instanceof Video) {
                return VIDEO_VALUE;
            }
        }
        return ARTICLE_VALUE;
    }

    public static String getContentUrlFromRelativeUrl(final String relativeUrl) {
        // A null or empty relative URL gives the base URL followed by "/".
        return (ApplicationData.getWebsiteBaseUrl())+(StringUtils.isEmpty(relativeUrl) ? "/" : relativeUrl);
    }

    /**
     * Maps each keyword's relative URL through the given function and drops repeats, keeping
     * first-seen order. Sections "sport", "sport", "metz" give "sport,metz". Null content or no
     * keywords gives an empty string.
     */
    private static String getSectionOrKeywordFromContent(final ContentBase content, final Function<String, String> extractSectionOrKeyword) {
        List<String> list = new ArrayList<>();
        if (content != null && content.getKeywords() != null && content.getKeywords().size() > 0) {
            for (final Keyword keyword : content.getKeywords()) {
                String sectionOrKeyword = extractSectionOrKeyword.apply(keyword.getRelativeUrl());
                if (!list.contains(sectionOrKeyword)) {
                    list.add(sectionOrKeyword);
                }
            }
        }

        return TextUtils.join(DELIMITER_STRING,list);
    }

    private static String getSectionOrKeywordFromKeywordBlock(final ScreenLayout layout, final Function<String, String> extractSectionOrKeyword) {
        List<String> list = new ArrayList<>();
        // Only KeywordBlockLayout blocks with a non-empty relative URL contribute. Other blocks,
        // null blocks and empty URLs are skipped, and repeats are dropped as in the content
        // version.
        if (layout != null && layout.getBlocks() != null && !layout.getBlocks().isEmpty()) {
            for (final BlockLayoutBase blockLayout : layout.getBlocks()) {
                String sectionOrKeyword = "";
                if (blockLayout != null && blockLayout instanceof KeywordBlockLayout) {
                    KeywordBlockLayout keywordBlockLayout = (KeywordBlockLayout) blockLayout;
                    if (!StringUtils.isEmpty(keywordBlockLayout.getRelativeUrl())) {
                        sectionOrKeyword = extractSectionOrKeyword.apply(keywordBlockLayout.getRelativeUrl());
                        if (!list.contains(sectionOrKeyword)) {
                            list.add(sectionOrKeyword);
                        }
                    }
                }
            }
        }

        return TextUtils.join(DELIMITER_STRING,list);
    }

    /**
     * Comma-joined, de-duplicated keywords taken from the content's keyword URLs.
     */
    public static String getKeywordFromContent(final ContentBase content) {
        return getSectionOrKeywordFromContent(content, new Function<String, String>() {
            @Override
            public String apply(String input) {
                return getKeywordFromRelativeUrl(input);
            }
        });
    }

    /**
     * Same as getKeywordFromContent, but reads the URLs of the layout's keyword blocks.
     */
    public static String getKeywordFromKeywordUrlOfBlock(final ScreenLayout layout) {
        return getSectionOrKeywordFromKeywordBlock(layout, new Function<String, String>() {
            @Override
            public String apply(String input) {
                return getKeywordFromRelativeUrl(input);
            }
        });
    }

    public static String getKeywordFromRelativeUrl(final String relativeUrl) {
        return ContentUtils.getKeywordFromRelativeUrl(relativeUrl);
    }

    /**
     * The main screen unit is the app key, a slash, and the configured main screen section.
     */
    public static String getMainAdUnit() {
        return (ApplicationData.getGoogleDfpApplicationKey())+"/"+ApplicationData.getGoogleDfpMainScreenAdUnitSection();
    }

    /**
     * MY_NEWS_AD_UNIT already starts with a slash, so it is appended directly to the key.
     */
    public static String getMyNewsAdUnit() {
        return (ApplicationData.getGoogleDfpApplicationKey())+MY_NEWS_AD_UNIT;
    }

    /**
     * Comma-joined, de-duplicated sections taken from the content's keyword URLs.
     */
    public static String getSectionFromContent(final ContentBase content) {
        return getSectionOrKeywordFromContent(content, new Function<String, String>() {
            @Override
            public String apply(String input) {
                return getSectionFromRelativeUrl(input);
            }
        });

    }

    public static String getSectionFromRelativeUrl(final String relativeUrl) {
      return ContentUtils.getSectionFromRelativeUrl(relativeUrl);
    }

    /**
     * Section counterpart of getKeywordFromKeywordUrlOfBlock, reading keyword block URLs from the
     * layout.
     */
    public static String getSectionFromKeywordUrlOfBlock(final ScreenLayout layout) {
        return getSectionOrKeywordFromKeywordBlock(layout, new Function<String, String>() {
            @Override
            public String apply(String input) {
                return getSectionFromRelativeUrl(input);
            }
        });
    }

}
