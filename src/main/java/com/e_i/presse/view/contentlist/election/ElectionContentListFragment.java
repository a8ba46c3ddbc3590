package com.e_i.presse.view.contentlist.election;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionPortalConfiguration;
import com.e_i.presse.view.contentlist.ContentListAdapter;
import com.e_i.presse.view.contentlist.ContentListFragmentListener;
import com.e_i.presse.view.contentlist.ContentListWithToolbarFragment;
import com.e_i.presse.view.contentlist.ContentListWithToolbarFragmentViewModel;

/**
 * Content list of an election keyword (a keyword matching the election portal configuration):
 * the contents in the election styles, with a link to the election portal on top.
 */
public class ElectionContentListFragment extends ContentListWithToolbarFragment implements ElectionContentListAdapter.Listener {

    private ElectionPortalConfiguration electionPortalConfiguration;

    public void setElectionPortalConfiguration(ElectionPortalConfiguration electionPortalConfiguration) {
        this.electionPortalConfiguration = electionPortalConfiguration;
        if (adapter != null) {
            adapter.setElectionPortalConfiguration(electionPortalConfiguration);
        }
    }

    @Override
    public ContentListAdapter createAdapter() {
        ElectionContentListAdapter electionAdapter = new ElectionContentListAdapter(getDfpAdLoaderHelper(), getTaboolaLoaderHelper(), this, this, this);
        electionAdapter.setElectionPortalConfiguration(electionPortalConfiguration);
        return electionAdapter;
    }

    @Override
    public ContentListWithToolbarFragmentViewModel createViewModel() {
        final BaseApplication application = BaseApplication.getApplication();
        final String candidatesKeyword = electionPortalConfiguration != null ? electionPortalConfiguration.getCandidatesKeywordRelativeUrl() : null;
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new ContentListWithToolbarFragmentViewModel(
                        application.getContentRepository(),
                        application.getScreenLayoutRepository(),
                        application.getGlobalConfigurationRepository(),
                        application.getAppExecutors(),
                        application.getReadLaterHelper(),
                        application.getUserCapabilitiesHelper(),
                        menu,
                        withFolder,
                        true,
                        candidatesKeyword,
                        false,
                        new MediatorLiveData<>());
            }
        };
        return new ViewModelProvider(this, factory).get(ContentListWithToolbarFragmentViewModel.class);
    }

    @Override
    public void userHasClickedOnGoToElectionPortal() {
        if (listener != null) {
            // Without a menu, the activity loads the portal menu before opening the portal
            ((ContentListFragmentListener) listener).userHasClickedOnGoToElectionPortal(null);
        }
    }
}
