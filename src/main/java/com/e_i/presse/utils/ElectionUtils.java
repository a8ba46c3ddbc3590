/*
 * Helpers for election features: computing which channel keys a change of subscriptions adds,
 * classifying content into an ElectionContentType from its keywords, forcing a target=app query
 * parameter on an election URL, and checking subscription lists for keys. A null list argument
 * gives an empty result or false.
 */
package com.e_i.presse.utils;

import android.net.Uri;

import com.e_i.presse.businessmodel.ElectionSubTown;
import com.e_i.presse.businessmodel.ElectionSubscription;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentType;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.repository.content.object.ElectionContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ElectionUtils {

    public static final String KEYWORD_PATH_BASE = "menuElec/";

    /**
     * Returns the channel keys of deltaSubscriptionList not already supplied by current
     * subscriptions outside the delta. Example: current A{c1,c2}, B{c3} and delta B{c3}, C{c2,c4}:
     * only A is outside the delta, so c1 and c2 are the baseline and the result is c3, c4. A null
     * list gives an empty result.
     */
    public static List<String> calculateTargetDelta(List<ElectionSubscription> currentSubscriptionList, List<ElectionSubscription> deltaSubscriptionList) {
        List<String> deltaTargetList = new ArrayList<>();
        List<String> originalTargetList = new ArrayList<>();

        if (currentSubscriptionList != null && deltaSubscriptionList != null
                && (!currentSubscriptionList.isEmpty() || !deltaSubscriptionList.isEmpty())) {
            for (ElectionSubscription currentSubscription : currentSubscriptionList) {
                // Membership uses ElectionSubscription.equals, so a subscription in both lists
                // adds its channels to the result, not to the baseline.
                if (!deltaSubscriptionList.contains(currentSubscription)) {
                    originalTargetList.addAll(currentSubscription.getChannelList());
                }
            }

            for (ElectionSubscription deltaSubscription : deltaSubscriptionList) {
                for (String channelKey : deltaSubscription.getChannelList()) {
                    // No de-duplication: a channel shared by two delta subscriptions is returned
                    // twice.
                    if (!originalTargetList.contains(channelKey)) {
                        deltaTargetList.add(channelKey);
                    }
                }
            }
        }

        return deltaTargetList;
    }

    /**
     * Matches the main and secondary keyword relative URLs against each election type's keyword in
     * enum declaration order and returns the first non-DEFAULT match. Only if none matches does
     * EXTERNAL content whose keywords include candidatesKeyword become CANDIDATE; anything else is
     * DEFAULT.
     */
    public static ElectionContentType getContentType(Keyword mainKeyword, List<Keyword> keywordList, ContentType currentContentType, String candidatesKeyword) {

        // Récupération de tous les mots-clés associés à la vue (mots-clés principal et secondaires)
        List<String> keywordRelativeUrlList = new ArrayList<>();

        if (mainKeyword != null) {
            keywordRelativeUrlList.add(mainKeyword.getRelativeUrl());
        }

        if (keywordList != null)
        {
            for (Keyword keyword : keywordList)
            {
                keywordRelativeUrlList.add(keyword.getRelativeUrl());
            }
        }

        // Comparaison des mots clés de la vue avec les mots clés d'élection
        for (ElectionContentType electionContentType : ElectionContentType.values()) {

            if (electionContentType != ElectionContentType.DEFAULT){
                if (keywordRelativeUrlList.contains(electionContentType.getKeyword())) {
                    return electionContentType;
                }
            }
        }

        // Comparaison des mots clés externes avec les mots clés de candidat en plus des mots clés de la vue
        if (currentContentType == ContentType.EXTERNAL
                && !StringUtils.isEmpty(candidatesKeyword)
                && keywordRelativeUrlList.contains(candidatesKeyword)) {

            return ElectionContentType.CANDIDATE;
        }

        return ElectionContentType.DEFAULT;
    }


    /**
     * Returns the URL with exactly one target=app parameter: "?a=1&target=web" becomes
     * "?a=1&target=app" and "?a=1" gains "&target=app". A null URL returns null; a parse or build
     * failure returns the input unchanged.
     */
    public static String getElectionUrlForApp(String electionUrl) {
        String returnValue = null;
        if (electionUrl != null) {
            // En cas d'erreur, l'URL d'origine est renvoyée telle quelle.
            returnValue = electionUrl;
            try {
                String TARGET_KEYWORD = "target";
                String APP_TARGET_VALUE = "app";
                Uri parsedUrl = Uri.parse(electionUrl);
                Set<String> paramSet = parsedUrl.getQueryParameterNames();

                Uri.Builder uriBuilder = parsedUrl.buildUpon();
                if (paramSet.contains(TARGET_KEYWORD)) {
                    // Rebuilding drops every target value; getQueryParameter keeps only the first
                    // value of other keys, so a repeated parameter collapses to one.
                    uriBuilder.clearQuery();

                    // On rajoute les paramètres existants en évitant les doublons de target.
                    for (String key : paramSet) {
                        if (!key.equals(TARGET_KEYWORD)) {
                            String param = parsedUrl.getQueryParameter(key);
                            uriBuilder.appendQueryParameter(key, param);
                        }
                    }
                }
                Uri updatedUrl = uriBuilder.appendQueryParameter(TARGET_KEYWORD, APP_TARGET_VALUE).build();
                returnValue = updatedUrl.toString();
            } catch (Exception e) {

            }
        }
        return returnValue;
    }

    /**
     * False for a null or empty sub-town list; otherwise true only when every sub-town key appears
     * in subscriptionList.
     */
    public static boolean subscriptionListContainsAllSubTowns(List<ElectionSubscription> subscriptionList, List<ElectionSubTown> subTownList) {

        if (subTownList != null && !subTownList.isEmpty()) {
            for (ElectionSubTown electionSubTown : subTownList) {
                if (!subscriptionListContainsKey(subscriptionList, electionSubTown.getKey())) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Linear scan by exact key equality; an empty key or a null or empty list gives false.
     */
    public static boolean subscriptionListContainsKey(List<ElectionSubscription> subscriptionList, String key) {

        if (!StringUtils.isEmpty(key) && subscriptionList != null && !subscriptionList.isEmpty()) {
            for (ElectionSubscription subscription : subscriptionList) {
                if (subscription.getKey().equals(key)) {
                    return true;
                }
            }
        }

        return false;
    }

}
