/*
 * Serves editorial content to the UI as LiveData of ResourceBase states by starting webservices
 * through the RepositoryBase helper and translating their responses. Most list queries follow one
 * pattern: a MediatorLiveData is returned at once with the webservice LiveData as its source,
 * non-final updates become ResourceLoading, and the final update is mapped to success, no data,
 * network error or error. The most-viewed list is the one piece of shared mutable state, kept in
 * memory between calls on the same instance for a fixed number of minutes. Survey votes are read
 * from and written to a local DAO, with writes run on the disk executor.
 */
package com.e_i.presse.repository.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.ApplicationData;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentEntityList;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.ContentLightList;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.businessmodel.editorial.layout.ElectionPortalLayout;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlock;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockList;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.businessmodel.editorial.layout.ThemedScreenLayout;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.repository.NetworkBoundResource2;
import com.e_i.presse.core.repository.NetworkResponse;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceError;
import com.e_i.presse.core.repository.ResourceLoading;
import com.e_i.presse.core.repository.ResourceNetworkError;
import com.e_i.presse.core.repository.ResourceNoData;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.suggestion.UserPath;
import com.e_i.presse.storage.database.SurveyVoteDao;
import com.e_i.presse.storage.database.entity.SurveyVoteEntity;
import com.e_i.presse.webservice.editorial.contentdetail.ContentDetailWebservice;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByBlockDto;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByBlockWebservice;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByEntityDto;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByEntityWebServiceListener2;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByEntityWebservice;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByKeywordWebservice;
import com.e_i.presse.webservice.editorial.contentlist.ContentsBySearchWebservice;
import com.e_i.presse.webservice.editorial.contentlist.ContentsByTypeWebservice;
import com.e_i.presse.webservice.editorial.contentlist.ContentsDto;
import com.e_i.presse.webservice.editorial.contentlist.MostViewedWebservice;
import com.e_i.presse.webservice.editorial.gsoc.IncrementViewCountWebservice;
import com.e_i.presse.webservice.editorial.gsoc.SendSurveyVoteWebservice;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.NetworkException;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContentRepository extends RepositoryBase {
    /**
     * Lifetime of the in-memory most-viewed list; shouldFetch asks for a new request once this
     * many minutes have passed since mostViewedContentsLastUpdate.
     */
    private static final int CACHE_IN_MINUTES = 60;

    private final SurveyVoteDao surveyVoteDao;
    /**
     * These two fields form the most-viewed cache shared by every getMostViewedContents call on
     * this instance; only saveCallResult sets them, and only for a successful non-empty result, so
     * an empty or failed response keeps the previous list and timestamp.
     */
    private Date mostViewedContentsLastUpdate = null;
    private List<ContentLight> mostViewedCurrentObject;

    public ContentRepository(AppExecutors appExecutors, SurveyVoteDao surveyVoteDao) {
        super(appExecutors);
        this.surveyVoteDao = surveyVoteDao;
    }

    // Each entry is "relativeUrl,numberOfItems,isRequested,isDisplayable", entries separated by ';'
    private String buildWebserviceString(List<KeywordBlockLayout> blocksToBeRequested, ScreenLayout page) {
        // Walks the page's blocks from the first one up to the position of the last requested
        // block, so earlier keyword blocks are described too with their requested flag false,
        // while non-keyword blocks are skipped. Example: page [A, B (not keyword), C, D] with
        // requested [C] gives "urlA,n,false,x;urlC,n,true,x"; D, after the stop index, is never
        // sent.
        StringBuilder stringBuilder = new StringBuilder();
        if (page != null && !page.getBlocks().isEmpty() && blocksToBeRequested != null && !blocksToBeRequested.isEmpty()) {
            List<BlockLayoutBase> blockLayoutBaseList = page.getBlocks();
            // indexOf depends on the layouts' equals; if the last requested block is not on the
            // page it returns -1, the loop adds nothing and the result is an empty string.
            int userStopIndex = blockLayoutBaseList.indexOf(blocksToBeRequested.get(blocksToBeRequested.size() - 1));
            for (int i = 0; i <= userStopIndex; ++i) {
                BlockLayoutBase blockToCheck = blockLayoutBaseList.get(i);
                if (blockToCheck instanceof KeywordBlockLayout) {
                    KeywordBlockLayout blockLayout = (KeywordBlockLayout) blockToCheck;
                    // Gallery and magazine blocks, and every block of an election portal page, are
                    // sent with the displayable flag false.
                    boolean isDisplayable = blockLayout.getBlockType() != BlockType.GALLERY && blockLayout.getBlockType() != BlockType.MAGAZINE && !(page instanceof ElectionPortalLayout);

                    stringBuilder.append(String.format("%s,%s,%s,%s;", blockLayout.getRelativeUrl(), blockLayout.getNumberOfItems(), blocksToBeRequested.contains(blockLayout), isDisplayable));
                }
            }
        }
        String result = stringBuilder.toString();
        // Removes only the trailing separator; an empty builder stays an empty string, which
        // getContentsByBlock treats as nothing to request.
        if (result.endsWith(";"))
            return result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Keeps, in server order, only the returned blocks whose layout equals one of the requested
     * layouts, and copies onto that returned layout the requested block type and, when non-empty,
     * the requested title. The server objects are changed in place. Returns an empty list when
     * either input is null or empty.
     */
    @NonNull
    private List<KeywordBlock> extractRequestedBlocks(List<KeywordBlock> keywordBlockList, List<KeywordBlockLayout> keywordBlockLayout) {
        List<KeywordBlock> result = new ArrayList<>();
        if (keywordBlockLayout != null && keywordBlockLayout.size() > 0 && keywordBlockList != null && keywordBlockList.size() > 0) {
            for (KeywordBlock keywordBlock : keywordBlockList)
                if (keywordBlockLayout.contains(keywordBlock.getBlockLayout())) {
                    KeywordBlockLayout correspondingBlockLayout = keywordBlockLayout.get(keywordBlockLayout.indexOf(keywordBlock.getBlockLayout()));
                    ((KeywordBlockLayout) keywordBlock.getBlockLayout()).setBlockType(correspondingBlockLayout.getBlockType());
                    if (!StringUtils.isEmpty(correspondingBlockLayout.getTitle()))
                        ((KeywordBlockLayout) keywordBlock.getBlockLayout()).setTitle(correspondingBlockLayout.getTitle());

                    result.add(keywordBlock);
                }
        }
        return result;
    }

    /**
     * Uses the app-wide page size from ApplicationData and delegates to the two-argument overload,
     * which always asks for page 1.
     */
    public LiveData<ResourceBase<ContentListDto>> getContents(String relativeUrl) {
        int numberOfContents = ApplicationData.getNumberOfContentsPerPage();
        return getContents(relativeUrl, numberOfContents);
    }

    /**
     * Requests several keyword blocks of one page in a single call. The page key comes from a
     * front-page or themed layout and stays empty for any other page type. When the request string
     * is empty, no data is posted and no webservice is started.
     */
    public LiveData<ResourceBase<KeywordBlockList>> getContentsByBlock(boolean withEvent,
                                                                       final List<KeywordBlockLayout> keywordBlockLayout,
                                                                       ScreenLayout page, final boolean withGenericModule) {
        String key = "";
        final MediatorLiveData<ResourceBase<KeywordBlockList>> result = new MediatorLiveData<>();
        // Loading is posted before any check, so observers see it even when the method ends at
        // once with no data.
        result.postValue(new ResourceLoading<KeywordBlockList>());

        if (page instanceof FrontPageLayout) {
            key = ((FrontPageLayout) page).getKey();
        } else if (page instanceof ThemedScreenLayout) {
            key = ((ThemedScreenLayout) page).getKey();
        }

        String requestWebserviceString = buildWebserviceString(keywordBlockLayout, page);

        if (StringUtils.isEmpty(requestWebserviceString)) {
            result.postValue(new ResourceNoData<KeywordBlockList>());
            return result;
        }
        // withEvent is passed for two separate constructor arguments of the webservice.
        final LiveData<ResourceBase<ContentsByBlockDto>> responseServiceLiveData = startWebService(
                new ContentsByBlockWebservice(requestWebserviceString, withEvent, withEvent, key, withGenericModule)
        );
        result.addSource(responseServiceLiveData, serviceResponse -> {
            if (serviceResponse == null)
                return;
            // On the final update the source is detached first, so later emissions from the
            // webservice LiveData cannot overwrite the mapped result.
            if (serviceResponse.isFinal()) {
                result.removeSource(responseServiceLiveData);

                ContentsByBlockDto contentsByBlockDto = serviceResponse.getData();
                if (serviceResponse.isSuccess()) {
                    // The count passed on is the size of the full block list from the server,
                    // taken before extractRequestedBlocks filters it, so it can be larger than the
                    // number of blocks delivered.
                    if (contentsByBlockDto != null && contentsByBlockDto.getBlocks() != null && !contentsByBlockDto.getBlocks().isEmpty())
                        result.postValue(new ResourceSuccess<>(new KeywordBlockList(
                                extractRequestedBlocks(contentsByBlockDto.getBlocks(), keywordBlockLayout),
                                contentsByBlockDto.getBlocks().size(),
                                contentsByBlockDto.getEvent(),
                                contentsByBlockDto.getDimensions(),
                                contentsByBlockDto.getPianoAnalyticProperties(),
                                contentsByBlockDto.getDfp(),
                                contentsByBlockDto.getBlocsAutoRedac()
                        )));
                    else
                        result.postValue(new ResourceNoData<KeywordBlockList>());
                } else if (serviceResponse.isNoData()) {
                    result.postValue(new ResourceNoData<KeywordBlockList>());
                } else if (serviceResponse.isNetworkError()) {
                    // A network error is posted as no data, so this method never posts
                    // ResourceNetworkError.
                    result.postValue(new ResourceNoData<KeywordBlockList>());
                } else {
                    // Any other final state is cast to ResourceError; its message and return code
                    // are copied into a new error typed for the result.
                    ResourceError error = (ResourceError) serviceResponse;
                    result.postValue(new ResourceError<KeywordBlockList>(error.message, error.returnCode));
                }
            } else {
                result.postValue(new ResourceLoading<KeywordBlockList>());
            }
        });
        return result;
    }

    /**
     * Returns the most-viewed list through NetworkBoundResource2, with the in-memory fields
     * standing in for the database layer: loadFromDb reads them, saveCallResult writes them. The
     * request parameters reach only the webservice in createCall; shouldFetch does not look at
     * them, so a call with other limits or excluded tags inside the cache window does not by
     * itself cause a new request.
     */
    public LiveData<ResourceBase<List<ContentLight>>> getMostViewedContents(final int maximumResultsNumber, final int sinceHours, final String excludedTags, boolean isUserAuthenticated, UserPath userPath) {
        return new NetworkBoundResource2<List<ContentLight>, NetworkResponse<List<ContentLight>>>(appExecutors) {
            @Override
            @NonNull
            public LiveData<NetworkResponse<List<ContentLight>>> createCall() {
                MediatorLiveData<NetworkResponse<List<ContentLight>>> mediatorLiveData = new MediatorLiveData<>();
                final LiveData<ResourceBase<ContentsDto>> result = startWebService(new MostViewedWebservice(maximumResultsNumber, sinceHours, excludedTags));

                mediatorLiveData.addSource(result, new Observer<ResourceBase<ContentsDto>>() {
                    @Override
                    public void onChanged(ResourceBase<ContentsDto> listResourceData) {
                        // Only the final update is forwarded and the source is then detached; a
                        // failure, or success with null data, becomes a NetworkResponse holding a
                        // plain Exception.
                        if (listResourceData.isFinal()) {
                            mediatorLiveData.removeSource(result);
                            if (listResourceData.isSuccess() && listResourceData.getData() != null) {
                                ContentsDto newContentList = listResourceData.getData();

                                mediatorLiveData.postValue(new NetworkResponse<>(newContentList.getContents()));
                            } else {
                                mediatorLiveData.postValue(new NetworkResponse<List<ContentLight>>(new Exception()));
                            }
                        }
                    }
                });
                return mediatorLiveData;
            }

            @Override
            @NonNull
            public LiveData<List<ContentLight>> loadFromDb() {
                // Wraps the current cached list, which is null until the first successful
                // non-empty fetch.
                MutableLiveData<List<ContentLight>> mutableLiveData = new MediatorLiveData<>();
                mutableLiveData.setValue(mostViewedCurrentObject);

                return mutableLiveData;
            }

            @Override
            public boolean shouldFetch(@Nullable List<ContentLight> data) {
                // A fetch is needed when nothing is cached, when no update time is recorded, or
                // once the current time is after the last update plus CACHE_IN_MINUTES. Example: a
                // last update at 10:00 with 60 minutes means no new request until the clock passes
                // 11:00.
                return mostViewedCurrentObject == null ||
                        mostViewedContentsLastUpdate == null ||
                        new Date().after(DateExtensionKt._addMinutes(mostViewedContentsLastUpdate, CACHE_IN_MINUTES));
            }

            @Override
            public void saveCallResult(@NonNull NetworkResponse<List<ContentLight>> item) {
                // A successful but empty result is not stored, so it neither replaces the list nor
                // resets the timer.
                if (item.successful && item.result != null && !item.result.isEmpty()) {
                    mostViewedCurrentObject = item.result;
                    mostViewedContentsLastUpdate = new Date();
                }
            }
        }.asLiveData();
    }

    /**
     * Works through a listener callback instead of observing the webservice LiveData: loading is
     * posted immediately, and resultParsed posts success only when both items and entity infos are
     * present, otherwise no data. No error state is posted from this method.
     */
    public LiveData<ResourceBase<ContentEntityList>> getPagedContentsByEntity(String quotedLabel, boolean withEvent, int pageNumber, int displayedContentNumber, boolean isUserAuthenticated) {
        final MutableLiveData<ResourceBase<ContentEntityList>> liveData = new MutableLiveData<>();
        liveData.postValue(new ResourceLoading<>());
        startWebService(new ContentsByEntityWebservice(quotedLabel, withEvent, pageNumber, displayedContentNumber, new ContentsByEntityWebServiceListener2() {
            @Override
            public void resultParsed(ContentsByEntityDto contentResultDto) {
                super.resultParsed(contentResultDto);
                if (contentResultDto.getItems() != null && contentResultDto.getEntityInfos() != null) {
                    // The total passed on is the server's item count, not the number of items in
                    // this page.
                    ContentEntityList contentList = new ContentEntityList(contentResultDto.getItems(), contentResultDto.getNbItems(), contentResultDto.getEvent(), contentResultDto.getDimensions(), contentResultDto.getPianoAnalyticProperties(), contentResultDto.getDfp(), contentResultDto.getBlocsAutoRedac(), contentResultDto.getEntityInfos());
                    liveData.postValue(new ResourceSuccess<>(contentList));
                } else {
                    liveData.postValue(new ResourceNoData<>());
                }
            }
        }));
        return liveData;
    }

    /**
     * The keyword, search and type listings share getListObserver for state mapping and differ
     * only in the webservice they start.
     */
    public LiveData<ResourceBase<ContentLightList>> getPagedContentsByKeyword(String keyword, boolean withEvent, boolean withFolder, int pageNumber, int displayedContentNumber) {
        MediatorLiveData<ResourceBase<ContentLightList>> liveData = new MediatorLiveData<>();
        final LiveData<ResourceBase<ContentsDto>> result = startWebService(new ContentsByKeywordWebservice(keyword, withEvent, withFolder, pageNumber, displayedContentNumber));
        Observer<ResourceBase<ContentsDto>> observer = getListObserver(liveData, result);
        liveData.addSource(result, observer);
        return liveData;
    }

    public LiveData<ResourceBase<ContentLightList>> getPagedContentsBySearch(String criterion, int pageNumber, int displayedContentNumber) {
        MediatorLiveData<ResourceBase<ContentLightList>> liveData = new MediatorLiveData<>();
        // A null criterion is sent as an empty search string.
        if (criterion == null)
            criterion = "";
        final LiveData<ResourceBase<ContentsDto>> result = startWebService(new ContentsBySearchWebservice(criterion, pageNumber, displayedContentNumber));
        Observer<ResourceBase<ContentsDto>> observer = getListObserver(liveData, result);
        liveData.addSource(result, observer);
        return liveData;
    }

    public LiveData<ResourceBase<ContentLightList>> getPagedContentsByType(String type, String keyword, boolean withFolder, int pageNumber, int displayedContentNumber) {
        MediatorLiveData<ResourceBase<ContentLightList>> liveData = new MediatorLiveData<>();
        final LiveData<ResourceBase<ContentsDto>> result = startWebService(new ContentsByTypeWebservice(type, keyword, withFolder, pageNumber, displayedContentNumber));
        Observer<ResourceBase<ContentsDto>> observer = getListObserver(liveData, result);
        liveData.addSource(result, observer);
        return liveData;
    }

    /**
     * Posts loading when the service starts and success with an empty string once the vote is
     * parsed. Network and connection exceptions become ResourceNetworkError and every other
     * exception becomes no data. The choice index is sent as its decimal string; nothing is stored
     * locally here, which setSurveyVoteForContent does.
     */
    public LiveData<ResourceBase<String>> sendSurveyVoteForContent(final String surveyId, int choiceIndex) {
        MutableLiveData<ResourceBase<String>> liveData = new MutableLiveData<>();
        SendSurveyVoteWebservice.Listener listener = new SendSurveyVoteWebservice.Listener() {
            @Override
            public void onError(WebServiceException ex, WebService webService) {
                ResourceError<String> result;
                if (ex instanceof NetworkException || ex instanceof ConnectionException) {
                    result = new ResourceNetworkError<>();
                } else {
                    result = new ResourceNoData<>();
                }
                liveData.postValue(result);
            }

            // Nothing is posted on finish; the final state comes from sendSurveyParsed or onError.
            @Override
            public void onServiceFinished(WebService webService) {

            }

            @Override
            public void onServiceStarted(WebService webService) {
                liveData.postValue(new ResourceLoading<>());
            }

            @Override
            public void sendSurveyParsed() {
                liveData.postValue(new ResourceSuccess<>(""));
            }
        };

        startWebService(new SendSurveyVoteWebservice(surveyId, String.valueOf(choiceIndex), listener));

        return liveData;
    }

    /**
     * Loads page 1 of a keyword URL with event and folder flags off, asking for at most
     * numberOfContents items. Success needs a non-null, non-empty contents list; an empty list is
     * posted as no data, and a network error as ResourceNetworkError.
     */
    public LiveData<ResourceBase<ContentListDto>> getContents(String relativeUrl, int numberOfContents) {
        MediatorLiveData<ResourceBase<ContentListDto>> result = new MediatorLiveData<>();

        LiveData<ResourceBase<ContentsDto>> responseServiceLiveData = startWebService(
                new ContentsByKeywordWebservice(relativeUrl, false, false, 1, numberOfContents)
        );

        result.addSource(responseServiceLiveData, serviceResponse -> {
            if (serviceResponse == null)
                return;

            if (serviceResponse.isFinal()) {
                if (serviceResponse.isSuccess()) {
                    ContentsDto contentsByKeywordDto = serviceResponse.getData();
                    if (contentsByKeywordDto != null && contentsByKeywordDto.getContents() != null && !contentsByKeywordDto.getContents().isEmpty())
                        result.postValue(new ResourceSuccess<>(new ContentListDto(
                                contentsByKeywordDto.getTitle(),
                                contentsByKeywordDto.getContents(),
                                contentsByKeywordDto.getDimensions(),
                                contentsByKeywordDto.getPianoAnalyticProperties(),
                                contentsByKeywordDto.getNumberOfItems(),
                                contentsByKeywordDto.getEvent(),
                                contentsByKeywordDto.getDfp()
                        )));
                    else
                        result.postValue(new ResourceNoData<>());
                } else if (serviceResponse.isNoData()) {
                    result.postValue(new ResourceNoData<>());
                } else if (serviceResponse.isNetworkError()) {
                    result.postValue(new ResourceNetworkError<>());
                } else {
                    // Any other final state is cast to ResourceError and its message and return
                    // code are copied into a new error for the result type.
                    ResourceError resourceError = (ResourceError) serviceResponse;
                    result.postValue(new ResourceError<>(resourceError.message, resourceError.returnCode));
                }
            } else {
                result.postValue(new ResourceLoading<>());
            }
        });
        return result;
    }

    /**
     * Builds the observer shared by the paged keyword, search and type listings; it detaches the
     * source from the mediator on the final update so that later emissions are ignored.
     */
    private Observer<ResourceBase<ContentsDto>> getListObserver(MediatorLiveData<ResourceBase<ContentLightList>> liveData, LiveData<ResourceBase<ContentsDto>> result) {
        return serviceResponse -> {
            if (serviceResponse == null)
                return;
            if (serviceResponse.isFinal()) {
                liveData.removeSource(result);

                if (serviceResponse.isSuccess()) {
                    ContentsDto contentsDto = serviceResponse.getData();
                    // A page counts as data when contents is non-null and either contents or
                    // getBlocsAutoRedac is non-empty. Example: zero contents with two
                    // getBlocsAutoRedac entries gives success with an empty contents list, while
                    // both empty gives no data.
                    if (contentsDto != null && contentsDto.getContents() != null && (!contentsDto.getContents().isEmpty() || !contentsDto.getBlocsAutoRedac().isEmpty()))
                        liveData.postValue(new ResourceSuccess<>(new ContentLightList(
                                contentsDto.getTitle(),
                                contentsDto.getContents(),
                                contentsDto.getNumberOfItems(),
                                contentsDto.getEvent(),
                                contentsDto.getDimensions(),
                                contentsDto.getPianoAnalyticProperties(),
                                contentsDto.getDfp(),
                                contentsDto.getBlocsAutoRedac(),
                                contentsDto.getListLinks()
                        )));
                    else
                        liveData.postValue(new ResourceNoData<>());
                } else if (serviceResponse.isNoData()) {
                    liveData.postValue(new ResourceNoData<>());
                } else if (serviceResponse.isNetworkError()) {
                    liveData.postValue(new ResourceNetworkError<>());
                } else {
                    // Any remaining final state is cast to ResourceError, keeping its message and
                    // return code.
                    ResourceError error = (ResourceError) serviceResponse;
                    liveData.postValue(new ResourceError<>(error.message, error.returnCode));
                }
            } else {
                liveData.postValue(new ResourceLoading<>());
            }
        };
    }

    /**
     * Returns the webservice LiveData as it is, without mapping its states.
     */
    public LiveData<ResourceBase<ContentBase>> getContent(String detailUrl) {
        return startWebService(new ContentDetailWebservice(detailUrl));
    }

    /**
     * Reads the stored vote from the local DAO only; no webservice is involved.
     */
    public LiveData<SurveyVoteEntity> getSurveyVoteForContent(String surveyKey) {
        return surveyVoteDao.getVoteForSurvey(surveyKey);
    }

    /**
     * Returns the webservice LiveData as it is; the expression string is passed through unchanged.
     */
    public LiveData<ResourceBase<String>> incrementViewCountOfContent(String incrementExpressionWebservices) {
        return startWebService(new IncrementViewCountWebservice(incrementExpressionWebservices));
    }

    /**
     * The insert runs on the disk executor, so this method returns before the vote is written; the
     * expiration date goes to the DAO along with the entity.
     */
    public void setSurveyVoteForContent(final SurveyVoteEntity newEntity, final Date contentExpirationDate) {
        appExecutors.diskIO.execute(new Runnable() {
            @Override
            public void run() {
                surveyVoteDao.insertNewSurveyVote(newEntity, contentExpirationDate);
            }
        });
    }
}
