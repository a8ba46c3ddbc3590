/*
 * Provides the fixed list of keywords offered during onboarding; the list is built on the first
 * request and then kept in a static field for every later call.
 */
package com.e_i.presse.view.onboarding.mynews;

import com.e_i.presse.businessmodel.editorial.Keyword;

import java.util.ArrayList;
import java.util.List;

class OnBoardingHelper {

    /**
     * Shared by all callers for the life of the process; any change a caller makes to this list is
     * seen by every later caller.
     */
    private static List<Keyword> keywords;
    public static List<Keyword> getOnBoardingKeywords() {
        // The list is filled only once, so each call returns the same list instance and the same
        // Keyword objects, which the fragment's contains and remove checks rely on.
        if (keywords == null) {
            keywords = new ArrayList<>();
            // Each Keyword takes three strings: a display name shown on the chip, a relative URL
            // stored in the block layout, and a third value whose role is defined by Keyword.
            keywords.add(new Keyword("Région Lorraine", "/region/region-lorraine", "Région"));
            keywords.add(new Keyword("Sport lorrain", "/sport/sport-lorrain", "Sport"));
            keywords.add(new Keyword("France - Monde", "/france-monde", "France - Monde"));
            keywords.add(new Keyword("Frontaliers", "/societe/frontaliers", "Société"));
            keywords.add(new Keyword("Faits-divers - Justice", "/faits-divers-justice", "Faits-divers - Justice"));
            keywords.add(new Keyword("Sport national", "/sport/sport-national", "Sport"));
            keywords.add(new Keyword("Culture - Loisirs", "/culture-loisirs", "Culture - Loisirs"));
            keywords.add(new Keyword("Insolite", "/insolite", "Insolite"));
            keywords.add(new Keyword("Environnement", "/environnement", "Environnement"));
            keywords.add(new Keyword("Magazine Lifestyle", "/magazine-lifestyle", "Magazine Lifestyle"));
            keywords.add(new Keyword("Magazine Gastronomie et Vins", "/magazine-gastronomie-et-vins", "Magazine Gastronomie et Vins"));
            keywords.add(new Keyword("Magazine Santé", "/magazine-sante", "Magazine Santé"));
            keywords.add(new Keyword("Magazine Immobilier", "/magazine-immobilier", "Magazine Immobilier"));
            keywords.add(new Keyword("Long Format", "/format/long-format", "Format"));
        }
        return keywords;
    }
}
