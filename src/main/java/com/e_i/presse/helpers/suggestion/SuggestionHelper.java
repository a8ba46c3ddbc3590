package com.e_i.presse.helpers.suggestion;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.BlockLayoutBase;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.helpers.contenthistory.HistoryState;
import com.e_i.presse.helpers.contenthistory.NavigationHistoryHelper;
import com.e_i.presse.repository.ScreenLayoutRepository;
import com.e_i.presse.repository.content.ContentRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

public class SuggestionHelper {

    private static final int MAX_HOUR_RANGE = 48;
    private static final int MAX_RESULTS_NUMBER = 250;
    private static final String EXCLUDED_TAGS = "insolite";
    private static final int TOP_CONTENTS_LIST_SIZE = 10;

    private final ContentRepository contentRepository;
    private final ScreenLayoutRepository screenLayoutRepository;
    private final NavigationHistoryHelper navigationHistoryHelper;

    AppExecutors executors;

    public SuggestionHelper(AppExecutors executors, ContentRepository contentRepository,
                            ScreenLayoutRepository screenLayoutRepository,
                            NavigationHistoryHelper navigationHistoryHelper) {
        this.executors = executors;
        this.contentRepository = contentRepository;
        this.navigationHistoryHelper = navigationHistoryHelper;
        this.screenLayoutRepository = screenLayoutRepository;
    }

    private List<String> getMyNewsKeywords() {
        List<String> result = new ArrayList<>();

        ScreenLayout myPage = screenLayoutRepository.getUserCustomPageValue();
        if (myPage != null && myPage.getBlocks() != null && !myPage.getBlocks().isEmpty()) {
            for (BlockLayoutBase blockLayoutBase : myPage.getBlocks()) {
                if (blockLayoutBase instanceof KeywordBlockLayout) {
                    result.add(((KeywordBlockLayout) blockLayoutBase).getRelativeUrl());
                }
            }
        }
        return result;
    }

    private ContentLight getRandomContent(List<ContentLight> contentLightList) {
        if (!contentLightList.isEmpty()) {
            int randomIndex = ThreadLocalRandom.current().nextInt(contentLightList.size());
            return contentLightList.get(randomIndex);
        }
        return null;
    }

    private ContentLight getSuggestionForExternalPath(List<ContentLight> rawContentLightList,
                                                      String currentContentKey) {

        ContentLight finalContent;
        // If user doesn't have a my news page
        ScreenLayout myPage = screenLayoutRepository.getUserCustomPageValue();
        if (myPage == null || myPage.getBlocks() == null || myPage.getBlocks().isEmpty()) {
            // Get 10 more viewed articles except for current article
            finalContent = getSuggestionForHeadlinePath(rawContentLightList, currentContentKey);
        } else {
            finalContent = getSuggestionForMyNewsPath(rawContentLightList, currentContentKey);
        }
        return finalContent;
    }

    private ContentLight getSuggestionForHeadlinePath(List<ContentLight> rawContentLightList,
                                                      String currentContentKey) {
        List<ContentLight> finalList = new ArrayList<>();
        for (ContentLight contentLight : rawContentLightList) {
            // remove current content from list
            if (!hasContentBeenRead(contentLight) && !contentLight.getKey().equals(currentContentKey)) {
                finalList.add(contentLight);
            }

            // Get the 10 more viewed articles
            if (finalList.size() >= TOP_CONTENTS_LIST_SIZE) {
                break;
            }
        }

        return getRandomContent(finalList);
    }

    private ContentLight getSuggestionForListPath(List<ContentLight> contentList, String currentContentKey) {
        List<ContentLight> finalList = new ArrayList<>();
        for (ContentLight contentLight : contentList) {
            // remove current content from list
            if (!hasContentBeenRead(contentLight) && !contentLight.getKey().equals(currentContentKey)) {
                finalList.add(contentLight);
            }
        }

        return getRandomContent(finalList);
    }

    private ContentLight getSuggestionForMyNewsPath(List<ContentLight> rawContentLightList,
                                                    String currentContentKey) {
        List<ContentLight> finalList = new ArrayList<>();
        List<String> myNewsKeywords = getMyNewsKeywords();

        // key is the number of keyword(s) matched. Default key is 0. Value is contents.
        Map<Integer, List<ContentLight>> rankedContents = new TreeMap<>();

        for (ContentLight contentLight : rawContentLightList) {
            if (!contentLight.getKey().equals(currentContentKey)) {
                int matches = 0;

                if (myNewsKeywords.contains(contentLight.getMainKeyword().getRelativeUrl())) {
                    matches++;
                }

                for (Keyword keyword : contentLight.getKeywords()) {
                    if (myNewsKeywords.contains(keyword.getRelativeUrl())) {
                        matches++;
                    }
                }

                // If already contains "matches" key, add content to this key
                if (rankedContents.containsKey(matches)) {
                    rankedContents.get(matches).add(contentLight);
                } else {
                    List<ContentLight> contents = new ArrayList<>();
                    contents.add(contentLight);
                    rankedContents.put(matches, contents);
                }
            }
        }

        // From the best match to the worst
        NavigableSet<Integer> matchingValue = ((TreeMap<Integer, List<ContentLight>>) rankedContents).descendingKeySet();
        for (Integer mV : matchingValue) {
            List<ContentLight> contents = rankedContents.get(mV);
            if (contents != null) {
                // sort them by number of views
                Collections.sort(contents, (o1, o2) -> o2.getViews() - o1.getViews());

                // add them in finalList
                for (ContentLight contentLight : contents) {
                    if (!hasContentBeenRead(contentLight)) {
                        finalList.add(contentLight);
                        if (finalList.size() >= TOP_CONTENTS_LIST_SIZE) {
                            break;
                        }
                    }
                }
            }

            if (finalList.size() >= TOP_CONTENTS_LIST_SIZE) {
                break;
            }
        }

        return getRandomContent(finalList);
    }

    public LiveData<ContentLight> getSuggestion(UserPath userPath, ContentBase currentContentBase,
                                                List<ContentLight> contentList) {
        final MediatorLiveData<ContentLight> suggestedContentLiveData = new MediatorLiveData<>();

        if (userPath != null && currentContentBase != null && currentContentBase.getShouldAdsBeDisplayed()) {
            // Non-list paths pick from the most viewed contents
            if (userPath != UserPath.LIST) {
                final LiveData<ResourceBase<List<ContentLight>>> mostViewedContents =
                        contentRepository.getMostViewedContents(MAX_RESULTS_NUMBER,
                                MAX_HOUR_RANGE, EXCLUDED_TAGS,
                                SessionData.isUserAuthenticated(),
                                userPath);

                // observe on most viewed contents
                suggestedContentLiveData.addSource(mostViewedContents,
                        new Observer<ResourceBase<List<ContentLight>>>() {
                            @Override
                            public void onChanged(ResourceBase<List<ContentLight>> listResourceBase) {
                                if (listResourceBase != null && listResourceBase.isFinal()) {
                                    suggestedContentLiveData.removeSource(mostViewedContents);

                                    if (listResourceBase.isSuccess()) {
                                        List<ContentLight> rawContentLightList = listResourceBase.getData();

                                        executors.pagingThread.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (rawContentLightList != null &&
                                                        !rawContentLightList.isEmpty()) {
                                                    switch (userPath) {
                                                        case HEADLINE:
                                                            suggestedContentLiveData.postValue(getSuggestionForHeadlinePath(rawContentLightList,
                                                                    currentContentBase.getKey()));
                                                            break;
                                                        case MY_NEWS:
                                                            suggestedContentLiveData.postValue(getSuggestionForMyNewsPath(rawContentLightList,
                                                                    currentContentBase.getKey()));
                                                            break;
                                                        case EXTERNAL:
                                                            suggestedContentLiveData.postValue(getSuggestionForExternalPath(rawContentLightList,
                                                                    currentContentBase.getKey()));
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
            } else {
                if (contentList != null && !contentList.isEmpty()) {
                    executors.pagingThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (contentList != null && !contentList.isEmpty()) {
                                suggestedContentLiveData.postValue(getSuggestionForListPath(contentList,
                                        currentContentBase.getKey()));
                            }
                        }
                    });
                }
            }
        }

        return suggestedContentLiveData;
    }

    private boolean hasContentBeenRead(ContentLight contentLight) {
        return navigationHistoryHelper.getContentHistoryState(contentLight) == HistoryState.READ;
    }
}
