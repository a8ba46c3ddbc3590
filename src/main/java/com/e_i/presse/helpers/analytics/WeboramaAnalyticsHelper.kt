package com.e_i.presse.helpers.analytics

import android.os.SystemClock
import android.text.TextUtils

import com.e_i.presse.ApplicationData
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.editorial.AnalyticsDimensions
import com.e_i.presse.webservice.weborama.WeboramaWebservice

object WeboramaAnalyticsHelper {
    private const val defaultUserAdId = "00000000-0000-0000-0000-000000000000"
    private var userAdId = defaultUserAdId
    private var editionName: String? = null
    private var sourceUrl: String? = null
    private var isAuthorized = false

    /**
     * Formate l'objet AnalyticsDimensions pour l'API Weborama
     */
    private fun formatJsonData(
        url: String,
        dimensions: AnalyticsDimensions? = null
    ): String {
        val formattedDimensions = ArrayList<String>()

        formattedDimensions.add("\"d\":\"app\"")
        formattedDimensions.add("\"User-Agent\":\"Android app\"")

        formattedDimensions.add("\"environnement\":\"${ApplicationData.getWeboramaAppName()}\"")
        formattedDimensions.add("\"Url\":\"${url}\"")
        formattedDimensions.add("\"EditionProfil\":\"${editionName}\"")

        if (!sourceUrl.isNullOrBlank()) {
            formattedDimensions.add("\"OrigineTrafic\":\"${sourceUrl}\"")
        }

        // A dimension is sent only when its key has a mapping in formatKeyForWeborama and its
        // formatted value is not null. Any other dimension is skipped.
        dimensions?.forEach { dimension ->
            formatKeyForWeborama(dimension.key)?.let { weboramaKey ->
                formatValueForWeborama(dimension.key, dimension.value)?.let { weboramaValue ->
                    formattedDimensions.add("\"$weboramaKey\":$weboramaValue")
                }
            }
        }

        return "{" + TextUtils.join(",", formattedDimensions) + "}"
    }

    /**
     * Formate la valeur d'une dimension en fonction de son type
     */
    private fun formatValueForWeborama(dimensionKey: String, dimensionValue: String?): String? {
        return when(dimensionKey) {
            // Ces dimensions peuvent contenir des listes dans les contenus
            "17", "18", "19", "20" -> {
                // A blank list value drops the whole key. Otherwise the items are inserted
                // unquoted, with semicolons turned into commas, so "a;b" becomes [a,b].
                if (dimensionValue.isNullOrBlank()) {
                    null
                } else {
                    "[${dimensionValue.replace(";", ",")}]"
                }
            }
            else -> dimensionValue?.let { "\"$it\"" }
        }
    }

    /**
     * Renvoie la chaine correspondant au consentement de l'utilisateur
     */
    private fun getUserConsent(): String {
        // An empty string is sent when there is no authorisation or its consent string is blank.
        return if (SessionData.getUserAuthorisation() == null || SessionData.getUserAuthorisation().encodedConsentString.isNullOrBlank()) {
            ""
        } else {
            SessionData.getUserAuthorisation().encodedConsentString
        }
    }

    /**
     * Correspondance entre les clés envoyées généralement dans les dimensions
     * et les clés attendues par Weborama.
     */
    private fun formatKeyForWeborama(dimensionKey: String): String? {
        return when(dimensionKey) {
            "10" -> "Connecte"
            // IDENTITE
            "11" -> "Abonne"
            // IDENTITE
            "14" -> "AboNom"
            // THEMATIQUE
            "15" -> "ThematiquePrincipale"
            // MOT CLES
            "17" -> "MotsCles1"
            // MOT CLES
            "18" -> "MotsCles2"
            // MOT CLES
            "19" -> "MotsCles3"
            // MOT CLES
            "20" -> "MotsCles4"
            // TEMPORALITE
            "21" -> "TemporaliteDuContenu"
            // TEMPORALITE
            "22" -> "DatePublication"
            "23" -> "NiveauDeConsultation"
            // ESHOP - Bien commercialisable
            "25" -> "Commercialisation"
            "43" -> "EditionCourante"
            else -> null
        }
    }

    /**
     * Formate l'url relative en URL complête du site
     */
    private fun formatToFullUrl(relativeUrl: String): String {
        // A URL that already contains the base URL anywhere is kept unchanged. Otherwise the base
        // is prepended, so "/article" becomes the base URL followed by "/article".
        return if (!relativeUrl.contains(ApplicationData.getWebsiteBaseUrl())) {
            ApplicationData.getWebsiteBaseUrl() + relativeUrl
        } else {
            relativeUrl
        }
    }

    /**
     * Informe le nom de l'édition
     *
     */
    fun setEditionName(editionName: String?) {
        this.editionName = editionName
    }

    /**
     * Informe l'identifiant publicitaire de l'utilisateur
     *
     */
    fun setUserAdId(adId: String?) {
        // A null or blank ad id resets to the default id instead of keeping the previous one.
        userAdId = if (adId.isNullOrBlank()) {
            defaultUserAdId
        } else {
            adId
        }
    }

    /**
     * Informe l'autorisation d'enregistrer des données utilisateurs
     *
     */
    fun setUserConsent(isAuthorized: Boolean) {
        this.isAuthorized = isAuthorized
    }

    /**
     * Transmet l'écran et ses dimensions pour le tagging Weborama
     *
     */
    fun tagScreenView(url: String, dimensions: AnalyticsDimensions? = null) {
        // Without consent, nothing is sent and the traffic origin is not updated.
        if (isAuthorized) {
            val fullUrl = formatToFullUrl(url)
            WeboramaWebservice(
                ApplicationData.getWeboramaId(),
                userAdId,
                getUserConsent(),
                formatJsonData(
                    fullUrl,
                    dimensions
                ),
                SystemClock.elapsedRealtimeNanos()
            ).start()

            // Recorded only after the request is built, so the next screen view reports this
            // screen as its traffic origin. The first view after launch sends no origin.
            this.sourceUrl = fullUrl
        }
    }
}
