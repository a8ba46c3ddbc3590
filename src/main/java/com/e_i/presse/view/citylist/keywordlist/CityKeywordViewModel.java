/*
 * Builds the keyword rows for one city once, at construction, and publishes them through LiveData.
 * Each keyword is wrapped with a flag that turns on when another keyword in the list has the same
 * name. The nested Factory carries the city into the constructor.
 */
package com.e_i.presse.view.citylist.keywordlist;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.location.City;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CityKeywordViewModel extends ViewModel {
    private City city;
    /**
     * Grows by appending, and is filled only by the single call in the constructor.
     */
    private List<KeywordWithSection> keywordWithSections = new ArrayList<>();
    private MutableLiveData<List<KeywordWithSection>> keywordListLiveData = new MutableLiveData<List<KeywordWithSection>>();

    public CityKeywordViewModel(City city) {
        this.city = city;
        if (city != null) {
            // postValue delivers on the main thread later, so getValue can still be null right
            // after construction. The fragment's tap handler checks for that. With a null city
            // nothing is posted.
            keywordListLiveData.postValue(changeKeywordListInViewObject(city.keywordList));
        }
    }

    /**
     * Each new keyword is compared by name with the entries already added; on the first match,
     * both that entry and the new one are flagged. For example, [A/sport, B/news, A/culture] gives
     * A true, B false, A true. The first A is flagged when the second arrives. The cost is
     * quadratic in the list size.
     */
    private List<KeywordWithSection> changeKeywordListInViewObject(List<Keyword> keywordList){
        if (keywordList != null && keywordList.size() > 0){
            for (Keyword keyword: keywordList){
                boolean shouldNameBeEdited = false;

                // Keywords sharing a name show their section so they can be told apart
                for (KeywordWithSection keywordWSection: keywordWithSections) {
                    if (keywordWSection.getKeyword().getName().equals(keyword.getName())) {
                        shouldNameBeEdited = true;
                        keywordWSection.setShouldSectionNameBeDisplayed(true);
                        break;
                    }
                }

                keywordWithSections.add(new KeywordWithSection(keyword, shouldNameBeEdited));
            }
        }

        return keywordWithSections;
    }

    public static class Factory extends  ViewModelProvider.NewInstanceFactory{
        private City city;

        public Factory(City city) {
            this.city = city;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // The requested class is ignored, so this factory always builds a
            // CityKeywordViewModel.
            return (T)new CityKeywordViewModel(city);
        }
    }

    public City getCity() {
        return city;
    }

    public LiveData<List<KeywordWithSection>> getKeywordList() {
        return keywordListLiveData;
    }
}
