/*
 * Builds the HTML shown in content web views by filling templates from a TemplateList with values
 * from an article, a restricted preview, rich content or a rich live. Each public method does its
 * work on the templating executor. It collects a map from ${...} placeholder tokens to strings and
 * posts the filled global template to a LiveData, which it returns at once.
 * getReplaceableElementsForAll supplies the entries shared by every content kind, and each caller
 * then adds its own body, stand-first, paywall and header image. Sub-templates are filled first by
 * the same fillTemplate routine, and their output is inserted as a plain value.
 */
package com.e_i.presse.view.detailcontent.webviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.businessmodel.editorial.Image;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.Article;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.businessmodel.editorial.content.RichContent;
import com.e_i.presse.businessmodel.editorial.content.RichLive;
import com.e_i.presse.businessmodel.editorial.content.richcontent.BaseComponent;
import com.e_i.presse.businessmodel.editorial.html.TemplateList;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.businessmodel.menu.WebMenuGroup;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.dfpads.AdHelper;
import com.e_i.presse.helpers.dfpads.AdTargeting;
import com.e_i.presse.helpers.log.LogHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.repository.content.object.ElectionContentType;
import com.e_i.presse.utils.ElectionUtils;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.utils.ContentUtils;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.TemplateUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds only the executor and values read once from the Context. All request data travels through
 * method parameters and per-call maps, so one instance can serve several requests.
 */
public class TemplateHelper {

    /**
     * Placeholder tokens looked up in the templates. findAllTemplateKey only detects text shaped
     * as ${...} with no closing brace inside. Each token must equal a key put into an elements
     * map, or its spot is filled with an empty string.
     */
    private static final String CONTENT = "${CONTENT}";
    private static final String HEADLINE_TEMPLATE_HEADLINE = "${HEADLINE}";
    private static final String HEADLINE_TEMPLATE_IMAGE_URL = "${IMAGE_URL}";
    private static final String HEADLINE_TEMPLATE_IMAGE_CAPTION = "${IMAGE_CAPTION}";
    private static final String HEADLINE_TEMPLATE_IMAGE_COUNTER = "${IMAGE_COUNTER}";
    private static final String KEYWORDS_TEMPLATE_KEYWORD_NAME = "${KEYWORD_NAME}";
    private static final String KEYWORDS_TEMPLATE_KEYWORD_INDEX = "${KEYWORD_INDEX}";
    private static final String COMMENTS_TEMPLATE_PREVIEW = "${COMMENTS_PREVIEW}";
    private static final String COMMENT_TEMPLATE_AUTHOR = "${COMMENT_AUTHOR}";
    private static final String COMMENT_TEMPLATE_AUTHOR_ICON = "${COMMENT_AUTHOR_ICON}";
    private static final String COMMENT_TEMPLATE_CONTENT = "${COMMENT_TEXT}";
    private static final String COMMENT_TEMPLATE_DATE = "${COMMENT_DATE}";
    private static final String COMMENT_TEMPLATE_TITLE = "${COMMENT_TITLE}";
    private static final String IMG_TEMPLATE_URL = "${URL}";
    private static final String IMG_TEMPLATE_CAPTION = "${CAPTION}";
    private static final String METAS_TEMPLATE__KEY = "${META_ARTICLE}";
    private static final String READING_META_KEY = "${READING_META}";
    private static final String STAND_FIRST = "${STAND_FIRST}";
    private static final String PAYWALL_TEMPLATE_PERCENTAGE = "${PAYWALL_READ_PERCENTAGE}";
    private static final String PAYWALL_TEMPLATE_ARTICLE_LENGTH = "${ARTICLE_LENGTH}";
    private static final String SIGN_NB_KEY = "${SIGNS}";
    private static final String GLOBAL_HTML_CSS_CLASS = "${HTML_CSS_CLASS}";
    private static final String GLOBAL_BODY_CSS_CLASS = "${BODY_CSS_CLASS}";
    private static final String GLOBAL_IMAGE_AND_HEADLINE = "${IMAGE_AND_HEADLINE}";
    private static final String GLOBAL_FLAG = "${FLAGPAID}";
    private static final String GLOBAL_TITLE = "${TITLE}";
    private static final String GLOBAL_TITLE_HEAD = "${TITLE_HEAD}";
    private static final String GLOBAL_KEYWORDS_LIST = "${KEYWORDS}";
    private static final String GLOBAL_COMMENT_LIST = "${COMMENTS}";
    /**
     * Lowercase values written into ${CLASS_INNOV} by getFilledHeadlineTemplate, one for each
     * election content type that gets its own CSS class.
     */
    private static final String ELECTION_PODCAST_VALUE = "podcast";
    private static final String ELECTION_SURVEY_VALUE = "sondage";
    private static final String ELECTION_VIDEO_VALUE = "video";
    private static final String ELECTION_DESINFOX_VALUE = "desinfox";
    /**
     * Body CSS class values chosen in getReplaceableElementsForAll, where the election class takes
     * precedence over the brand content, event and expert statement classes.
     */
    private static final String BRAND_CONTENT_CLASS = "brandcontent";
    private static final String ELECTION_BODY_CSS_VALUE = "election";
    private static final String EVENT_CLASS = "event";
    private static final String EXPERT_STATEMENT_CLASS = "parolesexperts";
    private static final String ELECTION_INNOV_CSS_KEY = "${CLASS_INNOV}";
    private static final String GLOBAL_DIDOMI = "${DIDOMI}";
    private static final String GLOBAL_NUMBER_OF_VIEWS = "${VIEW_COUNTER}";
    private static final String DIDOMI_TEMPLATE_WEBKEY = "${DIDOMI_WEBKEY}";
    private static final String DIDOMI_TEMPLATE_CONSENT = "${DIDOMI_CONSENT}";
    /**
     * Appended after the consent template and before filling. It holds no placeholder, so it
     * reaches the page unchanged.
     */
    private static final String CONSENT_MODULE_ACTIVATION_SCRIPT = "<script type=\"text/javascript\">var activateConsentModule=true;</script>";
    private static final String POOOL_ID = "${POOOL_ID}";
    private static final String POOOL_DEBUG = "${DEBUG}";
    private static final String POOOL_REMAINING = "${REMAINING_CONTENT}";
    private static final String POOOL_CONTEXT = "${CONTEXT_ID}";
    private static final String POOOL_CONNECTED = "${IS_CONNECTED}";
    private static final String GLOBAL_TABOOLA = "${TABOOLA}";
    private static final String TABOOLA_TEMPLATE_PUBLISHERID = "${TABOOLA_PUBLISHERID}";
    private static final String TABOOLA_TEMPLATE_PAGE_URL = "${TABOOLA_PAGE_URL}";
    private static final String TABOOLA_TEMPLATE_MODE = "${TABOOLA_MODE}";
    private static final String TABOOLA_TEMPLATE_PLACEMENT = "${TABOOLA_PLACEMENT}";
    private static final String TABOOLA_TEMPLATE_CONTAINER = "${TABOOLA_CONTAINER}";
    private static final String TABOOLA_TEMPLATE_LAZYFETCH = "${TABOOLA_LAZYFETCH}";
    private static final String AD_CONFIG = "${AD_CONFIG}";
    private static final String RECIRCULATION_TOGGLE_KEY = "${RECIRC_CSS_CLASS}";
    /**
     * Written under ${RECIRC_CSS_CLASS} in both the global map and the metas map, so either
     * template can carry the token.
     */
    private static final String RECIRCULATION_ENABLE_VALUE = "recirc_enabled";
    private static final String METAS_AUTHOR_KEY = "${AUTHOR}";
    private static final String METAS_MODIFICATION_DATE_KEY = "${MODIFICATION_DATE}";
    private static final String METAS_TOGGLE_MODIFICATION_DATE_KEY = "${MODIFICATION_CSS_CLASS}";
    private static final String METAS_DISPLAY_MODIFICATION_DATE_VALUE = "show";
    private static final String METAS_PUBLICATION_DATE_KEY = "${PUBLICATION_DATE}";
    private static final String PAYWALL_CONTENT = "${PAYWALL}";
    private static final String RICH_LIVE_KEY = "${RICH_LIVE}";
    private static final String SUMMARY_COMPONENTS_KEY = "${SUMMARY_COMPONENTS}";
    /**
     * Values for ${ARTICLE_LENGTH}: content with more than 1000 signs is long, and content with
     * 1000 or fewer is court.
     */
    private static final String LONG_ARTICLE_STRING = "long";
    private static final String SHORT_ARTICLE_STRING = "court";
    /**
     * Value for ${FLAGPAID} when the content is restricted; unrestricted content gets an empty
     * string there.
     */
    private static final String PAID_ARTICLE_STRING = "flagPaid";
    private static final String INSTANT_CONTENT_KEY = "${INSTANT_CONTENT}";
    private static final String INSTANTS_KEY = "${INSTANTS}";
    /**
     * Format for election keyword indexes: the leading title entry becomes menuElec/0, and menu
     * entries start at menuElec/1.
     */
    private static final String ELECTION_KEYWORD_INDEX_BASE_VALUE = "menuElec/%s";
    /**
     * Supplies templatingThread(), on which all four public builders do their regex scanning and
     * string building.
     */
    private final AppExecutors appExecutors;
    /**
     * Format string from resources. It receives the image count, and only when a content has more
     * than one image.
     */
    private final String imageCounter;
    /**
     * Format string from resources. It receives the view count once that count exceeds
     * ApplicationData.getMinimumNumberOfViews().
     */
    private final String numberOfViews;
    /**
     * Used only for the ${HTML_CSS_CLASS} value. The public builders take their own isTablet
     * argument, which chooses the header image URL.
     */
    private final boolean isTablet;
    /**
     * Inserted into the consent template next to the user's consent string.
     */
    private final String didomiWebKey;

    /**
     * Reads every resource up front, so the later template work on the executor thread needs no
     * Context.
     */
    public TemplateHelper(Context context, AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        this.imageCounter = context.getString(R.string.contentdetail_label_image_counter);
        this.numberOfViews = context.getString(R.string.content_label_number_of_views);
        this.isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        this.didomiWebKey = context.getString(R.string.didomi_web_key);
    }

    /**
     * Returns an empty LiveData immediately, and the filled page is posted later from the
     * templating thread. Uses the shorter getReplaceableElementsForAll overload, so no election
     * data is applied and the ad configuration reports GAMNative as false. The article body goes
     * into ${CONTENT} unchanged, with no HTML encoding.
     */
    public LiveData<String> getArticleHtml(final TemplateList template, final Article article, final float zoomLevel, final int width,
                                           final boolean hasSubscription, final String adConfig, final boolean isTablet, final boolean displayAds) {
        final MutableLiveData<String> articleLiveData = new MutableLiveData<>();
        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                // With no usable template or content nothing is posted, so observers never receive
                // a value for this request.
                if (template == null || template.isEmpty() || article == null) {
                    return;
                }

                // Stays empty when the article has no stand-first, which blanks the ${STAND_FIRST}
                // spot in the global template.
                String standFirst = "";
                if (!StringUtils.isEmpty(article.getStandFirst())) {
                    standFirst = getFilledStandFirstTemplate(template, article);
                }
                HashMap<String, String> replaceableElements = getReplaceableElementsForAll(template, article, width, adConfig, zoomLevel, hasSubscription, displayAds);
                // The shared map never sets ${CONTENT}, ${STAND_FIRST} or ${IMAGE_AND_HEADLINE},
                // so these per-kind entries do not clash with it.
                replaceableElements.put(CONTENT, article.getBody());
                replaceableElements.put(STAND_FIRST, standFirst);
                // Without images the key is absent and the header block is blanked. The image
                // caption falls back to the article headline.
                if(article.getImages() != null && !article.getImages().isEmpty())
                replaceableElements.put(GLOBAL_IMAGE_AND_HEADLINE, getFilledImageTemplate(template, article.getImages(), article.getHeadline(), isTablet));

                // postValue is needed because this runs off the main thread; LiveData delivers the
                // value to observers on the main thread.
                articleLiveData.postValue(fillTemplate(template.getGlobalTemplate(), replaceableElements));
            }
        });
        return articleLiveData;
    }

    /**
     * Builds the page for content the user cannot read in full: ${CONTENT} gets only the preview
     * text and ${PAYWALL} gets one of three paywall blocks. The election type is computed only
     * when an election menu is given, and it changes the headline, keywords, headline CSS class
     * and body class.
     */
    public LiveData<String> getRestrictedContentHtml(final TemplateList template, final ContentBase contentBase, final float zoomLevel,final int width, boolean shouldEssentialPaywallBeDisplayed,
                                                     final boolean hasSubscription, final String electionTitle, final WebMenuGroup electionMenu, final String adConfig, final boolean isTablet,
                                                     boolean shouldPooolPaywallBeDisplayed, boolean isGamNative, final boolean displayAds) {
        final MutableLiveData<String> restrictedContentLiveData = new MutableLiveData<>();
        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                if (template == null || template.isEmpty() || contentBase == null) {
                    return;
                }

                // Preview text is inserted as is, without HTML encoding. Null or empty text yields
                // an empty body.
                String contentPreview = "";
                if (!StringUtils.isEmpty(contentBase.getPreviewText())) {
                    contentPreview = contentBase.getPreviewText();
                }

                ElectionContentType electionContentType = null;
                // ContentType.UNKNOWN is passed as the default here, while the rich content and
                // rich live builders pass ContentType.RICH_CONTENT.
                if (electionMenu != null)
                    electionContentType = ElectionUtils.getContentType(contentBase.getMainKeyword(), contentBase.getKeywords(), ContentType.UNKNOWN, null);

                HashMap<String, String> replaceableElements = getReplaceableElementsForAll(template, contentBase, width,adConfig, isGamNative, zoomLevel, hasSubscription, electionContentType, electionTitle, electionMenu, displayAds);
                replaceableElements.put(CONTENT, contentPreview);
                replaceableElements.put(STAND_FIRST, (!StringUtils.isEmpty(contentBase.getStandFirst()) ? getFilledStandFirstTemplate(template, contentBase) : ""));

                // The same getRemainingContentToRead value feeds ${PAYWALL_READ_PERCENTAGE} in the
                // regular paywalls and ${REMAINING_CONTENT} in the getFilledPooolTemplate block.
                int percentAlreadyRead = contentBase.getRemainingContentToRead();
                // Example: 1500 signs gives long, while 1000 or 800 signs give court.
                String articleLength = contentBase.getNumberOfSigns() > 1000 ? LONG_ARTICLE_STRING : SHORT_ARTICLE_STRING;
                // The essential paywall takes priority. The getFilledPooolTemplate block is used
                // only when the essential one is not requested, and the default paywall template
                // is used otherwise.
                if(shouldEssentialPaywallBeDisplayed)
                    replaceableElements.put(PAYWALL_CONTENT, getFilledEssentialPaywallTemplate(template, percentAlreadyRead, articleLength));
                else if(shouldPooolPaywallBeDisplayed) {
                    // Stays empty when there is no main keyword or it has no section, which leaves
                    // ${CONTEXT_ID} empty.
                    String mainKeywordSection = "";
                    if (contentBase.getMainKeyword() != null && contentBase.getMainKeyword().getSection() != null) {
                        mainKeywordSection = contentBase.getMainKeyword().getSection();
                    }
                    // Debug is passed as false, so ${DEBUG} becomes false. The connected flag is
                    // read from SessionData at the moment this runs.
                    replaceableElements.put(PAYWALL_CONTENT, getFilledPooolTemplate(template, ApplicationData.getPooolId(), false, SessionData.isUserAuthenticated(), percentAlreadyRead, mainKeywordSection));
                }
                else
                    replaceableElements.put(PAYWALL_CONTENT ,getFilledPayWallTemplate(template, percentAlreadyRead, articleLength));

                // For election items this replaces the content headline, and it is then used as
                // the header image caption fallback.
                String headline = getHeadline(contentBase, electionContentType, electionTitle);

                // The single preview image is wrapped in a one-element list, so the image counter
                // is never filled for restricted content.
                if(contentBase.getPreviewImage() != null)
                    replaceableElements.put(GLOBAL_IMAGE_AND_HEADLINE, getFilledImageTemplate(template,
                                                            Collections.singletonList(contentBase.getPreviewImage()),  headline, isTablet));

                restrictedContentLiveData.postValue(fillTemplate(template.getGlobalTemplate(), replaceableElements));
            }
        });
        return restrictedContentLiveData;
    }

    /**
     * Follows the same flow as the restricted builder but has no paywall. ${CONTENT} is the
     * concatenated HTML of the rich content components, in list order.
     */
    public LiveData<String> getRichContentHtml(final TemplateList template, final RichContent richContent, final int width, final float zoomLevel,
                                               final boolean hasSubscription, final String electionTitle, final WebMenuGroup electionMenu, final String adConfig, final boolean isGamNative,
                                               final boolean isTablet, final boolean displayAds) {
        final MutableLiveData<String> richContentLiveData = new MutableLiveData<>();
        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                if (template == null || template.isEmpty() || richContent == null) {
                    return;
                }

                ElectionContentType electionContentType = null;
                if (electionMenu != null)
                    electionContentType = ElectionUtils.getContentType(richContent.getMainKeyword(), richContent.getKeywords(), ContentType.RICH_CONTENT, null);

                HashMap<String, String> replaceableElements = getReplaceableElementsForAll(template, richContent, width,
                                                                    adConfig, isGamNative, zoomLevel, hasSubscription, electionContentType, electionTitle, electionMenu, displayAds);
                replaceableElements.put(CONTENT, addComponents(richContent.getComponents()));
                replaceableElements.put(STAND_FIRST, (!StringUtils.isEmpty(richContent.getStandFirst()) ? getFilledStandFirstTemplate(template, richContent) : ""));
                String headline = getHeadline(richContent, electionContentType, electionTitle);

                // Only the first image is shown in the header. The counter shows the total only
                // when there are two or more images.
                if(richContent.getImages() != null && !richContent.getImages().isEmpty())
                replaceableElements.put(GLOBAL_IMAGE_AND_HEADLINE, getFilledImageTemplate(template, richContent.getImages(), headline, isTablet));

                richContentLiveData.postValue(fillTemplate(template.getGlobalTemplate(), replaceableElements));
            }
        });
        return richContentLiveData;
    }

    /**
     * Fills two blocks specific to lives. ${RICH_LIVE} holds the live information with its summary
     * components. ${CONTENT} holds every instant, each rendered through its own template inside
     * the instant list template. getInstantList() must be non-null, because
     * getFilledInstantListTemplate reads it without a check.
     */
    public LiveData<String> getRichLiveHtml(final TemplateList template, final RichLive richLive, final int width, final float zoomLevel,
                                            final boolean hasSubscription, final String electionTitle, final WebMenuGroup electionMenu, final String adConfig, final boolean isGamNative,
                                            final boolean isTablet, final boolean displayAds) {
        final MutableLiveData<String> richLiveData = new MutableLiveData<>();
        appExecutors.templatingThread().execute(new Runnable() {
            @Override
            public void run() {
                if (template == null || template.isEmpty() || richLive == null) {
                    return;
                }

                ElectionContentType electionContentType = null;
                if (electionMenu != null)
                    electionContentType = ElectionUtils.getContentType(richLive.getMainKeyword(), richLive.getKeywords(), ContentType.RICH_CONTENT, null);

                HashMap<String, String> replaceableElements = getReplaceableElementsForAll(template, richLive, width,
                                                                    adConfig, isGamNative, zoomLevel, hasSubscription, electionContentType, electionTitle, electionMenu, displayAds);
                replaceableElements.put(RICH_LIVE_KEY, getFilledRichLiveTemplate(richLive));
                replaceableElements.put(CONTENT, getFilledInstantListTemplate(richLive));
                replaceableElements.put(STAND_FIRST, (!StringUtils.isEmpty(richLive.getStandFirst()) ? getFilledStandFirstTemplate(template, richLive) : ""));
                String headline = getHeadline(richLive, electionContentType, electionTitle);

                if (richLive.getImages() != null && !richLive.getImages().isEmpty())
                    replaceableElements.put(GLOBAL_IMAGE_AND_HEADLINE, getFilledImageTemplate(template, richLive.getImages(), headline, isTablet));

                richLiveData.postValue(fillTemplate(template.getGlobalTemplate(), replaceableElements));
            }
        });
        return richLiveData;
    }

    /**
     * Example: a VIDEO election item shows the type's label, a DEFAULT one shows electionTitle,
     * and without an election type the content headline is returned. The result drives
     * ${TITLE_HEAD} and the header image caption fallback.
     */
    private String getHeadline(ContentBase contentBase, ElectionContentType electionContentType, final String electionTitle) {
        if (electionContentType == null) {
            return contentBase.getHeadline();
        }

        switch (electionContentType) {
            case PODCAST:
            case VIDEO:
            case SURVEY:
            case DESINFOX:
                return electionContentType.getLabel();
            case DEFAULT:
                return electionTitle;
            default:
                return contentBase.getHeadline();
        }
    }

    /**
     * Null or empty lists, and components with empty HTML, contribute nothing. All other HTML is
     * appended raw, in list order.
     */
    private String addComponents(List<BaseComponent> components) {
        StringBuilder stringBuilder = new StringBuilder();
        if (components == null || components.isEmpty()) {
            return stringBuilder.toString();
        }

        for(BaseComponent component : components) {
            String html = component.getHtml();
            if (StringUtils.isEmpty(html)) {
                continue;
            }
            stringBuilder.append(html);
        }

        return stringBuilder.toString();
    }

    /**
     * Concatenates the instant's component HTML into ${INSTANT_CONTENT} of the instant's own HTML.
     * Unlike addComponents, no entry is skipped here.
     */
    private String getFilledInstantTemplate(@NonNull RichLive.Instant instant) {
        StringBuilder stringBuilder = new StringBuilder();

        for (BaseComponent component : instant.getComponents()) {
            stringBuilder.append(component.getHtml());
        }

        HashMap<String, String> elements = new HashMap<>();
        elements.put(INSTANT_CONTENT_KEY, stringBuilder.toString());
        return fillTemplate(instant.getHtml(), elements);
    }

    /**
     * Each instant is fully filled before it is joined, so placeholders inside instant content are
     * never seen by the list template's fill pass.
     */
    private String getFilledInstantListTemplate(@NonNull RichLive richLive) {
        List<RichLive.Instant> instantList = richLive.getInstantList().getInstants();
        StringBuilder stringBuilder = new StringBuilder();

        for (RichLive.Instant instant : instantList) {
            stringBuilder.append(getFilledInstantTemplate(instant));
        }

        HashMap<String, String> elements = new HashMap<>();
        elements.put(INSTANTS_KEY, stringBuilder.toString());
        return fillTemplate(richLive.getInstantList().getHtml(), elements);
    }

    /**
     * Returns empty when there is no live information template, and in that case the summary
     * components are not read.
     */
    private String getFilledRichLiveTemplate(@NonNull RichLive richLive) {
        if (StringUtils.isEmpty(richLive.getLiveInformations())) {
            return "";
        }

        HashMap<String, String> elements = new HashMap<>();

        StringBuilder summaryBuilder = new StringBuilder();
        for (BaseComponent component : richLive.getSummaryComponents()) {
            summaryBuilder.append(component.getHtml());
        }
        elements.put(SUMMARY_COMPONENTS_KEY, summaryBuilder.toString());

        return fillTemplate(richLive.getLiveInformations(), elements);
    }

    /**
     * An empty headline yields an empty block. The headline is HTML-encoded. ${CLASS_INNOV} gets a
     * value only for PODCAST, VIDEO, SURVEY and DESINFOX, so for DEFAULT or no election type the
     * token is blanked.
     */
    private String getFilledHeadlineTemplate(TemplateList template, String headlineValue, ElectionContentType electionType) {
        if (template == null || StringUtils.isEmpty(headlineValue)) {
            return "";
        }
        HashMap<String , String> elements = new HashMap<>();
        String headlineToAdd = template.getHeadLineTemplate();
        elements.put(HEADLINE_TEMPLATE_HEADLINE, TextUtils.htmlEncode(headlineValue));

        if (electionType != null) {
            switch (electionType) {
                case PODCAST:
                    elements.put(ELECTION_INNOV_CSS_KEY, ELECTION_PODCAST_VALUE);
                    break;
                case VIDEO:
                    elements.put(ELECTION_INNOV_CSS_KEY, ELECTION_VIDEO_VALUE);
                    break;
                case SURVEY:
                    elements.put(ELECTION_INNOV_CSS_KEY, ELECTION_SURVEY_VALUE);
                    break;
                case DESINFOX:
                    elements.put(ELECTION_INNOV_CSS_KEY, ELECTION_DESINFOX_VALUE);
                    break;
            }
        }

        return fillTemplate(headlineToAdd, elements);
    }

    /**
     * A null or empty image list returns an empty string, because the template stays empty. Only
     * the first image is used: its URL goes through ImageUtils for the device type, and its
     * caption, or the headline when the caption is null, is HTML-encoded. Example: three images
     * give the counter imageCounter formatted with 3, while one image leaves the counter blank.
     */
    private String getFilledImageTemplate(TemplateList template, List<Image> images, String headlineValue, boolean isTablet) {
        if (template == null) {
            return "";
        }
        String imagesToAdd = "";
        HashMap<String , String> elements = new HashMap<>();
        if (images != null && !images.isEmpty()) {
            imagesToAdd = template.getImageTemplate();
            elements.put(HEADLINE_TEMPLATE_IMAGE_URL, ImageUtils.getUrlForContentHeaderDisplay(images.get(0).getUrl(), isTablet));
            elements.put(HEADLINE_TEMPLATE_IMAGE_CAPTION, TextUtils.htmlEncode(images.get(0).getCaption() != null ? images.get(0).getCaption() : headlineValue));
            int imageCollectionSize = images.size();
            if (imageCollectionSize > 1) {
                elements.put(HEADLINE_TEMPLATE_IMAGE_COUNTER, String.format(imageCounter, imageCollectionSize));
            }
        }

        return fillTemplate(imagesToAdd, elements);
    }

    /**
     * A null keyword or name still returns the keyword template, with its name and index tokens
     * blanked.
     */
    private String getFilledKeywordTemplate(TemplateList template, Keyword keyword, int index) {
        if (template == null) {
            return "";
        }
        String keywordToAdd = template.getKeywordTemplate();
        HashMap<String , String> elements = new HashMap<>();
        if (keyword != null && keyword.getName() != null) {
            elements.put(KEYWORDS_TEMPLATE_KEYWORD_NAME, TextUtils.htmlEncode(keyword.getName()));
            elements.put(KEYWORDS_TEMPLATE_KEYWORD_INDEX, String.valueOf(index));
        }

        return fillTemplate(keywordToAdd, elements);
    }
    /**
     * The index is shifted by one, so menu entry 0 becomes menuElec/1 and menuElec/0 stays
     * reserved for the title entry.
     */
    private String getFilledElectionKeywordTemplate(TemplateList template, WebMenu keyword, int index) {
        if (template == null) {
            return "";
        }
        String keywordToAdd = template.getKeywordTemplate();
        HashMap<String , String> elements = new HashMap<>();
        if (keyword != null && keyword.getTitle() != null) {
            elements.put(KEYWORDS_TEMPLATE_KEYWORD_NAME, TextUtils.htmlEncode(keyword.getTitle()));
            elements.put(KEYWORDS_TEMPLATE_KEYWORD_INDEX, String.format(ELECTION_KEYWORD_INDEX_BASE_VALUE, index + 1));
        }

        return fillTemplate(keywordToAdd, elements);
    }

    /**
     * Each keyword's position comes from indexOf, which returns the first equal element, so equal
     * keywords share an index. With no keywords the list template is still returned, with
     * ${KEYWORDS} empty.
     */
    private String getFilledKeywordsTemplate(TemplateList template, List<Keyword> keywords) {
        if (template == null) {
            return "";
        }
        String keywordsToAdd = template.getKeywordsTemplate();
        StringBuilder stringBuilder = new StringBuilder();

        HashMap<String , String> elements = new HashMap<>();

        if (keywords != null && !keywords.isEmpty()) {
            for (Keyword keyword : keywords) {
                stringBuilder.append(getFilledKeywordTemplate(template, keyword, keywords.indexOf(keyword)));
            }
        }
        elements.put(GLOBAL_KEYWORDS_LIST, stringBuilder.toString());

        return fillTemplate(keywordsToAdd, elements);
    }

    /**
     * The title entry always comes first, followed by one entry per menu item in menu order.
     */
    private String getFilledElectionKeywordsTemplate(TemplateList template, String title, List<WebMenu> articleKeywords) {
        if (template == null) {
            return "";
        }
        String keywordsToAdd = template.getKeywordsTemplate();
        StringBuilder stringBuilder = new StringBuilder();

        HashMap<String , String> elements = new HashMap<>();

        stringBuilder.append(getFilledFirstElectionKeywordTemplate(template, title));

        if (articleKeywords != null && !articleKeywords.isEmpty()) {
            for (WebMenu keyword : articleKeywords) {
                stringBuilder.append(getFilledElectionKeywordTemplate(template, keyword, articleKeywords.indexOf(keyword)));
            }
        }
        elements.put(GLOBAL_KEYWORDS_LIST, stringBuilder.toString());

        return fillTemplate(keywordsToAdd, elements);
    }

    /**
     * With a null URL the img template is returned with both tokens blanked. The URL is inserted
     * without encoding, and only the caption is encoded.
     */
    private String getFilledImgTemplate(TemplateList template, String url, String caption) {
        if (template == null) {
            return "";
        }
        HashMap<String , String> elements = new HashMap<>();
        String image = template.getImgTemplate();
        if (url != null) {
            elements.put(IMG_TEMPLATE_URL, url);
            elements.put(IMG_TEMPLATE_CAPTION, TextUtils.htmlEncode(caption));
        }

        return fillTemplate(image, elements);
    }

    /**
     * Builds the leading election entry, whose index is menuElec/0. A null title leaves both
     * tokens blank.
     */
    private String getFilledFirstElectionKeywordTemplate(TemplateList template, String keyword) {
        if (template == null) {
            return "";
        }
        String keywordsToAdd = template.getKeywordTemplate();

        HashMap<String, String> elements = new HashMap<>();
        if(keyword != null) {
            elements.put(KEYWORDS_TEMPLATE_KEYWORD_NAME, TextUtils.htmlEncode(keyword));
            elements.put(KEYWORDS_TEMPLATE_KEYWORD_INDEX, String.format(ELECTION_KEYWORD_INDEX_BASE_VALUE, 0));
        }
        return fillTemplate(keywordsToAdd, elements);
    }

    /**
     * The avatar is rendered through the img template and nested into ${COMMENT_AUTHOR_ICON}, with
     * its caption falling back to the comment title. A null text stores null, which fillTemplate
     * turns into an empty string.
     */
    private String getFilledCommentTemplate(TemplateList template, Comment comment) {
        if (template == null) {
            return "";
        }
        String commentToAdd = template.getCommentTemplate();
        HashMap<String, String> elements = new HashMap<>();

        if (comment != null) {
            elements.put(COMMENT_TEMPLATE_AUTHOR, TextUtils.htmlEncode(comment.getAuthor()));
            if (comment.getAvatar() != null) {
                String avatar = getFilledImgTemplate(template, comment.getAvatar().getUrl(), comment.getAvatar().getCaption() != null ? comment.getAvatar().getCaption() : comment.getTitle());
                elements.put(COMMENT_TEMPLATE_AUTHOR_ICON, avatar);
            }
            elements.put(COMMENT_TEMPLATE_DATE, DateToStringUtils.getDateWithMonthDayAndHour(comment.getDate()));
            elements.put(COMMENT_TEMPLATE_TITLE, TextUtils.htmlEncode(comment.getTitle()));
            elements.put(COMMENT_TEMPLATE_CONTENT, comment.getText() != null ? TextUtils.htmlEncode(comment.getText()) : null);
        }

        return fillTemplate(commentToAdd, elements);
    }

    /**
     * Returns empty when the comment feature is off. When there are comments, at most the first
     * three are rendered into the list template. When there are none, the no-comment template is
     * used only if comments are allowed, and an empty string is returned otherwise. contentBase
     * must be non-null, because its comments are read before any check.
     */
    private String getFilledCommentsTemplate(TemplateList template, ContentBase contentBase) {
        if (template == null) {
            return "";
        }
        String commentsToAdd = "";
        StringBuilder stringBuilder = new StringBuilder();
        HashMap<String, String> elements = new HashMap<>();
        List<Comment> comments = contentBase.getComments();
        if(ApplicationData.isCommentFeatureActivated())
        {
        if (comments != null && !comments.isEmpty()) {
            commentsToAdd = template.getCommentListTemplate();
            for (int i = 0; i < 3 && i < comments.size(); i++) {
                stringBuilder.append(getFilledCommentTemplate(template, comments.get(i)));
            }
            elements.put(COMMENTS_TEMPLATE_PREVIEW, stringBuilder.toString());
        }
        else if(contentBase.getAreCommentsAllowed())
            commentsToAdd = template.getNoCommentTemplate();

        return fillTemplate(commentsToAdd, elements);
        }
        return "";
    }

    private String getFilledPayWallTemplate(TemplateList template, int percentAlreadyRead, String articleLength) {
        if (template == null) {
            return "";
        }

        return filledPaywallTemplate(template.getPaywallTemplate(), percentAlreadyRead, articleLength);
    }

    private String getFilledEssentialPaywallTemplate(TemplateList template, int percentAlreadyRead, String articleLength) {
        if (template == null) {
            return "";
        }

        return filledPaywallTemplate(template.getEssentialPaywallTemplate(), percentAlreadyRead, articleLength);
    }

    /**
     * Shared by both regular paywalls. Example: 42 and court fill ${PAYWALL_READ_PERCENTAGE} with
     * 42 and ${ARTICLE_LENGTH} with court.
     */
    private String filledPaywallTemplate(String paywallTemplate, int percentAlreadyRead, String articleLength) {
        HashMap<String, String> elements = new HashMap<>();
        elements.put(PAYWALL_TEMPLATE_ARTICLE_LENGTH, articleLength);
        elements.put(PAYWALL_TEMPLATE_PERCENTAGE, Integer.toString(percentAlreadyRead));

        return fillTemplate(paywallTemplate, elements);
    }

    /**
     * The modification date is shown only when it is strictly later than the creation date; in
     * that case ${MODIFICATION_CSS_CLASS} gets show. An empty author leaves ${AUTHOR} blank.
     */
    private String getFilledMetasTemplate(TemplateList template, ContentBase contentBase) {
        if (template == null) {
            return "";
        }
        String metasToAdd = template.getMetasTemplate();
        HashMap<String, String> elements = new HashMap<>();
        elements.put(RECIRCULATION_TOGGLE_KEY, RECIRCULATION_ENABLE_VALUE);
        if (!StringUtils.isEmpty(contentBase.getAuthor()))
            elements.put(METAS_AUTHOR_KEY, TextUtils.htmlEncode(contentBase.getAuthor()));
        elements.put(METAS_PUBLICATION_DATE_KEY, DateToStringUtils.getDateWithMonthDayAndHour(contentBase.getCreationDate()));
        if (contentBase.getModificationDate() != null && contentBase.getModificationDate().compareTo(contentBase.getCreationDate()) > 0) {
            elements.put(METAS_TOGGLE_MODIFICATION_DATE_KEY, METAS_DISPLAY_MODIFICATION_DATE_VALUE);
            elements.put(METAS_MODIFICATION_DATE_KEY, DateToStringUtils.getDateWithMonthDayAndHour(contentBase.getModificationDate()));
        }
        return fillTemplate(metasToAdd, elements);
    }

    /**
     * The booleans are written as the literal strings true and false.
     */
    private String getFilledPooolTemplate(TemplateList template, String pooolId, Boolean isDebug, Boolean isConnected, int remainingContent, String mainKeywordSection) {
        HashMap<String, String> elements = new HashMap<>();
        String pooolTemplate = template.getPooolTemplate();
        elements.put(POOOL_ID, pooolId);
        elements.put(POOOL_DEBUG, isDebug ? "true" : "false");
        elements.put(POOOL_CONNECTED, isConnected ? "true" : "false");
        elements.put(POOOL_REMAINING, Integer.toString(remainingContent));
        elements.put(POOOL_CONTEXT, mainKeywordSection);
        return fillTemplate(pooolTemplate, elements);
    }

    private String getFilledReadingMetaTemplate(TemplateList template, int numberOfSigns) {
        if (template == null) {
            return "";
        }
        HashMap<String, String> elements = new HashMap<>();
        String metasToAdd = template.getReadingMetaTemplate();
        elements.put(SIGN_NB_KEY, String.valueOf(numberOfSigns));

        return fillTemplate(metasToAdd, elements);
    }

    /**
     * The stand-first sub-template uses the same ${STAND_FIRST} token as the global template. It
     * is filled here with encoded text, and the whole block later fills the global spot under that
     * same key.
     */
    private String getFilledStandFirstTemplate(TemplateList template, ContentBase contentBase) {
        if (template == null) {
            return "";
        }
        String standFirstToAdd = template.getStandFirstTemplate();
        HashMap<String, String> elements = new HashMap<>();
        elements.put(STAND_FIRST, TextUtils.htmlEncode(contentBase.getStandFirst()));
        return fillTemplate(standFirstToAdd, elements);
    }

    /**
     * Returns empty when there is no consent string. The activation script is appended before
     * filling and contains no token, so it comes out unchanged.
     */
    private String getFilledDidomiTemplate(TemplateList templateList, String didomiConsent) {
        if (templateList == null || StringUtils.isEmpty(didomiConsent)) {
            return "";
        }

        String didomiTemplate = templateList.getDidomiTemplate();
        HashMap<String, String> elements = new HashMap<>();
        elements.put(DIDOMI_TEMPLATE_WEBKEY, didomiWebKey);
        elements.put(DIDOMI_TEMPLATE_CONSENT, didomiConsent);
        didomiTemplate += CONSENT_MODULE_ACTIVATION_SCRIPT;
        return fillTemplate(didomiTemplate, elements);
    }

    /**
     * Returns empty when ApplicationData.isTaboolaEnabled() is false. The placement text differs
     * for subscribers, while the mode, container and lazy fetch values are fixed.
     */
    private String getFilledTaboolaTemplate(TemplateList templateList, ContentBase contentBase, boolean isSuscriber) {
        if (templateList == null || !ApplicationData.isTaboolaEnabled()) {
            return "";
        }

        String taboolaTemplate = templateList.getTaboolanTemplate();
        HashMap<String, String> elements = new HashMap<>();
        elements.put(TABOOLA_TEMPLATE_PUBLISHERID, ApplicationData.getTaboolaPublisherId());
        elements.put(TABOOLA_TEMPLATE_PAGE_URL, contentBase.getUrl());
        elements.put(TABOOLA_TEMPLATE_MODE, "thumbs-feed-01-new");
        elements.put(TABOOLA_TEMPLATE_PLACEMENT, isSuscriber ? "Below Article Thumbnails - Abonne New" : "Below Article Thumbnails New");
        elements.put(TABOOLA_TEMPLATE_CONTAINER, "taboola-ad");
        elements.put(TABOOLA_TEMPLATE_LAZYFETCH, "true");
        return fillTemplate(taboolaTemplate, elements);
    }

    /**
     * Non-election overload: it passes isGAMNative as false and a null election type, title and
     * menu.
     */
    private HashMap<String, String> getReplaceableElementsForAll(TemplateList template, ContentBase contentBase, int width,
                                                                 String adConfig, float zoomLevel, boolean hasSubscription, boolean displayAds) {
        return getReplaceableElementsForAll(template, contentBase, width, adConfig, false, zoomLevel, hasSubscription, null, null, null, displayAds);
    }

    /**
     * Entries are added only for a non-null contentBase. Otherwise the map is empty and every
     * shared placeholder is blanked by fillTemplate.
     */
    private HashMap<String, String> getReplaceableElementsForAll(TemplateList template, ContentBase contentBase, int width,
                                                                 String adConfig, boolean isGAMNative, float zoomLevel, boolean hasSubscription, ElectionContentType electionContentType,
                                                                 String electionTitle, WebMenuGroup electionMenu, boolean displayAds) {
        HashMap<String, String> replaceableElements = new HashMap<>();

        if (contentBase != null) {
            // Brand content, event and expert statement items get neither the comments block nor
            // the Taboola block.
            boolean isThereComments = !ContentUtils.isBrandContent(contentBase.getMainKeyword()) && !ContentUtils.isEvent(contentBase.getMainKeyword())
                    && !ContentUtils.isExpertsStatement(contentBase.getMainKeyword());

            replaceableElements.put(GLOBAL_TITLE, TextUtils.htmlEncode(contentBase.getTitle()));
            replaceableElements.put(GLOBAL_TITLE_HEAD, getFilledHeadlineTemplate(template, getHeadline(contentBase, electionContentType, electionTitle), electionContentType));
            // Election keywords are used only when both the title and the menu are present;
            // otherwise the content's own keywords are used.
            if(electionTitle != null && electionMenu != null)
                replaceableElements.put(GLOBAL_KEYWORDS_LIST, getFilledElectionKeywordsTemplate(template, electionTitle, electionMenu.getMenuList()));
            else
                replaceableElements.put(GLOBAL_KEYWORDS_LIST, getFilledKeywordsTemplate(template, contentBase.getKeywords()));
            replaceableElements.put(GLOBAL_FLAG, contentBase.isRestricted() ? PAID_ARTICLE_STRING : "");
            replaceableElements.put(RECIRCULATION_TOGGLE_KEY,RECIRCULATION_ENABLE_VALUE);
            replaceableElements.put(METAS_TEMPLATE__KEY, getFilledMetasTemplate(template, contentBase));
            replaceableElements.put(READING_META_KEY, getFilledReadingMetaTemplate(template, contentBase.getNumberOfSigns()));
            // ${DIDOMI} is set only when the consent string is non-empty; otherwise the token is
            // blanked.
            if (SessionData.getUserAuthorisation() != null && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getJavascriptConsent())) {
                replaceableElements.put(GLOBAL_DIDOMI, getFilledDidomiTemplate(template, SessionData.getUserAuthorisation().getJavascriptConsent()));
            }
            // The comparison is strictly greater, so a count equal to the minimum hides the
            // counter.
            if (contentBase.getNumberOfViews() > ApplicationData.getMinimumNumberOfViews()) {
                replaceableElements.put(GLOBAL_NUMBER_OF_VIEWS, String.format(numberOfViews, contentBase.getNumberOfViews()));
            }
            if(ApplicationData.isCommentFeatureActivated() && isThereComments)
                replaceableElements.put(GLOBAL_COMMENT_LIST, getFilledCommentsTemplate(template, contentBase));
            // All four conditions are needed: the caller wants ads, TaboolaHelper is ready, ads
            // are allowed for this content, and the item is not brand content, an event or an
            // expert statement.
            if (displayAds && TaboolaHelper.INSTANCE.isReady() && contentBase.getShouldAdsBeDisplayed() && isThereComments) {
                replaceableElements.put(GLOBAL_TABOOLA, getFilledTaboolaTemplate(template, contentBase, hasSubscription));
            }
            replaceableElements.put(GLOBAL_HTML_CSS_CLASS, TemplateUtils.getDeviceAndZoomLevel(isTablet, zoomLevel));

            // Only the first matching class is kept, with election first. With no match,
            // ${BODY_CSS_CLASS} is blanked.
            if (electionContentType != null) {
                replaceableElements.put(GLOBAL_BODY_CSS_CLASS, ELECTION_BODY_CSS_VALUE);
            } else if (ContentUtils.isBrandContent(contentBase.getMainKeyword())) {
                replaceableElements.put(GLOBAL_BODY_CSS_CLASS, BRAND_CONTENT_CLASS);
            } else if (ContentUtils.isEvent(contentBase.getMainKeyword())) {
                replaceableElements.put(GLOBAL_BODY_CSS_CLASS, EVENT_CLASS);
            } else if (ContentUtils.isExpertsStatement(contentBase.getMainKeyword())) {
                replaceableElements.put(GLOBAL_BODY_CSS_CLASS, EXPERT_STATEMENT_CLASS);
            }

            // The partial flag is true when the user has no access to the full content.
            replaceableElements.put(AD_CONFIG, getJavascriptConfiguration(contentBase, adConfig, isGAMNative, width, hasSubscription, !contentBase.getHasUserAccessToContent()).toString());
        }

        return replaceableElements;
    }

    /**
     * Produces an object with the keys config, targeting and data. An empty adConfig gives an
     * empty object, which serializes as {}. Any exception while building, such as adConfig that is
     * not valid JSON, is logged with the content URL and also yields an empty object, so a partly
     * built configuration never reaches the page.
     */
    private JSONObject getJavascriptConfiguration(ContentBase contentBase, String adConfig, boolean isGAM, int width, boolean hasSubscription, boolean isSampled) {
        JSONObject jsonObject = new JSONObject();

        if(StringUtils.isEmpty(adConfig))
            return jsonObject;

        try {
            jsonObject.put("config", new JSONObject(adConfig));

            JSONObject targeting = new JSONObject();
            AdTargeting adTargeting = AdHelper.getTargetingForContent(contentBase);
            // Copies every custom targeting pair into a flat object.
            for (String key : adTargeting.getCustomTargeting().keySet()){
                targeting.put(key, adTargeting.getCustomTargeting().get(key));
            }
            jsonObject.put("targeting", targeting);

            JSONObject data = new JSONObject();
            data.put("adUnit", adTargeting.getAdUnit());
            data.put("width", width);
            data.put("appver", adTargeting.getAppVersion());

            if (adTargeting.getLocation() != null) {
                JSONObject location = new JSONObject();
                location.put("lat", adTargeting.getLocation().getLatitude());
                location.put("long", adTargeting.getLocation().getLongitude());
                data.put("location", location);
            } else {
                // JSONObject.NULL makes the key serialize as null instead of being left out.
                data.put("location", JSONObject.NULL);
            }

            data.put("subscribed", hasSubscription);
            data.put("partial", isSampled);
            data.put("mainKeyword", contentBase.getMainKeyword().getRelativeUrl());
            data.put("environment", ApplicationData.getDfpEnvironment());
            data.put("GAMNative", isGAM);
            jsonObject.put("data", data);
        } catch (final Exception ex) {
            LogHelper.logCrash(ex, "getJavascriptConfiguration error - content URL : " + contentBase.getRelativeUrl(), LogHelper.LogLevel.ERROR);
            return new JSONObject();
        }

        return jsonObject;
    }

    /**
     * Scans the template once, then replaces each token with its mapped value. Tokens missing from
     * the map, or mapped to null, become empty strings. Values are inserted literally and not
     * rescanned. Example: in <h1>${TITLE}</h1>${X} with only ${TITLE} mapped to A, tokens are
     * found at offsets 4 and 17. Offset 17 is cleared first, then 4 to 12 becomes A, giving
     * <h1>A</h1>. A null template returns an empty string.
     */
    private String fillTemplate(String template, HashMap<String, String> elements) {
        if (template != null) {
            SparseArray<String> patterns = findAllTemplateKey(template);
            StringBuilder stringBuilder = new StringBuilder(template);
            // Replace from the last key backwards so earlier offsets stay valid
            for (int i = patterns.size() -1; i >= 0 ; i--) {
                int start = patterns.keyAt(i);
                int end = start + patterns.get(start).length();
                String replacement = elements.get(patterns.get(start));
                stringBuilder.replace(start, end, replacement == null ? "" : replacement);
            }
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * Keys are match start offsets, and SparseArray keeps its keys sorted in ascending order,
     * which the backward loop in fillTemplate relies on. A dollar sign not followed by an opening
     * brace is never matched and stays in the output.
     */
    private SparseArray<String> findAllTemplateKey(final String template) {
        SparseArray<String> patterns = new SparseArray<>();
        Pattern pattern = Pattern.compile("\\$\\{[^}]*\\}");
        Matcher matcher = pattern.matcher(template);
        while (matcher.find()) {
           patterns.put(matcher.start(), matcher.group());
        }
        return patterns;
    }

}
