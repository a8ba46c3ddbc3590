/*
 * Turns a link string, either a web URL or an app-scheme deep link, into a DeepLinkResult that
 * callers observe through the returned LiveData. analyzeLink first normalises the string into a
 * Uri and short-circuits links whose last two host labels are the fixed diverto pair. Otherwise it
 * derives a site path from relative URLs, site URLs or app-scheme links, then tests that path
 * against resource patterns in a fixed order where the first match wins. Some branches post a
 * result at once, others wait on a repository LiveData or follow an HTTP redirect on a background
 * executor and recurse. The pattern fields are read from resources once, at construction.
 */
package com.e_i.presse.helpers

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.e_i.presse.AppExecutors
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.SessionData
import com.e_i.presse.businessmodel.ElectionConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.ContentType
import com.e_i.presse.businessmodel.entity.Entity
import com.e_i.presse.businessmodel.menu.MenuListByBlock
import com.e_i.presse.businessmodel.menu.MenuListContent
import com.e_i.presse.businessmodel.menu.WebMenu
import com.e_i.presse.repository.MenuRepository
import com.e_i.presse.repository.content.ContentRepository
import com.e_i.presse.utils.ElectionUtils
import com.e_i.presse.view.utils.NavigationUtils
import com.ei.utils.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Date

/**
 * The context is used only while initialising the fields below and is not kept.
 */
class NavigationHelper(val appExecutors: AppExecutors,
                       val contentRepository: ContentRepository,
                       private val menuRepository: MenuRepository,
                       private val okHttpClient: OkHttpClient,
                       context: Context) {
    /**
     * The *Regex fields are compiled with Regex and tested with containsMatchIn, so they may match
     * anywhere in the path, while psoDetailPath and customerAreaPath are only compared as path
     * prefixes with startsWith.
     */
    private val contentRegex
            = context.getString(R.string.universal_link_path)
    private val linksRegex
            = context.getString(R.string.universal_link_links_path)
    private val entityLinksRegex
            = context.getString(R.string.entity_links_path)
    private val kioskRegex
            = context.getString(R.string.universal_link_kiosk_path)
    private val deepLinkScheme
            = context.getString(R.string.deeplink_scheme)
    private val psoRegex
            = context.getString(R.string.pso_links_path)
    private val psoDetailPath
            = context.getString(R.string.pso_detail_links_path)
    private val customerAreaPath
            = context.getString(R.string.customer_area_links_path)

    private fun buildUriFromUrl(url: String): Uri? {
        var uri: Uri? = null
        if (url.isNotEmpty()) {
            uri = if (url.startsWith("//")) {
                Uri.parse("https:$url")
            } else if (url.startsWith("/")) {
                Uri.parse(url)
            } else {
                Uri.parse(url).let {
                    if (it.isRelative) {
                        Uri.parse("https://$url")
                    } else {
                        it
                    }
                }
            }
        }
        return uri
    }

    /**
     * Performs a blocking network call, so it must run off the main thread. OkHttp follows
     * redirects by default, and response.request is the last request made, so its URL is where the
     * redirects ended. A non-successful response yields the input URL, while an exception or an
     * empty input yields null.
     */
    private fun getFinalRedirectUrl(url: String) : String? {
        return if (url.isNotEmpty()) {
            try {
                val request = Request.Builder().url(url).build()
                val response = okHttpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    response.request.url.toString()
                } else {
                    url
                }
            } catch(e: Exception) {
                Log.e(e)
                null
            }
        } else {
            null
        }
    }

    private fun isDivertoLink(uri: Uri?): Boolean {
        var isDivertoLink = false

        if (uri != null && !uri.isRelative && uri.authority != null) {
            val authorityComponents =
                    uri.authority!!.split(SPLIT_AUTHORITY_REGEX.toRegex()).toTypedArray()

            if (authorityComponents.size >= 2
                    && authorityComponents[authorityComponents.size - 2]
                        == DIVERTO_AUTHORITY_FIRST
                    && authorityComponents[authorityComponents.size - 1]
                        == DIVERTO_AUTHORITY_SECOND) {
                isDivertoLink = true
            }
        }

        return isDivertoLink
    }

    private fun isUrlOfWebsite(uri: Uri?): Boolean {
        var isWebsiteLink = false

        if (uri != null && !uri.isRelative && uri.authority != null) {
            val authorityComponents =
                    uri.authority?.split(SPLIT_AUTHORITY_REGEX.toRegex())!!.toTypedArray()
            val websiteAuthorityComponents =
                    Uri.parse(ApplicationData.getWebsiteBaseUrl())
                            ?.authority?.split(SPLIT_AUTHORITY_REGEX.toRegex())!!.toTypedArray()

            // Index 0 is read before the size check, which is fine because split always returns at
            // least one element.
            if (arrayOf(COMMON_DOMAIN_PREFIX, CONNECTED_DOMAIN_PREFIX,
                            TEST_DOMAIN_PREFIX, QUALIFICATION_DOMAIN_PREFIX)
                            .contains(authorityComponents[0])
                    && authorityComponents.size >= 2
                    && websiteAuthorityComponents.size >= 2
                    && authorityComponents[authorityComponents.size - 2]
                            == websiteAuthorityComponents[websiteAuthorityComponents.size - 2]
                    && authorityComponents[authorityComponents.size - 1]
                            == websiteAuthorityComponents[websiteAuthorityComponents.size - 1]) {
                isWebsiteLink = true
            }
        }

        return isWebsiteLink
    }

    /**
     * Returns at once. The value may arrive later, from a repository callback or a background
     * redirect check. The title is only put into LIST and CUSTOMER_AREA results.
     */
    fun analyzeLink(url: String, title: String, electionConfiguration: ElectionConfiguration?)
            : LiveData<DeepLinkResult<*>> {
        val mediatorLiveData = MediatorLiveData<DeepLinkResult<*>>()
        val uri = buildUriFromUrl(url)

        // Diverto links skip all path analysis and carry the normalised URI string.
        if (isDivertoLink(uri)) {
            mediatorLiveData.postValue(
                    DeepLinkResult(DeepLinkType.DIVERTO, uri.toString()))
        } else {
            // A relative path is resolved against the website base URL, so "/news/a" becomes
            // "<base>/news/a". When the URI is null, which only happens for an empty input, the
            // raw url is kept.
            val urlToOpen = if (uri != null && uri.isRelative) {
                Uri.parse(ApplicationData.getWebsiteBaseUrl() + uri).toString()
            } else uri?.toString() ?: url

            // This EXTERNAL result is the fallback that the failing and unmatched branches below
            // post.
            val deepLink = DeepLinkResult(DeepLinkType.EXTERNAL, urlToOpen)

            /*
              If the URI is not absolute, it could be a URL of the main website that
              has been linked with a relative path.
             */
            val path: String? = if (uri != null && uri.isRelative) {
                uri.toString()
            } else if (isUrlOfWebsite(uri)) {
                uri!!.path
            } else if (isDeepLinkOfApp(uri)) {
                "/${uri!!.host}${uri.path}" // Here, "host" is the target part of the scheme
            } else {
                null
            }

            // With no usable path, links that NavigationUtils.isDeepLinkOfApp recognises resolve
            // to NONE with no payload, and all others open externally.
            if (path.isNullOrEmpty()) {
                mediatorLiveData.postValue(
                    if (NavigationUtils.isDeepLinkOfApp(uri)) {
                        DeepLinkResult(DeepLinkType.NONE, null)
                    } else {
                        deepLink
                    })
            /*
              If the link matches the links path, it could redirect, so we need to follow the
              redirection and pass the final URL to analyzeLink() again.
             */
            } else if (Regex(linksRegex).containsMatchIn(path)) {
                // The redirect check blocks on the network, so it runs on pagingThread. The
                // recursive analyzeLink and addSource then go back to mainThread, because
                // MediatorLiveData.addSource must be called on the main thread.
                appExecutors.pagingThread.execute {
                    val finalRedirectUrl = getFinalRedirectUrl(urlToOpen)

                    // Recursion only happens when the redirect leads somewhere new, which stops an
                    // endless loop on a URL that resolves to itself. A failed lookup (null) falls
                    // back to the external result.
                    if (!finalRedirectUrl.isNullOrEmpty() && urlToOpen != finalRedirectUrl) {
                        appExecutors.mainThread.execute {
                            val finalRedirectUrlLiveData =
                                    analyzeLink(finalRedirectUrl, title, electionConfiguration)

                            // The source is removed on its first non-null value, so the nested
                            // result is forwarded only once.
                            mediatorLiveData.addSource(finalRedirectUrlLiveData) {
                                if (it != null) {
                                    mediatorLiveData.removeSource(finalRedirectUrlLiveData)
                                    mediatorLiveData.postValue(it)
                                }
                            }
                        }
                    } else {
                        mediatorLiveData.postValue(deepLink)
                    }
                }
            } else {
                // AMP paths are rewritten to the plain site URL and analysed again, so
                // "/amp/news/a" becomes "<base>/news/a". The nested LiveData is returned directly,
                // and the mediator created above is dropped.
                if (path.startsWith(AMP_PATH)) {
                    return analyzeLink(ApplicationData.getWebsiteBaseUrl()
                            + path.replace(AMP_PATH, "/"), title, electionConfiguration)
                } else if (Regex(kioskRegex).containsMatchIn(path)) {
                    // The checks from here on are ordered, so a path matching several patterns
                    // takes the earliest branch.
                    mediatorLiveData.postValue(DeepLinkResult(DeepLinkType.KIOSK, null))
                } else if (electionConfiguration != null
                    && !electionConfiguration.regex.isNullOrEmpty()
                    && Regex(electionConfiguration.regex).containsMatchIn(path)) {
                        // Only applies when the configuration has a non-empty pattern. The payload
                        // is the app form of the election URL, built from urlToOpen.
                        mediatorLiveData.postValue(
                                DeepLinkResult(DeepLinkType.ELECTION,
                                        ElectionUtils.getElectionUrlForApp(urlToOpen)))
                } else if (electionConfiguration != null && electionConfiguration.portalConfiguration?.
                                mustHandleAsElectionPortal(path) == true) {
                    // Looks in the horizontal menu for the first MenuListByBlock whose url the
                    // portal configuration also accepts. The result carries that menu entry.
                    val horizontalMenuLiveData = menuRepository.getHorizontalMenu(null)

                    mediatorLiveData.addSource(horizontalMenuLiveData) {
                        // Intermediate emissions are ignored until the menu load is final. The
                        // source is then removed so that exactly one result is posted.
                        if (it?.isFinal == true) {
                            mediatorLiveData.removeSource(horizontalMenuLiveData)

                            var isOneElectionPortalOption = false
                            // A failed load, an empty menu or no matching block all fall through
                            // to the external result.
                            if (it.isSuccess && it.data != null ) {
                                val firstSelectedOption = it.data!!.firstOrNull { menu ->
                                    menu is MenuListByBlock &&
                                            electionConfiguration.portalConfiguration?.
                                            mustHandleAsElectionPortal(menu.url) == true }

                                if (firstSelectedOption != null) {
                                    isOneElectionPortalOption = true
                                    mediatorLiveData.postValue(DeepLinkResult(
                                            DeepLinkType.ELECTION_PORTAL, firstSelectedOption))
                                }
                            }

                            if (!isOneElectionPortalOption) {
                                mediatorLiveData.postValue(deepLink)
                            }
                        }
                    }
                } else if (Regex(psoRegex).containsMatchIn(path)) {
                    // Both PSO results carry the path. Only a path starting with psoDetailPath
                    // counts as a detail, and every other PSO path is a search.
                    if (path.startsWith(psoDetailPath)) {
                        mediatorLiveData.postValue(DeepLinkResult(DeepLinkType.PSO_DETAIL, path))
                    } else {
                        mediatorLiveData.postValue(DeepLinkResult(DeepLinkType.PSO_SEARCH, path))
                    }
                } else if (Regex(contentRegex).containsMatchIn(path)) {
                    // The content is fetched to confirm that it exists. On success a ContentLight
                    // is built from the loaded fields, stamped with the current Date and typed
                    // UNKNOWN, with the other fields left null or false.
                    val contentLiveData = contentRepository.getContent(path)

                    mediatorLiveData.addSource(contentLiveData) {
                        if (it?.isFinal == true) {
                            mediatorLiveData.removeSource(contentLiveData)

                            if (it.isSuccess && it.data != null) {
                                it.data?.let { content ->
                                    mediatorLiveData.postValue(
                                            DeepLinkResult(DeepLinkType.CONTENT,
                                                    ContentLight(content.key,
                                                            content.relativeUrl,
                                                            content.title, content.headline,
                                                            null, null, null,
                                                            Date(),
                                                            null,
                                                            content.numberOfViews,
                                                            false,
                                                            ContentType.UNKNOWN,
                                                            content.mainKeyword,
                                                            content.keywords,
                                                            null,
                                                            false)))
                                }
                            } else {
                                mediatorLiveData.postValue(deepLink)
                            }
                        }
                    }
                } else if (Regex(entityLinksRegex).containsMatchIn(path)) {
                    // The slug is the second path segment, so "/section/some-slug/x" gives the
                    // segments [section, some-slug, x] and the slug "some-slug". Only the first
                    // page of entity contents is requested, with the configured page size.
                    val segments = Uri.parse(path).pathSegments

                    // With fewer than two segments, no value is posted for this link.
                    if (segments != null && segments.size >= 2) {
                        val slug = segments[1]
                        val electionLiveData =
                                contentRepository.getPagedContentsByEntity(
                                        slug, false, 1,
                                        ApplicationData.getNumberOfContentsPerPage(),
                                        SessionData.isUserAuthenticated())

                        mediatorLiveData.addSource(electionLiveData) {
                            if (it?.isFinal == true) {
                                mediatorLiveData.removeSource(electionLiveData)

                                // An ENTITY result needs entity information in the loaded data.
                                // Otherwise the link opens externally.
                                if (it.isSuccess && it.data?.entityInformations != null) {
                                    mediatorLiveData.postValue(DeepLinkResult(DeepLinkType.ENTITY,
                                            it.data!!.entityInformations.let { e -> Entity(path, slug, e.name, e.hasData()) }))
                                } else {
                                    mediatorLiveData.postValue(deepLink)
                                }
                            }
                        }
                    }
                } else if (path.startsWith(customerAreaPath)) {
                    // Unlike the other web results, this one carries the original url string, not
                    // the normalised urlToOpen.
                    mediatorLiveData.postValue(DeepLinkResult(DeepLinkType.CUSTOMER_AREA,
                            WebMenu(title, url)))
                } else {
                    // Any other site path is tried as a content list. If the list loads, a LIST
                    // menu entry for that path is posted, and if it fails, the link opens
                    // externally.
                    val contentListLiveData = contentRepository.getContents(path)

                    mediatorLiveData.addSource(contentListLiveData) {
                        if (it?.isFinal == true) {
                            mediatorLiveData.removeSource(contentListLiveData)

                            if (it.isSuccess && it.data != null) {
                                mediatorLiveData.postValue(DeepLinkResult(DeepLinkType.LIST,
                                        MenuListContent("", title, null, null, path)))
                            } else {
                                mediatorLiveData.postValue(deepLink)
                            }
                        }
                    }
                }
            }
        }

        return mediatorLiveData
    }

    /**
     * Compares the scheme with the resource scheme. A null URI gives false.
     */
    private fun isDeepLinkOfApp(uri: Uri?) = uri != null && uri.scheme.equals(deepLinkScheme)

    companion object {
        // Only a path starting with this prefix takes the AMP branch, and replace then rewrites
        // every "/amp/" occurrence in it to "/".
        private const val AMP_PATH = "/amp/"
        private const val DIVERTO_AUTHORITY_FIRST = "diverto"
        private const val DIVERTO_AUTHORITY_SECOND = "tv"
        // The dot is escaped because split is given a compiled Regex, where an unescaped dot would
        // match any character.
        private const val SPLIT_AUTHORITY_REGEX = "\\."

        // These are the only first host labels that isUrlOfWebsite accepts as belonging to the
        // website.
        private const val COMMON_DOMAIN_PREFIX = "www"
        private const val CONNECTED_DOMAIN_PREFIX = "c"
        private const val TEST_DOMAIN_PREFIX = "sit-www"
        private const val QUALIFICATION_DOMAIN_PREFIX = "uat-www"
    }
}
