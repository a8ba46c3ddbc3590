/*
 * Loads editions grouped by universe from the repository and turns them into the flat row list the
 * selection screen shows, with the selected edition flagged. The constructor picks the selected
 * edition and starts the first load through handleList, which follows a repository LiveData
 * through the mediator until a final result arrives. Every non-null resource is also forwarded as
 * a load-state event, and storeFavoriteEdition writes the user's choice back to the repository.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.newspaper.Edition;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.repository.FavoriteEditionRepository;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteEditionElement;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteElement;
import com.e_i.presse.view.kiosk.viewobjects.FavoriteHeaderElement;
import com.e_i.presse.view.kiosk.viewobjects.SeparatorItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FavoriteEditionSelectionFragmentViewModel extends ViewModel {

    private final FavoriteEditionRepository repository;
    private MediatorLiveData<List<FavoriteElement>> favoriteLiveData;
    private MutableLiveData<Event<ResourceBase>> initialLoadStateLiveData;
    private Edition favoriteEdition; // Edition shown as selected in the list

    /**
     * Passes the repository and the initial edition code to the private constructor; create
     * ignores modelClass and always returns this view model type.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final FavoriteEditionRepository favoriteEditionRepository;
        private final String favoriteEditionCode;

        public Factory(@NonNull BaseApplication application, String favoriteEditionCode) {
            this.favoriteEditionRepository = application.getFavoriteEditionRepository();
            this.favoriteEditionCode = favoriteEditionCode;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new FavoriteEditionSelectionFragmentViewModel(favoriteEditionRepository, favoriteEditionCode);
        }
    }

    private FavoriteEditionSelectionFragmentViewModel(FavoriteEditionRepository repository, String favoriteEditionCode) {
        this.repository = repository;
        this.favoriteLiveData = new MediatorLiveData<>();
        this.initialLoadStateLiveData = new MutableLiveData<>();
        // A non-empty code takes priority over the stored favorite; it builds an Edition with an
        // empty second argument, and rows are flagged by equals against it.
        this.favoriteEdition = !StringUtils.isEmpty(favoriteEditionCode)
                ? new Edition(favoriteEditionCode, "") : repository.getFavoriteEditionValue();
        handleList();
    }

    /**
     * Keeps the map's insertion order. For keys A and B it yields header A, A's editions, a
     * separator, header B, then B's editions; no separator follows the last group, and a group
     * with no editions still gets its header.
     */
    private List<FavoriteElement> transformListInViewObject(final LinkedHashMap<String, List<Edition>> data) {
        List<FavoriteElement> list = new ArrayList<>();
        List<String> universes = new ArrayList<>(data.keySet());
        for (String universe : universes) {
            list.add(new FavoriteHeaderElement(universe));
            for (Edition edition : data.get(universe))
                list.add(new FavoriteEditionElement(edition, edition.equals(favoriteEdition)));
            // The last key sits at index size - 1, so only the final group skips the separator.
            if (universes.indexOf(universe) != data.keySet().size() - 1) list.add(new SeparatorItem());
        }
        return list;
    }

    public void handleList() {
        final LiveData<ResourceBase<LinkedHashMap<String, List<Edition>>>> liveData = repository.getFavoriteEditionsList();
        // Each call adds a new repository source, which stays attached only until a final resource
        // arrives.
        favoriteLiveData.addSource(liveData, new Observer<ResourceBase<LinkedHashMap<String, List<Edition>>>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<LinkedHashMap<String, List<Edition>>> listResourceBase) {
                if (listResourceBase != null) {
                    if (listResourceBase.isFinal()) {
                        // Removing the source stops later emissions from being handled; a final
                        // failure or null data leaves the previous list in place.
                        favoriteLiveData.removeSource(liveData);
                        if (listResourceBase.isSuccess() && listResourceBase.getData() != null)
                            favoriteLiveData.postValue(transformListInViewObject(listResourceBase.getData()));
                    }
                    // Posted for every non-null resource, final or not, so the screen can show
                    // loading and error states.
                    initialLoadStateLiveData.postValue(new Event<>(listResourceBase));
                }
            }
        });
    }

    public MediatorLiveData<List<FavoriteElement>> getFavoriteLiveData() {
        return favoriteLiveData;
    }

    public LiveData<Event<ResourceBase>> getInitialLoadStateLiveData() {
        return initialLoadStateLiveData;
    }

    public void storeFavoriteEdition(final Edition edition) {
        repository.saveFavoriteEdition(edition);
    }

}
