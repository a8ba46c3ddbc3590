/*
 * Builds the kiosk catalog screen's list of items and its loading state from repository data.
 * refreshKiosk requests dated editions for the current favorite edition and front page. On a
 * successful, non-empty result it stores them in kioskProducts. handleFusionOfList then merges
 * kioskProducts with the downloaded products and any in-progress download into promotion, edition
 * and universe elements, posted on datedEditionsLiveData. That mediator also observes the
 * downloaded products, current user, in-app promotion flag, favorite edition, front page and
 * purchase order. A change in any of these except the downloads triggers a new refreshKiosk;
 * downloads only rebuild the list.
 */
package com.e_i.presse.view.kiosk.catalog;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.PurchaseOrder;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.newspaper.DatedEdition;
import com.e_i.presse.businessmodel.newspaper.DownloadedEvdarixProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedPdfProduct;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.businessmodel.newspaper.KioskProducts;
import com.e_i.presse.businessmodel.newspaper.Universe;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.datededitiondownload.DownloadProduct;
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus;
import com.e_i.presse.helpers.user.UserCapabilitiesHelper;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.repository.NewspaperRepository;
import com.e_i.presse.repository.PurchaseOrderRepository;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.InAppPromotionElement;
import com.e_i.presse.view.kiosk.viewobjects.UniverseElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class CatalogFragmentViewModel extends ViewModel {

  private static final String KIOSK_URL  = ApplicationData.getWebsiteBaseUrl()+"/liseuse/editions-numeriques";

  private final NewspaperRepository newspaperRepository;
  private final UserCapabilitiesHelper userCapabilitiesHelper;
  /**
   * Local mirror of the downloaded products, cleared and refilled on each emission of
   * downloadedEditionsLiveData; getDownloadedEditionIfExist finds entries here with indexOf, so
   * matching relies on equals between a DatedEdition and a downloaded product.
   */
  private final List<DownloadedProductBase> downloadedEditions;
  private final MutableLiveData<Event<ResourceBase>> loadStateLiveData;
  /**
   * Serves both as the list the fragment observes and as the mediator hosting every source; as a
   * MediatorLiveData it only listens to those sources while it has an active observer.
   */
  private final MediatorLiveData<List<ElementBase>>  datedEditionsLiveData;
  private KioskProducts kioskProducts;

  /**
   * Copied from the last loaded kioskProducts on every list rebuild; null until the first
   * successful load.
   */
  private String favoriteEditionCode;

  private Edition favoriteEdition;
  private FrontPageLayout frontPageLayout;

  private final LiveData<List<DownloadedProductBase>> downloadedEditionsLiveData;
  private final LiveData<User> userLiveData;
  private PurchaseOrder orderValue;
  private User userValue;
  /**
   * Lets the first user emission record the user without reloading, because the constructor has
   * already called refreshKiosk.
   */
  private boolean wasUserDataSetAtLeastOnce = false;
  /**
   * Starts from the purchase feature flag; when that flag is off no source can change it, so the
   * promotion element never appears.
   */
  private boolean shouldDisplayInAppPromotion = ApplicationData.isPurchaseFeatureActivated();

  /**
   * Wraps a fresh server edition in the same downloaded type (Evdarix or PDF) with the stored
   * thumbnail, file path and size. If there is no stored copy, or it is another subclass, the
   * edition is returned unchanged.
   */
  private DatedEdition getDownloadedEditionIfExist(DatedEdition edition)
  {
    if(edition != null && downloadedEditions != null && !downloadedEditions.isEmpty())
    {
      int index = downloadedEditions.indexOf(edition);
      if (index != -1)
      {
        DownloadedProductBase downloadedEdition = downloadedEditions.get(index);
        if (downloadedEdition != null)
        {
         if (downloadedEdition instanceof DownloadedEvdarixProduct)
          {
            DownloadedEvdarixProduct mp = new DownloadedEvdarixProduct(edition, downloadedEdition.thumbnailPath,
                                                                         downloadedEdition.filePath, downloadedEdition.fileSize);
            // Flagged for update only when the server version date is strictly later; for example,
            // server 10:05 against stored 10:00 gives true, equal dates give false.
            mp.shouldBeUpdated = (edition.getVersionDate().after(downloadedEdition.getVersionDate()));
            return mp;
          }
          else if (downloadedEdition instanceof DownloadedPdfProduct)
          {
            DownloadedPdfProduct mp = new DownloadedPdfProduct(edition, downloadedEdition.thumbnailPath,
                                                               downloadedEdition.filePath, downloadedEdition.fileSize);
            mp.shouldBeUpdated = (edition.getVersionDate().after(downloadedEdition.getVersionDate()));
            return mp;
          }
        }
      }
    }

    return edition;
  }

  /**
   * Converts one edition into its list element, returning null for a null edition. Download state
   * comes from downloadingProduct when it is the same edition, otherwise from the stored
   * downloads.
   */
  private EditionElement transformObjectInViewObject(final DatedEdition datedEdition, final DownloadProduct downloadingProduct)
  {
    if(datedEdition != null)
    {
      DatedEdition edition = getDownloadedEditionIfExist(datedEdition);

      // Remote cover URL of the server edition, kept unless a local thumbnail is found below.
      String cover         = datedEdition.getImageUrl();
      boolean isDownloaded = false;
      boolean shouldBeUpdated = false;
      float downloadPercentage = 0;
      // Editions that are not currently downloading report ERROR with 0 percent, and an
      // in-progress download never reports shouldBeUpdated.
      DownloadProductStatus downloadStatus = DownloadProductStatus.ERROR;

      if(downloadingProduct != null && downloadingProduct.data != null && downloadingProduct.data.equals(datedEdition))
      {
        // The downloading product's data replaces the stored copy, so the local thumbnail is only
        // used if that object is itself a DownloadedProductBase.
        edition            = downloadingProduct.data;
        downloadStatus     = downloadingProduct.status;
        isDownloaded       = downloadStatus == DownloadProductStatus.SUCCESS;
        downloadPercentage = downloadingProduct.downloadPercentage;
      }
      else
      {
        isDownloaded     = (edition instanceof DownloadedProductBase);
        shouldBeUpdated  = isDownloaded && ((DownloadedProductBase) edition).shouldBeUpdated;
      }

      boolean isForEvdarix = edition.getFormatEvdarix() != null;
      DownloadedProductBase downloadedProductBase;
      
      String editionKey  = edition.getEdition().getCode();
      String label       = edition.getEdition().getLabel();
      String coverPath;

      // The cast is assigned inside the condition; a downloaded edition with an empty thumbnail
      // path still falls back to the remote cover.
      if (!(edition instanceof DownloadedProductBase) || StringUtils.isEmpty((downloadedProductBase = (DownloadedProductBase)edition).thumbnailPath))
        coverPath = cover;
      else
        coverPath = ImageUtils.getFileImageUrl(downloadedProductBase.thumbnailPath);

      Date publicationDate = edition.getPublicationDate();

      // Reads protection from the Evdarix format when present, otherwise from the PDF format,
      // which must then be non-null.
      boolean isProtected = (isForEvdarix ? edition.getFormatEvdarix() : edition.getFormatPdf()).isRequiresResourceToBeViewed();

      Universe universe = edition.getUniverse();

      // The final argument is true for PDF-only editions, i.e. those without an Evdarix format.
      return new EditionElement(editionKey, label, coverPath, isDownloaded, shouldBeUpdated, downloadStatus, downloadPercentage,
                                publicationDate, isProtected, false, universe, !isForEvdarix);
    }

    return null;
  }

  /**
   * Finds the edition behind a tapped element. The highlight edition matches on code, publication
   * date and universe, and other editions on code and date within the element's universe list.
   * Requires kioskProducts to be loaded and returns null when nothing matches.
   */
  public DatedEdition getDatedEditionByCode(EditionElement element)
  {
    if(!StringUtils.isEmpty(element.editionKey))
    {
      //Get highlight edition
      DatedEdition highlightEdition = kioskProducts.getHighlightEdition();
      if (highlightEdition != null && element.editionKey.equals(highlightEdition.getEdition().getCode()) &&
           element.publicationDate.equals(highlightEdition.getPublicationDate()) && element.universe.equals(highlightEdition.getUniverse()))
      {
        return getDownloadedEditionIfExist(kioskProducts.getHighlightEdition());
      }
      else if (kioskProducts.getUniverseMap() != null)
      {
        //Get list of edition for the universe and verifies
        List<DatedEdition> editions = kioskProducts.getUniverseMap().get(element.universe);
        if(editions != null && !editions.isEmpty())
        {
          editions = kioskProducts.getUniverseMap().get(element.universe);
          for (DatedEdition edition : editions)
          {
            if (edition.getEdition().getCode().equals(element.editionKey) && edition.getPublicationDate().equals(element.publicationDate))
            {
              return getDownloadedEditionIfExist(edition);
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Rebuilds the list with no download in progress.
   */
  public void handleFusionOfList()
  {
      handleFusionOfList(null);
  }

  /**
   * Detaches the user and downloaded-products sources, the two kept in fields, before the base
   * cleanup.
   */
  @Override
  public void onCleared() {
        datedEditionsLiveData.removeSource(userLiveData);
        datedEditionsLiveData.removeSource(downloadedEditionsLiveData);
    super.onCleared();
  }

  /**
   * Empty keys tell the repository there is no favorite edition or selected front page. Each call
   * attaches a new source that detaches itself on its final result, so overlapping calls can each
   * deliver.
   */
  public void refreshKiosk()
  {
    String favoriteKey = "";
    String frontPageEditionKey = "";
    if(favoriteEdition != null && !StringUtils.isEmpty(favoriteEdition.getCode()))
    {
      favoriteKey = favoriteEdition.getCode();
    }
    if (frontPageLayout != null && !StringUtils.isEmpty(frontPageLayout.getEditionCode())) {
      frontPageEditionKey = frontPageLayout.getEditionCode();
    }
    final LiveData<ResourceBase<KioskProducts>> liveData = newspaperRepository.getDatedEditions(favoriteKey, frontPageEditionKey);

    datedEditionsLiveData.addSource(liveData, listResource -> {

      if (listResource != null)
      {
        Event<ResourceBase> event;

        if (listResource.isFinal())
        {
          // Detached on the final result so later emissions from this request cannot rerun the
          // merge.
          datedEditionsLiveData.removeSource(liveData);

          if (listResource.isSuccess() && listResource.getData() != null)
          {
            // An empty universe map yields NoData and keeps the previous kioskProducts, so the
            // displayed list is not replaced.
            if (!listResource.getData().getUniverseMap().isEmpty())
            {
              kioskProducts = listResource.getData();
              handleFusionOfList();
              event = new Event<>(new ResourceSuccess<>());
            }
            else
            {
              event = new Event<>(new ResourceNoData<>());
            }
          }
          else
          {
            // Failures are forwarded as the repository resource itself.
            event = new Event<>(listResource);
          }
        }
        else
        {
          event = new Event<>(new ResourceLoading<>());
        }

        // postValue hands the event to the main thread; if several are posted before dispatch,
        // only the last reaches observers.
        loadStateLiveData.postValue(event);
      }
    });
  }

  /**
   * Sends the kiosk screen analytics tag only when the latest load event was a success.
   */
  public void tagScreenView() {
    Event<ResourceBase> event = loadStateLiveData.getValue();

    if (event != null && event.peekContent() != null && event.peekContent().isSuccess()) {
      AnalyticsHelper.tagKioskScreen();
    }
  }

  /**
   * Pulls all dependencies from the application once and builds this view model whatever class is
   * requested.
   */
  public static class Factory extends ViewModelProvider.NewInstanceFactory
  {

    private final NewspaperRepository newspaperRepository;
    private final FavoriteEditionRepository favoriteEditionRepository;
    private final UserRepository userRepository;
    private final UserCapabilitiesHelper userCapabilitiesHelper;
    private final ScreenLayoutRepository screenLayoutRepository;
    private final PurchaseOrderRepository purchaseOrderRepository;

    public Factory(@NonNull BaseApplication application)
    {
      newspaperRepository = application.getNewsPaperRepository();
      favoriteEditionRepository = application.getFavoriteEditionRepository();
      userRepository = application.getUserRepository();
      userCapabilitiesHelper = application.getUserCapabilitiesHelper();
      screenLayoutRepository = application.getScreenLayoutRepository();
      purchaseOrderRepository = application.getOrderRepository();
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
    {
      //noinspection unchecked
      return (T) new CatalogFragmentViewModel(newspaperRepository,favoriteEditionRepository, userRepository, userCapabilitiesHelper, screenLayoutRepository, purchaseOrderRepository);
    }
  }

  /**
   * Order matters: the lists and LiveData must exist and the favorite edition and front page must
   * be read before refreshKiosk, which adds a source and uses both values.
   */
  private CatalogFragmentViewModel(NewspaperRepository newspaperRepository,
                                   FavoriteEditionRepository favoriteEditionRepository,
                                   final UserRepository userRepository,
                                   final UserCapabilitiesHelper userCapabilitiesHelper,
                                   final ScreenLayoutRepository screenLayoutRepository,
                                   final PurchaseOrderRepository purchaseOrderRepository)
  {
    this.newspaperRepository = newspaperRepository;
    this.userCapabilitiesHelper = userCapabilitiesHelper;
    downloadedEditions = new ArrayList<>();
    loadStateLiveData  = new MutableLiveData<>();
    datedEditionsLiveData =  new MediatorLiveData<>();

    favoriteEdition = favoriteEditionRepository.getFavoriteEditionValue();
    frontPageLayout = screenLayoutRepository.getSelectedFrontPageValue();
    refreshKiosk();

    downloadedEditionsLiveData = newspaperRepository.getDownloadedProducts();

    datedEditionsLiveData.addSource(downloadedEditionsLiveData, downloadedEditions_ ->
    {
      // Clearing before refilling lets deleted downloads drop out of the list on the next rebuild.
      downloadedEditions.clear();

      if (downloadedEditions_ != null && downloadedEditions_.size() > 0)
        downloadedEditions.addAll(downloadedEditions_);

      handleFusionOfList();
    });

    userLiveData= userRepository.getCurrentUser();

    datedEditionsLiveData.addSource(userLiveData, user ->
    {
      // Accepts the first emission, then only real changes: null to user, user to null (logout),
      // or a different user.
      if (!wasUserDataSetAtLeastOnce || (userValue == null && user != null) || (userValue != null && !userValue.equals(user)))
      {
        userValue = user;
        // Skips the reload for the first emission, which only records the initial user.
        if (wasUserDataSetAtLeastOnce)
          refreshKiosk();

        wasUserDataSetAtLeastOnce = true;
      }

    });

    // The promotion source is only registered when purchases are enabled; a changed flag reloads
    // the kiosk so the list gains or loses its promotion element.
    if (ApplicationData.isPurchaseFeatureActivated())
      datedEditionsLiveData.addSource(userCapabilitiesHelper.shouldPromoteInAppKiosk(), shouldDisplayInAppPromotion_ -> {
        if (shouldDisplayInAppPromotion_ != null && shouldDisplayInAppPromotion_ != shouldDisplayInAppPromotion) {
          shouldDisplayInAppPromotion = shouldDisplayInAppPromotion_;
          refreshKiosk();
        }
      });

    datedEditionsLiveData.addSource(favoriteEditionRepository.getFavoriteEdition(), edition -> {
      // Null values are ignored, so clearing the favorite edition does not trigger a reload.
      if (edition != null && !edition.equals(favoriteEdition)) {
        favoriteEdition = edition;
        refreshKiosk();
      }
    });

    datedEditionsLiveData.addSource(screenLayoutRepository.getSelectedFrontPage(), frontPage -> {
      if (frontPage != null && !frontPage.equals(frontPageLayout)) {
        frontPageLayout = frontPage;
        refreshKiosk();
      }
    });

    final LiveData<PurchaseOrder> purchaseOrderLiveData = purchaseOrderRepository.getPurchaseOrder();
    // Seeded with the current order so that the mediator's first delivery of that same order does
    // not reload the kiosk.
    orderValue = purchaseOrderLiveData.getValue();

    datedEditionsLiveData.addSource(purchaseOrderLiveData, purchaseOrder -> {
      // Any change, including an order becoming null, reloads the kiosk.
      if ((orderValue == null && purchaseOrder != null) || (orderValue != null && !orderValue.equals(purchaseOrder)))
      {
        orderValue = purchaseOrder;
        refreshKiosk();
      }
    });
  }

    /**
     * Rebuilds the element list, posting nothing until kioskProducts is loaded. The first item is
     * the promotion element when enabled, otherwise the highlight edition. One UniverseElement per
     * universe follows, in the map's key order.
     */
    public void handleFusionOfList(DownloadProduct downloadingProduct)
    {
      List<ElementBase> elements = new ArrayList<>();

      if (kioskProducts != null)
      {
        favoriteEditionCode = kioskProducts.getFavoriteEditionCode();

        DatedEdition highlightEdition = kioskProducts.getHighlightEdition();

        if (shouldDisplayInAppPromotion)
        {
          boolean isEssential = userCapabilitiesHelper.handleHasEssential();
          boolean isLoggedIn = userValue != null;
          // Uses an empty string when there is no highlight edition or it has no image.
          String imageUrl = highlightEdition != null && !StringUtils.isEmpty(highlightEdition.getImageUrl()) ? highlightEdition.getImageUrl() : "";
          elements.add(new InAppPromotionElement(isEssential, isLoggedIn, imageUrl));
        }
        else if (highlightEdition != null)
          elements.add(transformObjectInViewObject(highlightEdition, downloadingProduct));

        if (kioskProducts.getUniverseMap() != null && !kioskProducts.getUniverseMap().keySet().isEmpty())
        {
          int index = 0;
          for (Universe universe : kioskProducts.getUniverseMap().keySet())
          {
            List<EditionElement> universeEditions = new ArrayList<>();

            List<DatedEdition> datedEditions = kioskProducts.getUniverseMap().get(universe);
            if (datedEditions != null && !datedEditions.isEmpty()) {
              for (DatedEdition datedEdition : datedEditions) {
                universeEditions.add(transformObjectInViewObject(datedEdition, downloadingProduct));
              }
            }

            // Only the first universe may be marked for showing the favorite, and only when the
            // application setting allows it.
            elements.add(new UniverseElement(universe.getLabel(), universeEditions, index == 0 && ApplicationData.shouldKioskFavoriteBeDisplayed()));
            index++;
          }
        }

        datedEditionsLiveData.postValue(elements);
      }
    }


  public LiveData<List<ElementBase>> getDatedEditions()
  {
    return datedEditionsLiveData;
  }

  public String getFavoriteEditionCode()
  {
    return favoriteEditionCode;
  }

  public LiveData<Event<ResourceBase>> getLoadState()
  {
    return loadStateLiveData;
  }

  /**
   * Verify if the user has purchase the essential card
   * @return boolean , true if user is in essential card, false otherwise
   */
  public boolean isUserEssential() {
    return userCapabilitiesHelper.handleHasEssential();
  }

  public void refreshUserCapabilities()
  {
    // Delegates to the capabilities helper, which decides whether a refresh is needed; any change
    // then reaches this view model through the promotion source.
    userCapabilitiesHelper.checkIfUserCapabilitiesShouldBeRefresh();
  }

  public void removeEditionFromStorage(DownloadedProductBase downloadedEdition)
  {
    // Deletes through the repository; the list updates once the downloaded-products source emits
    // the new set.
    newspaperRepository.deleteDownloadProducts(Collections.singletonList(downloadedEdition));
  }

  public void saveConsultationTime()
  {
    // Stores the current time as the kiosk's last consultation.
    newspaperRepository.setKioskLastConsultation(new Date());
  }
}
