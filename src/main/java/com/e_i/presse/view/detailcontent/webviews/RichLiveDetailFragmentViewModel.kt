/*
 * A view model for a rich live detail screen, built on WebContentDetailFragmentViewModel. It turns
 * a template list into page HTML through templateHelper.getRichLiveHtml, passing the screen width,
 * zoom, subscriber status and ad switches. It passes consent choices on to DidomiHelper and
 * exposes that helper's consent script. updateContent fetches the current item again from
 * contentRepository and pushes the fetched item into contentLiveData. Factory takes the shared
 * repositories and helpers from the application and the per-screen arguments from the caller, then
 * hands both to the private constructor.
 */
package com.e_i.presse.view.detailcontent.webviews

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.e_i.presse.BaseApplication
import com.e_i.presse.businessmodel.GlobalConfiguration
import com.e_i.presse.businessmodel.editorial.content.ContentBase
import com.e_i.presse.businessmodel.editorial.content.ContentLight
import com.e_i.presse.businessmodel.editorial.content.RichLive
import com.e_i.presse.businessmodel.editorial.html.TemplateList
import com.e_i.presse.businessmodel.menu.WebMenuGroup
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.helpers.didomi.DidomiHelper
import com.e_i.presse.helpers.readlater.ReadLaterHelper
import com.e_i.presse.helpers.suggestion.SuggestionHelper
import com.e_i.presse.helpers.suggestion.UserPath
import com.e_i.presse.helpers.user.UserCapabilitiesHelper
import com.e_i.presse.repository.AdConfigurationRepository
import com.e_i.presse.repository.GlobalConfigurationRepository
import com.e_i.presse.repository.TemplateRepository
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.repository.WebMenuRepository
import com.e_i.presse.repository.ZoomRepository
import com.e_i.presse.repository.content.ContentRepository

class RichLiveDetailFragmentViewModel private constructor(contentRepository: ContentRepository,
                                       templateRepository: TemplateRepository,
                                       zoomRepository: ZoomRepository,
                                       userRepository: UserRepository,
                                       globalConfigurationRepository: GlobalConfigurationRepository,
                                       webMenuRepository: WebMenuRepository,
                                       adConfigurationRepository: AdConfigurationRepository,
                                       templateHelper: TemplateHelper,
                                       content: ContentBase?,
                                       contentList: List<ContentLight>?,
                                       private val width: Int,
                                       readLaterHelper: ReadLaterHelper,
                                       userCapabilitiesHelper: UserCapabilitiesHelper,
                                       suggestionHelper: SuggestionHelper,
                                       userPath: UserPath?,
                                       isTablet: Boolean): WebContentDetailFragmentViewModel(contentRepository, templateRepository, zoomRepository, userRepository, globalConfigurationRepository, webMenuRepository, adConfigurationRepository, templateHelper, content, contentList, readLaterHelper, userCapabilitiesHelper, suggestionHelper, userPath, isTablet) {

    // Builds the rich live page HTML, and the result comes back as LiveData instead of a plain
    // string. Precondition: content must be a RichLive, or the cast below throws
    // ClassCastException.
    override fun getHtmlFromTemplateList(templateList: TemplateList?,
                                         globalConfiguration: GlobalConfiguration?,
                                         electionTitle: String?,
                                         electionMenu: WebMenuGroup?): LiveData<String> {
        // If no global configuration value is loaded yet, the Taboola switch counts as on, so the
        // template is still built with that ad slot enabled.
        val isTaboolaAdDistricateOn = globalConfigurationRepository.globalConfigurationValue?.taboolaAdsSwitchOn ?: true

        // The integer zoom value is converted to Float for the template. The width is the one
        // passed in through Factory.
        return templateHelper.getRichLiveHtml(templateList, content as RichLive, width, zoomRepository.getZoomValue().toFloat(),
                userCapabilitiesHelper.handleAsSubscriber(), electionTitle, electionMenu,
                adConfigurationValue, shouldGamAdsBeDisplayed(), isTablet, isTaboolaAdDistricateOn)
    }

    /**
     * Gives user consent to the given partners.
     * @param purposeIds Purposes to consent.
     * @param vendorIds Vendors to consent.
     */
    fun giveConsentTo(purposeIds: List<String>, vendorIds: List<String>) {
        // Consent for these purposes and vendors is recorded through DidomiHelper. The resulting
        // script reaches the page through getConsentJavaScriptLivaData.
        DidomiHelper.authorize(purposeIds, vendorIds)
    }


    // Fetches the current item again by its relativeUrl and pushes it into contentLiveData.
    // content must be non-null, or the !! throws. MediatorLiveData only follows the source while
    // contentLiveData has an active observer, so a refresh with no observer is not processed until
    // one subscribes.
    fun updateContent() {
        val updateContentSource = contentRepository.getContent(content!!.relativeUrl)
        contentLiveData.addSource(updateContentSource) { resource: ResourceBase<ContentBase?> ->
            if (resource.isFinal) {
                // The source is detached once it has a final result, so later emissions from the
                // same source are not forwarded. This holds whether the fetch succeeded or failed.
                contentLiveData.removeSource(updateContentSource)
                // A failed fetch, or a successful one with null data, leaves the current value
                // untouched.
                if (resource.isSuccess) {
                    resource.data?.let {
                        // Updating content
                        contentLiveData.postValue(it)
                    }
                }
            }
        }
    }

    fun getConsentJavaScriptLivaData(): LiveData<String> {
        return DidomiHelper.getConsentJavaScriptLiveData()
    }

    fun giveConsentToAll() {
        DidomiHelper.authorizeAll()
    }

    // Fed only by updateContent, and it stays empty until a refresh succeeds.
    val contentLiveData: MediatorLiveData<ContentBase?> = MediatorLiveData()


    // Creates RichLiveDetailFragmentViewModel instances for ViewModelProvider. The shared
    // dependencies are read from the application once, when the Factory is built. The screen
    // arguments are kept in fields until create runs.
    class Factory(application: BaseApplication,
                  private val content: ContentBase?,
                  private val contentList: List<ContentLight>?,
                  private val width: Int,
                  private val userPath: UserPath?,
                  private val isTablet: Boolean): ViewModelProvider.NewInstanceFactory(){
        private val contentRepository: ContentRepository
        private val templateRepository: TemplateRepository
        private val zoomRepository: ZoomRepository
        private val userRepository: UserRepository
        private val globalConfigurationRepository: GlobalConfigurationRepository
        private val webMenuRepository: WebMenuRepository
        private val adConfigurationRepository: AdConfigurationRepository
        private val templateHelper: TemplateHelper
        private val readLaterHelper: ReadLaterHelper
        private val userCapabilitiesHelper: UserCapabilitiesHelper
        private val suggestionHelper: SuggestionHelper

        init {
            contentRepository = application.contentRepository
            templateRepository = application.templateRepository

            zoomRepository = application.zoomRepository

            userRepository = application.userRepository

            globalConfigurationRepository = application.globalConfigurationRepository

            webMenuRepository = application.webMenuRepository

            adConfigurationRepository = application.adConfigurationRepository

            templateHelper = application.templateHelper

            readLaterHelper = application.readLaterHelper

            userCapabilitiesHelper = application.userCapabilitiesHelper

            suggestionHelper = application.suggestionHelper
        }

        // modelClass is not checked. Whatever class is asked for, a
        // RichLiveDetailFragmentViewModel is returned through an unchecked cast to T.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RichLiveDetailFragmentViewModel(contentRepository,
                templateRepository,
                zoomRepository,
                userRepository,
                globalConfigurationRepository,
                webMenuRepository,
                adConfigurationRepository,
                templateHelper,
                content,
                contentList,
                width,
                readLaterHelper,
                userCapabilitiesHelper,
                suggestionHelper,
                userPath,
                isTablet
            ) as T
        }
    }
}
