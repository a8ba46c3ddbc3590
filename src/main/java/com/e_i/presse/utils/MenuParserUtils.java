/*
 * Maps ContentTypeFilter enum values to fixed text values. Each listed constant has its own
 * string, and every other constant falls back to "All".
 */
package com.e_i.presse.utils;

import com.e_i.presse.businessmodel.menu.ContentTypeFilter;

public class MenuParserUtils {
  private static final String ALL_VALUE = "All";
  private static final String ARTICLE_VALUE = "Article";
  private static final String AUDIO_VALUE = "Audio";
  private static final String EXTERNAL_VALUE = "External";
  private static final String GALLERY_VALUE = "Gallery";
  private static final String LIVE_VALUE = "Live";
  private static final String RICH_CONTENT_VALUE = "RichContent";
  private static final String SURVEY_VALUE = "Poll";
  private static final String VIDEO_VALUE = "Video";

  public static String getStringForContentTypeFilter(ContentTypeFilter filter) {
    // Switching on a null enum throws NullPointerException, so callers must pass a filter.
    switch (filter) {
      case ARTICLE: return ARTICLE_VALUE;
      case AUDIO: return AUDIO_VALUE;
      case EXTERNAL: return EXTERNAL_VALUE;
      case GALLERY: return GALLERY_VALUE;
      case LIVE: return LIVE_VALUE;
      case RICH_CONTENT: return RICH_CONTENT_VALUE;
      // The SURVEY constant maps to the text "Poll", not "Survey".
      case SURVEY: return SURVEY_VALUE;
      case VIDEO: return VIDEO_VALUE;
      // Any constant without its own case, including constants added to the enum later, yields
      // "All".
      default:
        return ALL_VALUE;
    }
  }
}
