package com.e_i.presse.view.onboarding.frontpages;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.core.extensions.StringExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.core.view.FragmentBaseListener;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.location.LocationHelper;
import com.e_i.presse.helpers.notification.OneSignalHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.common.ItemDecoration;
import com.ei.EIApplication;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Screen for picking a front page layout during onboarding or from the settings. The user picks
 * either by searching for a city or from the device location, and the front page nearest to that
 * point is selected.
 */
public class FrontPageSelectionFragment extends FragmentBase<FrontPageSelectionFragment.Listener> implements
        View.OnClickListener,
        FrontPageSelectionAdapterListener,
        FrontPageCitySearchAdapterListener,
        TextWatcher,
        View.OnFocusChangeListener {

    // ///////////////////////
    // PRIVATE ATTRIBUTES //
    // ///////////////////////

    private View selectionView;
    private FrontPageSelectionAdapter frontPageSelectionAdapter;
    private FrontPageCitySearchAdapter frontPageCitySearchAdapter;
    private ImageView backButton;
    private EditText searchBar;
    private Button editTextButton;
    private RecyclerView searchRecyclerView;
    private CustomTextView finishButton;
    private ProgressBar locationLoading;
    private TextView helpTextView;
    private CustomTextView loadingTextView;

    // Ignore step button
    protected CustomTextView ignoreStepText;

    // ////////////////////////
    // OTHER ATTRIBUTES 	//
    // ////////////////////////

    // View model
    private FrontPageSelectionViewModel viewModel;

    // True if typing in the search bar should trigger a city search
    private boolean shouldSearchBeMade = false;

    // True if the screen is shown from the settings rather than the onboarding
    public boolean isInSettingsMode = true;


    // ///////////////////
    // CLASS METHODS  //
    // ///////////////////
    private void selectNearestFrontPage(Location location) {

        // If view has correctly been created
        if (getView() != null) {

            // If front pages are available
            if (viewModel != null && viewModel.getFrontPageLayoutListValue() != null) {

                // Stays -1 unless some front page lies within the distance limit below.
                int selectedIndex = -1;
                // Only front pages within 50 km are considered; if none is that close,
                // selectedIndex stays -1 and that value is passed to the adapter unchanged.
                float minDistance = 50f;

                // Search for nearest front page available
                for (FrontPageLayout currentFrontPageLayout : viewModel.getFrontPageLayoutListValue()) {
                    // To compute location
                    Location frontPageLocation = new Location("frontPageLocation");

                    // The provider name is only a label; this Location exists just to hold
                    // coordinates for distanceTo.
                    frontPageLocation.setLatitude(currentFrontPageLayout.getLatitude());
                    frontPageLocation.setLongitude(currentFrontPageLayout.getLongitude());

                    // Compute distance in km
                    final float distance = location.distanceTo(frontPageLocation) / 1000;

                    // If this front page is nearer than previous one
                    if (distance < minDistance) {

                        // Set this front page as selected
                        selectedIndex = viewModel.getFrontPageLayoutListValue().indexOf(currentFrontPageLayout);
                        // The comparison is strict, so when two front pages are at the same
                        // distance the one earlier in the list is kept.
                        minDistance = distance;
                    }
                }

                // distanceTo returns metres, so 12 500 m becomes 12.5 km, which is under the 50 km
                // limit and gets selected.
                frontPageSelectionAdapter.setSelectedItem(selectedIndex);
            }
        }
    }

    // ////////////////////////////
    // LIFECYCLE METHODS       //
    // ////////////////////////////

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // The view model is built here rather than in onCreateView, so every view it touches below
        // is already bound. ViewModelProvider reuses an existing view model, so isInSettingsMode
        // only reaches the factory the first time one is created for this fragment.
        super.onActivityCreated(savedInstanceState);

        // Create a new view model
        FrontPageSelectionViewModel.Factory factory = new FrontPageSelectionViewModel.Factory(
                BaseApplication.getApplication(),
                isInSettingsMode
        );
        // Instantiate view model
        this.viewModel = new ViewModelProvider(this,factory).get(FrontPageSelectionViewModel.class);

        // Manage visibility of ignore step button
        ignoreStepText.setVisibility(viewModel.isInSettingsMode() ? View.GONE : View.VISIBLE);

        // Manage back button
        backButton.setVisibility(viewModel.isInSettingsMode() ? View.VISIBLE : View.GONE);

        // Manage helper text
        helpTextView.setVisibility(viewModel.isInSettingsMode() ? View.INVISIBLE:View.VISIBLE);


        // If lifecyle is available then we can observe live datas
        if (getViewLifecycleOwner() != null) {

            // Obver cities
            viewModel.getCities().observe(getViewLifecycleOwner(), new Observer<PagedList<City>>() {
                // Results are shown only while the search bar has focus, so results that arrive
                // after focus was lost stay hidden.
                @Override
                public void onChanged(@Nullable PagedList<City> cities) {

                    // If view are available
                    if (getView() != null) {

                        if (cities != null && !cities.isEmpty()) {

                            frontPageCitySearchAdapter.submitList(cities);

                            // If search mode is activated
                            if (searchBar.isFocused()) {
                                loadingTextView.setVisibility(View.GONE);
                                searchRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            // An empty or null result keeps the adapter's previous list but hides
                            // it. INVISIBLE keeps the list's space in the layout.
                            if (searchBar.isFocused()) {
                                searchRecyclerView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });

            // Observe front pages
            viewModel.getFrontPageLayoutList().observe(getViewLifecycleOwner(), new Observer<List<FrontPageLayout>>() {
                // Fills the grid, then restores any previous selection once the list it indexes
                // into exists.
                @Override
                public void onChanged(@Nullable List<FrontPageLayout> frontPageLayouts) {

                    // If Parameter and view are available
                    if (frontPageLayouts != null && getView() != null) {

                        // Load front pages into the adapter
                        frontPageSelectionAdapter.submitList(frontPageLayouts);

                        // Without a default layout the ignore step button would do nothing, so it
                        // is hidden even in onboarding mode.
                        if (viewModel.getDefaultFrontPageLayout() == null) {
                            ignoreStepText.setVisibility(View.GONE);
                        }

                        // Get previous selected layout
                        FrontPageLayout selectedLayout = viewModel.getSelectedFrontPage().getValue();

                        // If previous selection is available
                        if (selectedLayout != null) {
                            // indexOf relies on equals, so a saved layout that is missing from the
                            // new list gives -1.
                            frontPageSelectionAdapter.setSelectedItem(frontPageLayouts.indexOf(selectedLayout));
                        }
                    }
                }
            });

            // Observed the selected front page layout
            viewModel.getSelectedFrontPage().observe(getViewLifecycleOwner(), new Observer<FrontPageLayout>() {
                // When the list has not arrived yet, the selection is not applied here. The front
                // page list observer applies it once the list arrives.
                @Override
                public void onChanged(@Nullable FrontPageLayout frontPageLayout) {

                    // If paramter is available
                    if (frontPageLayout != null) {
                        if (viewModel.getFrontPageLayoutList().getValue() != null)
                            frontPageSelectionAdapter.setSelectedItem(viewModel.getFrontPageLayoutList().getValue().indexOf(frontPageLayout));
                    }
                }
            });

            // Observe the last known location
            BaseApplication.getApplication().getLocationHelper().getLastLocation().observe(getViewLifecycleOwner(), new Observer<Location>() {
                // A location is applied only once the front page list is loaded. A location that
                // arrives earlier is dropped, and this observer does not run again just because
                // the list arrives.
                @Override
                public void onChanged(@Nullable Location location) {

                    // If view and attribute are available
                    if (location != null && getView() != null && viewModel.getFrontPageLayoutListValue() != null) {
                        setLocation(location);
                    }
                }
            });

            // Observe the location helper state
            BaseApplication.getApplication().getLocationHelper().getLocationState().observe(getViewLifecycleOwner(), new Observer<Event<LocationHelper.State>>() {
                // The state is wrapped in an Event so getContentIfNotHandled yields it only once,
                // and a snackbar is not shown a second time when the observer is attached again.
                @Override
                public void onChanged(@Nullable Event<LocationHelper.State> stateEvent) {

                    // If value and view is available
                    if (stateEvent != null && getView() != null) {

                        // Get the event
                        LocationHelper.State state = stateEvent.getContentIfNotHandled();

                        // The event has not been handled yet
                        if (state != null) {

                            // Only these three states change the UI; any other state is ignored.
                            switch (state) {
                                // Case of a requested position
                                case RUNNING:
                                    // Hide current location button
                                    editTextButton.setVisibility(View.INVISIBLE);

                                    // Display progress bar
                                    locationLoading.setVisibility(View.VISIBLE);
                                    // The progress bar takes the place of the location button
                                    // while a position is being requested.
                                    break;

                                // The user is asked to grant location permission again; OK
                                // triggers the permission request.
                                case PERMISSION_RATIONALE:

                                    // If current view is available
                                    if (getView() != null) {

                                        // Display send position button
                                        editTextButton.setVisibility(View.VISIBLE);

                                        Snackbar.make(
                                                getView(),
                                                getString(R.string.onboardingune_message_localisation_incentive),
                                                Snackbar.LENGTH_LONG)

                                                // Define action
                                                .setAction(
                                                        getString(R.string.common_action_ok),

                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Request permissions
                                                                BaseApplication.getApplication().getLocationHelper().requestPermissions(getActivity());
                                                            }
                                                        }

                                                )

                                                // Display snack
                                                .show();
                                    }
                                    break;

                                // Location is off at the system level; OK opens the location
                                // settings screen.
                                case LOCATION_DEACTIVATED:

                                    // Display send position button
                                    editTextButton.setVisibility(View.VISIBLE);

                                    if (getView() != null) {

                                        Snackbar.make(
                                                getView(),
                                                getString(R.string.onboardingune_message_localisation_disabled),
                                                Snackbar.LENGTH_LONG

                                        )
                                                // Define action
                                                .setAction(
                                                        getString(R.string.common_action_ok),

                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Open location settings
                                                                BaseApplication.getApplication().getLocationHelper().launchIntentForLocationSettings(getActivity());
                                                            }
                                                        }

                                                )

                                                // Display snack
                                                .show();
                                    }
                            }
                        }
                    }
                }
            });

            // If front page maanger is not in settings mode
            if (!isInSettingsMode) {

                // Request for last known position
                BaseApplication.getApplication().getLocationHelper().requestLastKnownPosition(getActivity());
            }
        }

        // Tag Screen
        AnalyticsHelper.tagFrontPageLayoutSettingsScreen();
    }

    /**
     * Only the selection view and back button cases use break and so reach the clearFocus call at
     * the end; every other case returns and leaves the search bar's focus as it was.
     */
    @Override
    public void onClick(View sourceView) {

        // If a view has been clicked
        if (sourceView != null) {

            // Switch accroding to view clicked
            switch (sourceView.getId()) {

                // If edit text button has been clicked
                case R.id.edit_text_button:

                    // If user wants to reset the field, or see their localization
                    if (searchBar != null && searchBar.getText() != null && !StringUtils.isEmpty(searchBar.getText().toString())) {

                        // Search is allowed
                        shouldSearchBeMade = true;

                        // Reset search
                        searchBar.getText().clear();

                        // Make sure view are availables
                        if (editTextButton != null) {
                            // Reset drawable pin
                            editTextButton.setBackground(
                                    ResourcesCompat.getDrawable(
                                            editTextButton.getContext().getResources(),
                                            R.drawable.ic_pin,
                                            editTextButton.getContext().getTheme()
                                    )
                            );
                        }

                        // Make sure data are availables
                        if (viewModel.getCities().getValue() != null && !viewModel.getCities().getValue().isEmpty()) {
                            // Make sure we can display data
                            if (searchBar.isFocused()) {
                                // The existing results are shown again without waiting for a new
                                // search, but only if the search bar still has focus.
                                searchRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    else {

                        // Hide button
                        if (editTextButton != null) {
                            // Hidden so the progress bar shown in the RUNNING state takes its
                            // place until a location or an error state arrives.
                            editTextButton.setVisibility(View.INVISIBLE);
                        }

                        // If current location asked and activity is available
                        if (getActivity() != null) {
                            // Request current location
                            BaseApplication.getApplication().getLocationHelper().requestLastKnownPosition(getActivity());
                        }
                    }
                    // Setting shouldSearchBeMade before clear() matters: the clear fires
                    // onTextChanged, which then runs an empty-query search and restores the pin
                    // icon.
                    return;

                // If a front page layout has been clicked
                case R.id.front_page_selection_view:

                    // A tap on the background does nothing except fall through to clearFocus,
                    // which closes the search.
                    break;

                // The bounds check rejects the -1 position the adapter reports when nothing is
                // selected. The layout is saved and its URL pushed to notification tags before the
                // listener is told the step is finished.
                case R.id.front_page_finish_button:
                    // If there is a selected item and a view model
                    if (frontPageSelectionAdapter != null && viewModel != null) {

                        // Selected item
                        int selectedItemPosition = frontPageSelectionAdapter.getSelectedItemPosition();

                        // If the selected item is valid
                        if (selectedItemPosition >= 0 && selectedItemPosition < viewModel.getFrontPageLayoutListValue().size()) {

                            // Save layout
                            viewModel.setSelectedFrontPageLayout(
                                    viewModel.getFrontPageLayoutListValue().get(selectedItemPosition)
                            );

                            // Update notification tags
                            OneSignalHelper.triggerHomePage(
                                    viewModel.getFrontPageLayoutListValue().get(selectedItemPosition).getUrl()
                            );

                            // If listener is available
                            if (listener != null) {
                                // Notify user has finish front page manager
                                listener.userHasClickedOnFinish();
                            }
                        }
                    }
                    return;

                // If ignore step has been clicked
                case R.id.ignore_step_text:
                    // Skipping the step needs a default front page. If there is none, nothing is
                    // saved and the listener is not notified, which is why the front page observer
                    // hides this button in that case.
                    if (viewModel != null) {

                        // Choose default front page as selected one
                        FrontPageLayout defaultFrontPageLayout = viewModel.getDefaultFrontPageLayout();

                        // If default front page available
                        if (defaultFrontPageLayout != null) {
                            // Set as selected layout
                            viewModel.setSelectedFrontPageLayout(defaultFrontPageLayout);

                            // If listener is available
                            if (listener != null) {
                                // Notify user has finish front page manager
                                listener.userHasClickedOnFinish();
                            }
                        }
                    }

                    return;

                case R.id.back_button:
                    // If listener is available
                    if (listener != null) {
                        listener.userHasClickedOnBackButton();
                    }
                    // Falls through to clearFocus so the keyboard is hidden when leaving the
                    // screen.
                    break;

                default:
                    // Unknown views return without touching focus.
                    return;
            }

            // Clear focus
            if (searchBar != null) {
                searchBar.clearFocus();
            }
        }
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_front_page_selection;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Super called
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If view is available
        if (view != null) {

            // Instantiate adapter
            frontPageSelectionAdapter = new FrontPageSelectionAdapter(FrontPageSelectionFragment.this);
            // The fragment is the listener for both adapters: grid selection reports come back
            // through userHasClickedOnPosition, and city taps through userHasClickedOnElement.
            frontPageCitySearchAdapter = new FrontPageCitySearchAdapter(FrontPageSelectionFragment.this);

            // Get view presenter
            searchRecyclerView = view.findViewById(R.id.search_list);
            // Kept as a local because nothing outside this method needs the grid.
            RecyclerView recyclerView = view.findViewById(R.id.front_page_list);

            loadingTextView = view.findViewById(R.id.loading_textview);

            // Bind ignore step button
            ignoreStepText = view.findViewById(R.id.ignore_step_text);

            // Bind back button
            backButton = view.findViewById(R.id.back_button);

            // Finish button
            finishButton = view.findViewById(R.id.front_page_finish_button);

            // Edit text button
            editTextButton = view.findViewById(R.id.edit_text_button);

            // Edit text
            searchBar = view.findViewById(R.id.search_input_edittext);

            // Progress bar
            locationLoading = view.findViewById(R.id.on_boarding_progress_bar);

            // Set fragment as listener
            backButton.setOnClickListener(FrontPageSelectionFragment.this);

            // Set adapter as model for view
            searchRecyclerView.setAdapter(frontPageCitySearchAdapter);
            searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            // Set adapter as model for view
            recyclerView.addItemDecoration(new ItemDecoration(getResources().getDimensionPixelOffset(R.dimen.normal_margin_100)));
            // The grid does not handle nested scrolling itself, so scrolling is left to the
            // enclosing layout.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(frontPageSelectionAdapter);
            // The front pages are laid out two per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

            // Set fragment as listener
            editTextButton.setOnClickListener(FrontPageSelectionFragment.this);

            // Set fragment as listener
            finishButton.setOnClickListener(FrontPageSelectionFragment.this);

            // Set fragment as listener
            ignoreStepText.setOnClickListener(FrontPageSelectionFragment.this);

            // By default the next button must be disabled
            finishButton.setEnabled(false);

            // Set listener
            searchBar.setOnFocusChangeListener(FrontPageSelectionFragment.this);

            // Set change listener on search bar
            searchBar.addTextChangedListener(FrontPageSelectionFragment.this);

            // Bind view
            selectionView = view.findViewById(R.id.front_page_selection_view);

            // Set view as listener
            selectionView.setOnClickListener(FrontPageSelectionFragment.this);

            // Bind text view
            helpTextView = view.findViewById(R.id.front_page_modif_text);
        }

        return view;
    }

    /**
     * Listeners are detached before the fields are nulled, so no callback fires into a view
     * reference that has been released. The text watcher is removed explicitly because the
     * EditText holds the fragment in its watcher list.
     */
    @Override
    public void onDestroyView() {

        backButton.setOnClickListener(null);
        editTextButton.setOnClickListener(null);
        finishButton.setOnClickListener(null);
        ignoreStepText.setOnClickListener(null);
        selectionView.setOnClickListener(null);
        searchBar.setOnFocusChangeListener(null);
        searchBar.removeTextChangedListener(this);

        // Garbage collect the instance
        selectionView = null;
        frontPageSelectionAdapter = null;
        frontPageCitySearchAdapter = null;
        backButton = null;
        searchBar = null;
        ignoreStepText = null;
        editTextButton = null;
        searchRecyclerView = null;
        finishButton = null;
        locationLoading = null;
        helpTextView = null;
        loadingTextView = null;
        super.onDestroyView();
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        // This screen always hides the bottom navigation bar.
        return true;
    }

    /**
     * Gaining focus runs a search at once with the current text. Losing focus hides the loading
     * text, the results and the keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // If focus gains searchbar
        if (hasFocus) {

            // Loading textview is visible
            if (loadingTextView != null) {
                loadingTextView.setVisibility(View.VISIBLE);
            }

            // Enable search
            shouldSearchBeMade = true;

            // Search for cities
            if (viewModel != null) {
                // The raw text is passed here, while onTextChanged passes normalized text.
                viewModel.searchForCities(searchBar.getText().toString());
            }
        }

        // Else, if focus had been lost
        else {

            // Loading textview is hidden
            if (loadingTextView != null) {
                loadingTextView.setVisibility(View.GONE);
            }

            // Hide recycler view
            if (searchRecyclerView != null) {
                // INVISIBLE rather than GONE, matching the other places that hide the results
                // while focused.
                searchRecyclerView.setVisibility(View.INVISIBLE);
            }

            // Hide keyboard
            ViewUtils.INSTANCE.hideKeyboard(getActivity(), searchBar);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Text changes only trigger a city search after shouldSearchBeMade is set. No shown code
     * resets it to false, so after the first focus or clear, the setText calls in setLocation and
     * userHasClickedOnElement also start a search with the text they set.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        // If search is allowed
        if (shouldSearchBeMade) {

            // If there is a search bar
            if (searchBar != null) {

                // And it contains data
                if (!StringUtils.isEmpty(searchBar.getText().toString())) {

                    // A typed query replaces any location request in progress.
                    if (locationLoading != null) {
                        locationLoading.setVisibility(View.INVISIBLE);
                    }

                    if (editTextButton != null) {
                        // Make button visible
                        editTextButton.setVisibility(View.VISIBLE);

                        // Show close icon
                        Drawable closeDrawable = ContextCompat.getDrawable(editTextButton.getContext(), R.drawable.ic_close);
                        // Tinting is skipped when the drawable cannot be loaded; setBackground
                        // then receives null and removes the background.
                        if (closeDrawable != null && editTextButton.getContext() != null) {
                            DrawableExtensionKt._tint(closeDrawable, editTextButton.getContext(), R.color.dim_grey);
                        }
                        editTextButton.setBackground(closeDrawable);
                    }

                    // Update live data
                    if (viewModel != null) {
                        // The normalized form of the text is sent to the view model as the query.
                        viewModel.searchForCities(StringExtensionKt._normalize(charSequence.toString()));
                    }
                }

                // Else there's no more data in search bar
                else {

                    // With an empty field the button shows the pin again, so the next tap requests
                    // the device location instead of clearing the field.
                    if (editTextButton != null) {
                        // Make button visible
                        editTextButton.setVisibility(View.VISIBLE);

                        // Reset pin location
                        editTextButton.setBackground(ContextCompat.getDrawable(editTextButton.getContext(), R.drawable.ic_pin));
                    }

                    // Update live data
                    if (viewModel != null) {
                        // An empty query is still sent, so the result list follows the cleared
                        // field.
                        viewModel.searchForCities(StringExtensionKt._normalize(charSequence.toString()));
                    }
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    // //////////////////////////////
    // IMPLEMENTED METHODS 		//
    // //////////////////////////////

    @Override
    public void userHasClickedOnPosition(boolean isAPositionSelected) {

        // User can finish front page selection if an element is selected
        finishButton.setEnabled(isAPositionSelected);
    }

    /**
     * Handles a tap on a city in the search results. Focus is cleared first so the results list
     * and keyboard are dismissed before the text is replaced.
     */
    @Override
    public void userHasClickedOnElement(int position) {

        // Lose focus
        searchBar.clearFocus();

        if (viewModel != null) {

            if (viewModel.getCities().getValue() != null) {
                // Get list
                List<City> listOfCities = viewModel.getCities().getValue();

                // If selected city is in the good bounds
                if (listOfCities != null && !listOfCities.isEmpty() && position >= 0 && position < listOfCities.size()) {
                    // Get the current city selected
                    City city = listOfCities.get(position);

                    // A paged list can hold null placeholders for items not yet loaded, so a tap
                    // on one of these does nothing.
                    if (city != null) {
                        // Update the edit text
                        if (searchBar != null) {
                            // The city name is uppercased with the app locale, not the device
                            // default. This setText also goes through onTextChanged.
                            searchBar.setText(city.name.toUpperCase(EIApplication.getLocale()));
                        }

                        // Get close icon
                        if (editTextButton != null) {
                            Drawable closeDrawable = ContextCompat.getDrawable(editTextButton.getContext(), R.drawable.ic_close);
                            if (closeDrawable != null && editTextButton.getContext() != null) {
                                DrawableExtensionKt._tint(closeDrawable, editTextButton.getContext(), R.color.dim_grey);
                            }
                            // Set the close icon
                            editTextButton.setBackground(closeDrawable);
                            editTextButton.setVisibility(View.VISIBLE);
                        }

                        if (locationLoading != null) {
                            locationLoading.setVisibility(View.INVISIBLE);
                        }

                        // A location is created
                        Location location = new Location("cityLoc");

                        // Update latitude and longitude
                        location.setLatitude(city.latitude);
                        // The chosen city's coordinates stand in for a device location when
                        // picking the nearest front page.
                        location.setLongitude(city.longitude);

                        // Look for the nearest front page
                        selectNearestFrontPage(location);

                        if (searchRecyclerView != null) {
                            // GONE here, unlike the INVISIBLE used elsewhere, so the hidden
                            // results list takes no space once a city is chosen.
                            searchRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by the last-location observer. A null location clears the search field instead of
     * selecting a front page.
     */
    public void setLocation(Location location) {

        // If location is available
        if (location != null) {

            // Make sure loading is yet finish
            if (locationLoading.getVisibility() == View.VISIBLE) {
                // Ends the loading state that was started when the location request began.
                locationLoading.setVisibility(View.INVISIBLE);
            }

            // Update search bar
            if (searchBar != null) {
                // The field shows a "your position" label. If search is enabled, this setText also
                // starts a search with that label and swaps in the close icon.
                searchBar.setText(getString(R.string.onboardingune_label_yourposition));
            }

            // Look for nearest selected front page
            selectNearestFrontPage(location);

            if (editTextButton != null) {
                // Brings back the button that the RUNNING state hid.
                editTextButton.setVisibility(View.VISIBLE);
            }
        }
        // There is no more location available
        else {
            // The field is cleared so no stale position label remains.
            if (searchBar != null) {
                searchBar.getText().clear();
            }
        }
    }


    // ////////////////////////////////
    // INTERFACES DECLARATION    //
    // ////////////////////////////////

    // Listener
    public interface Listener extends FragmentBaseListener {

        // ////////////////////////////
        // CLASS METHODS DECLARATION //
        // ////////////////////////////

        // Declare method to notify user has finished front page layout selection
        void userHasClickedOnFinish();
    }
}
