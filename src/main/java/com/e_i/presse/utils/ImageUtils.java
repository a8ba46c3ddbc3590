/*
 * Rewrites image URLs so they point at a different rendition, by swapping the second-to-last path
 * segment for a fixed format code, and turns host-less paths into file URLs. Each public getUrlFor
 * method picks one format constant, sometimes chosen by a tablet or big-display flag, and
 * delegates to the one shared private helper. No state is kept between calls.
 */
package com.e_i.presse.utils;

import com.e_i.presse.core.utils.StringUtils;

public class ImageUtils {
  private static final String ELECTION_PORTAL_MODEL_A_PATTERN = "ELEC_A1";
  private static final String ELECTION_PORTAL_MODEL_A_BIG_PATTERN = "ELEC_A1";
  private static final String ELECTION_PORTAL_MODEL_B_PATTERN = "ELEC_listA";
  private static final String ELECTION_PORTAL_MODEL_B_BIG_PATTERN = "ELEC_listA";
  private static final String ELECTION_PORTAL_MODEL_C_PATTERN = "ELEC_C1_M";
  private static final String BIG_NOT_CROPPED_PATTERN = "DF_04";
  private static final String BIG_PATTERN = "DF_03";
  private static final String CONTENT_HEADER_PATTERN = "DF_01N";
  private static final String CONTENT_HEADER_TABLET_PATTERN = "DF_01N_T";
  private static final String SMALL_SQUARE_PATTERN = "DF_05";
  private static final String SQUARE_PATTERN = "DF_01";
  private static final String SMALL_PATTERN = "DF_02";
  private static final String MEDIA_GALLERY_PATTERN = "NW_listE";
  private static final String MAGAZINE_PATTERN = "NW_longFormat";

  public static String getFileImageUrl(String urlWithOutHost) {
    if (StringUtils.isEmpty(urlWithOutHost) || urlWithOutHost.startsWith("http://") || urlWithOutHost.startsWith("https://")) {
      return urlWithOutHost;
    } else {
      return "file://" + urlWithOutHost;
    }
  }

  /**
   * Null or empty URLs, and URLs with too few segments, are returned as given.
   */
  private static String getImageUrlWithPattern(String imageUrl, String pattern) {
    if (!StringUtils.isEmpty(imageUrl)) {
      String[] parts = imageUrl.split("/");
      // At least three slash-separated parts are needed so that a segment exists before the file
      // name; "a/b/c.jpg" splits into a, b and c.jpg, and b is the segment swapped.
      if (parts.length > 2) {
        String oldBinaryPattern = parts[parts.length - 2];
        // An empty segment, as produced by a double slash, or one that already equals the target
        // is left alone.
        if (!StringUtils.isEmpty(oldBinaryPattern) && !oldBinaryPattern.equals(pattern)) {
          // String.replace swaps every occurrence of the old segment's text anywhere in the URL,
          // not only that path position.
          return imageUrl.replace(oldBinaryPattern, pattern);
        }
      }
    }
    return imageUrl;
  }

  public static String getUrlForBigDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, BIG_PATTERN);
  }

  public static String getUrlForBigNotCroppedDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, BIG_NOT_CROPPED_PATTERN);
  }

  /**
   * The tablet flag picks the tablet header code over the default one.
   */
  public static String getUrlForContentHeaderDisplay(String imageUrl, boolean isTablet) {
    return getImageUrlWithPattern(imageUrl, isTablet ? CONTENT_HEADER_TABLET_PATTERN : CONTENT_HEADER_PATTERN);
  }

  public static String getUrlForElectionPortalAModel(String imageUrl, boolean forBigDisplay) {
    return getImageUrlWithPattern(imageUrl, forBigDisplay ? ELECTION_PORTAL_MODEL_A_BIG_PATTERN : ELECTION_PORTAL_MODEL_A_PATTERN);
  }

  public static String getUrlForElectionPortalBModel(String imageUrl, boolean isTablet) {
    return getImageUrlWithPattern(imageUrl, isTablet ? ELECTION_PORTAL_MODEL_B_BIG_PATTERN : ELECTION_PORTAL_MODEL_B_PATTERN);
  }

  public static String getUrlForElectionPortalCModel(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, ELECTION_PORTAL_MODEL_C_PATTERN);
  }

  public static String getUrlForMagazineDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, MAGAZINE_PATTERN);
  }

  public static String getUrlForMediaGalleryDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, MEDIA_GALLERY_PATTERN);
  }

  public static String getUrlForSmallDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, SMALL_PATTERN);
  }

  public static String getUrlForSmallSquareDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, SMALL_SQUARE_PATTERN);
  }

  public static String getUrlForSquareDisplay(String imageUrl) {
    return getImageUrlWithPattern(imageUrl, SQUARE_PATTERN);
  }
}
