package com.ei.controls.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.items.RecyclerItem;
import com.ei.adapters.items.TabItem;
import com.ei.adapters.tabs.EITabsActivityAdapter;
import com.ei.compatibility.DeviceCapacities;
import com.ei.containers.Date;
import com.ei.controls.common.EICommonImpl;
import com.ei.controls.common.EICommonInterface;
import com.ei.controls.common.EIFragmentAnimator;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionResult;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EIListDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.EiBottomSheetDialog;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.dialogs.listener.EiBottomSheetDialogListener;
import com.ei.lifecycle.components.SessionDiagnosisHelper;
import com.ei.preferences.EIPreferences;
import com.ei.preferences.NullPreferencesException;
import com.ei.session.EISessionManager;
import com.ei.utils.AnimationUtils;
import com.ei.utils.Log;
import com.ei.utils.ThreadUtils;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity, override it to have access to all the framework main functions.
 */
@SuppressLint("UseSparseArrays")
public abstract class EIActivity extends AppCompatActivity implements EICommonInterface {

	/**
	 * This is set on intents routed through the permission screen and read by
	 * isResumingFromTrustedActivity().
	 */
	public static final String HANDLE_RESUME_FROM_TRUSTED_ACTIVITY = "BYPASS_DISCONNECT_IN_BACKGROUND_EXTRA";

	/**
	 * Intent extra key used to indicate the relaunch context.
	 * <p>
	 *     The value associated with this extra, if any, can be one of the following values:
	 *     <ul>
	 *         <li>{@link #EXTRA_VALUE_START_CONTEXT_FROM_DISCONNECTION}</li>
	 *     </ul>
	 * </p>
	 *
	 * See also {@link #isStartedAfterDisconnect()},
	 *          {@link #disconnect()}
	 */
	public static final String EXTRA_START_CONTEXT = "com.ei.controls.activities.EIActivity.EXTRA_START_CONTEXT";

	/**
	 * See {@link #EXTRA_START_CONTEXT}.
	 */
	public static final String EXTRA_VALUE_START_CONTEXT_FROM_DISCONNECTION
			= "com.ei.controls.activities.EIActivity.FROM_DISCONNECTION";

	/**
	 * The delay between the event {@code onCreate()} and the event {@code onEnterAnimationComplete()}.
	 */
	private static final long ENTER_ANIMATION_DELAY = AnimationUtils.ANIMATION_DELAY;

	/**
	 * Value of the action menu id if you want no menu to be displayed
	 */
	public static int NO_MENU = -1;

	/**
	 * Value of the layout id if you want no layout to be displayed
	 */
	public static int NO_LAYOUT = -1;

	/**
	 * Code to differentiate VoiceRecognition result in onActivityResult()
	 */
	private final static int EI_VOICE_RECOGNITION = 5130;

	/**
	 * Code to differentiate Permission ActivityResult in onActivityResult()
	 */
	private final static int EI_PERMISSIONS_REQUEST = 5131;

	/**
	 * Saved state key of shouldRegisterToDefaultEventBus. The matching object is a boolean.
	 */
	private static final String SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS =
			"com.ei.controls.activities.EIActivity.SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS";

	private static final int SLIDING_NONE = 0;

	private static final int SLIDING_LEFT = 1;

	private static final int SLIDING_RIGHT = 2;

	private static final int SLIDING_LEFT_RIGHT = 3;

	private final EICommonImpl commonImpl;

	private View refreshItemView;

	/**
	 * This is non-null only between blockUI() and freeUI(). It holds the views that were already
	 * disabled when blocking started.
	 */
	private List<View> blockUIViewAlreadyDisabled;

	private Dialog servicesDialog;

	protected EITabsActivityAdapter tabsAdapter;

	protected ViewPager viewPager;

	private Menu actionMenu;

	/**
	 * Fragment in the fragment_holder container
	 */
	private Fragment currentDisplayedFragment;

	/**
	 * Fragment to remove once the fragment animation is complete
	 */
	private Fragment fragmentToSuppress;

	/**
	 * Define the type of sliding menu to use (or none)
	 */
	private int slidingMode = SLIDING_NONE;

	private final Map<Integer, Fragment> specificDisplayedFragment;

	/**
	 * This is ordered bottom to top; the last element is the topmost fragment of fragment_holder.
	 */
	private final List<Fragment> singleFragmentsStack;

	/**
	 * This is keyed by container view id. Each list is created on the first
	 * addOrReplaceSpecificFragment() call for that container.
	 */
	private final Map<Integer, List<Fragment>> specificFragmentsStack;

	private boolean resumed = false;

	private boolean enterAnimationComplete = false;

	private ArrayList<EnterAnimationListener> enterAnimationListeners = new ArrayList<>();

	/**
	 * This is true while a permission request is pending. It is saved in onSaveInstanceState() and
	 * restored in onRestoreInstanceState().
	 */
	private boolean shouldRegisterToDefaultEventBus = false;

	public EIActivity() {
		commonImpl = new EICommonImpl(this);
		specificDisplayedFragment = new HashMap<Integer, Fragment>();
		singleFragmentsStack = new ArrayList<Fragment>();
		specificFragmentsStack = new HashMap<Integer, List<Fragment>>();
	}

	/**
	 * Display the home button as up when a left sliding menu is defined.
	 */
	public void configureHomeMenuAppearance() {
		Log.i("configureHomeMenuAppearance: " + getClass().getSimpleName());
		// The mode is recomputed from the fragment getters here rather than read from the
		// slidingMode field.
		int result = getSlidingMode();

		// Test if we have a sliding menu to display.
		if (result == SLIDING_LEFT || result == SLIDING_LEFT_RIGHT) {
			if (getSupportActionBar() != null) { // Null ActionBar means no need to set the home button
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	/**
	 * @return whether the activity defines a left or right sliding menu fragment
	 */
	protected boolean slidingMenuHasBeenOverridden() {
		return getSlidingFragment() != null || getSlidingRightFragment() != null;
	}

	/**
	 * @return the title set on the activity when it resumes; the current title by default
	 */
	public CharSequence getActivityTitle() {
		return getTitle();
	}

	/**
	 * @return the intent restarting the application once the session is re-initialized: the one of the
	 * session manager, or the home intent when the session manager has none
	 */
	public Intent getRestartAppIntent() {
		Intent intent = EISessionManager.Companion.getRestartAppIntent(false);
		// The home intent is used only when the session manager returns none.
		return intent != null ? intent : getHomeIntent();
	}

	/**
	 * Receives the values recognized by {@link #startVoiceRecognitionActivity(String)}; override to use them.
	 *
	 * @param matches the recognized values, best match first
	 */
	public void onVoiceRecognitionResults(ArrayList<String> matches) {
	}

	private int getSlidingMode() {
		int slidingMode = SLIDING_NONE;
		// Check to set the adequate
		if (getSlidingFragment() != null && getSlidingRightFragment() != null) {
			slidingMode = SLIDING_LEFT_RIGHT;
		} else if (getSlidingFragment() != null) {
			slidingMode = SLIDING_LEFT;
		} else if (getSlidingRightFragment() != null) {
			slidingMode = SLIDING_RIGHT;
		}

		return slidingMode;
	}

	public void createSlidingMenu() {
		// get the sliding mode. Do nothing if none.
		if (slidingMenuHasBeenOverridden()) {
			// slidingMode stays SLIDING_NONE unless a sliding fragment is defined.
			// onOptionsItemSelected() and the toggles read this field.
			slidingMode = getSlidingMode();

			Class<? extends EIFragment> slidingFragmentClass = getSlidingFragment();
			Class<? extends EIFragment> slidingRightFragmentClass = getSlidingRightFragment();

			// instantiate needed slide menu fragment
			Fragment slidingMenuFragment = null;
			Fragment slidingRightMenuFragment = null;
			if (slidingFragmentClass != null) {
				slidingMenuFragment = Fragment.instantiate(this, slidingFragmentClass.getName());
			}
			if (slidingRightFragmentClass != null) {
				slidingRightMenuFragment = Fragment.instantiate(this, slidingRightFragmentClass.getName());
			}

			// put them in the needed holder
			if (slidingMenuFragment != null) {
				// commit() throws once the state is saved. A FragmentTransaction cannot be
				// committed twice, so the retry builds a fresh transaction and commits it allowing
				// state loss.
				try {
					getSlidingMenuTransaction(slidingMenuFragment).commit();
				} catch (Exception e) {
					Log.e(e);
					Log.e("Adding main sliding fragment with state loss");
					getSlidingMenuTransaction(slidingMenuFragment).commitAllowingStateLoss();
				}
			}
			if (slidingRightMenuFragment != null) {
				try {
					getSecondarySlidingMenuTransaction(slidingRightMenuFragment).commit();
				} catch (Exception e) {
					Log.e(e);
					Log.e("Adding right sliding fragment with state loss");
					getSecondarySlidingMenuTransaction(slidingRightMenuFragment).commitAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * Destroy device session and launch app identification screen.
	 */
	public void disconnect() {
		// The session is cleaned before the main menu intent is built and started.
		EISessionManager.cleanSession();
		Intent intent = getMainMenuIntent();
		// The restarted main menu reads this extra through isStartedAfterDisconnect() to know that
		// it follows a disconnection.
		intent.putExtra(EXTRA_START_CONTEXT, EXTRA_VALUE_START_CONTEXT_FROM_DISCONNECTION);
		startActivity(intent);
		finish();
	}

	/**
	 * Get the current displayed element.
	 * <p>
	 *     When navigation mode is defined to
	 *     {@link ActionBar#NAVIGATION_MODE_TABS} the method returns current selected tab.
	 *     Otherwise, the current, previously stored fragment is returned.
	 * </p>.
	 *
	 * @return Tab fragment if navigation mode is {@link ActionBar#NAVIGATION_MODE_TABS},
	 * {@link #currentDisplayedFragment} otherwise
	 */
	public Fragment getCurrentDisplayedFragment() {
		Fragment currentFragment;
		// For tabs
		if (getSupportActionBar() != null) {
			// In tabs navigation mode, the pager's current page (or the selected tab index when
			// there is no pager) wins. In that case the single fragment stack is neither consulted
			// nor modified.
			switch (getSupportActionBar().getNavigationMode()) {
				case ActionBar.NAVIGATION_MODE_TABS:
					if (viewPager != null) {
						currentFragment = getTabsAdapter().getItem(viewPager.getCurrentItem());
					} else {
						currentFragment = getTabsAdapter().getItem(getSupportActionBar().getSelectedNavigationIndex());
					}

					return currentFragment;
			}
		}

		// This resyncs lazily after a pop. If the tracked fragment is no longer resumed, it is
		// dropped and the top of singleFragmentsStack becomes current. Callers rely on this side
		// effect, for example after super.onBackPressed() and after popBackStackImmediate().
		if (currentDisplayedFragment == null || !currentDisplayedFragment.isResumed()) {
			if (!singleFragmentsStack.isEmpty()) {
				// The last entry is never removed here. A one-element stack keeps its fragment, so
				// the activity always has a current fragment once one was added.
				if ((currentDisplayedFragment != null) && (singleFragmentsStack.size() > 1)) {
					singleFragmentsStack.remove(currentDisplayedFragment);
				}
				currentDisplayedFragment = singleFragmentsStack.get(singleFragmentsStack.size() - 1);
			}
		}

		return currentDisplayedFragment;
	}

	/**
	 * Return the tabs adapters (to add and manage tabs)
	 *
	 * @return the tabs adapters
	 */
	public EITabsActivityAdapter getTabsAdapter() {
		if (tabsAdapter == null) {
			tabsAdapter = new EITabsActivityAdapter(this);
		}
		return tabsAdapter;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the two framework request codes are handled here. A subclass must use other codes
		// for its own requests, which reach super.
		switch (requestCode) {
			case EI_VOICE_RECOGNITION:
				onVoiceRecognitionResults(resultCode, data);
				break;
			case EI_PERMISSIONS_REQUEST:
				onPermissionsRequestResult(resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// An open left sliding menu is closed first, then the displayed fragment may consume the event.
		boolean hasBeenConsumed = false;
		final DrawerLayout layout = getDrawerLayout();
		if (layout != null) {
			if (layout.isDrawerVisible(Gravity.LEFT)) {
				closeSlidingMenu();
				hasBeenConsumed = true;
			}
		}

		final Fragment currentFragment = getCurrentDisplayedFragment();

		// Operator precedence makes this hasBeenConsumed || (isEIFragment && onBackPressed()). The
		// fragment's onBackPressed() is therefore not called when closing the drawer already
		// consumed the event.
		if (hasBeenConsumed || (currentFragment != null && currentFragment instanceof EIFragment)
				&& ((EIFragment) currentFragment).onBackPressed()) {
			// Do nothing just return.
		} else {
			// More than one stacked fragment means the back press pops within this activity. With
			// one or none, the activity finishes instead.
			if (singleFragmentsStack.size() > 1) { // We have many fragments back to this one
				// The leaving fragment is remembered here so that onFragmentAnimationComplete()
				// can remove it once its exit animation has ended.
				fragmentToSuppress = currentFragment;
				super.onBackPressed();
				// The return value is ignored. The call is made only to drop the popped fragment
				// from the stack and update currentDisplayedFragment.
				getCurrentDisplayedFragment();
			} else { // We are at the last fragment
				if (reverseSharedElementTransitionOnBackPressed()) {
					supportFinishAfterTransition();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("OnCreate: " + getClass().getSimpleName());
		// onInit runs before super.onCreate(), so it sees no restored fragments and no content
		// view yet. Anything a subclass sets here is in place before the fragment manager restores
		// its state.
		onInit(savedInstanceState);
		super.onCreate(savedInstanceState);

		// This must follow super.onCreate(), which restores the support fragment manager. Before
		// that, getFragment() cannot resolve the references saved in onSaveInstanceState().
		restoreInstanceState(savedInstanceState);

		// Initialize the view of the activity
		if (getLayoutId() != NO_LAYOUT) {
			setContentView(getLayoutId());
		}

		// Use the toolbar as action bar only if there is one
		if (this.findViewById(R.id.toolbar) != null) {
			setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
		}

		// Create the sliding menus
		createSlidingMenu();

		// Configure needed home icon
		configureHomeMenuAppearance();

		// set title
		setTitle(getActivityTitle());

		// This resets the pause flag so that the previous activity's onStop(), which runs after
		// this creation, is not taken as the app going to the background.
		EIPreferences.setOnPause(false);

		// Launch a timer for the enter animation
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer thread after ENTER_ANIMATION_DELAY. It covers the case
				// where the system never calls onEnterAnimationComplete(). Whichever path comes
				// first releases the listeners; the guard below makes the second one a no-op.
				onEnterAnimationCompleteInternal();
			}
		}, ENTER_ANIMATION_DELAY);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i("onCreateOptionsMenu: " + getClass().getSimpleName());
		// The menu is stored even when NO_MENU is returned, and refresh state changes then find no
		// item in it.
		actionMenu = menu;
		int menuId = getActionBarMenuId();
		if (menuId == NO_MENU) {
			return false;
		}
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuId, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		Log.i("onDestroy: " + getClass().getSimpleName());
		super.onDestroy();

		// The pause flag is reset on destruction too, so a destroyed activity does not leave the
		// app marked as pausing.
		EIPreferences.setOnPause(false);
	}

	@Override
	public void onDownloadFinished(WebService ws, File destFile, String url) {
		Log.v("onDownloadFinished");
		commonImpl.onDownloadFinished(ws, destFile, url);
	}

	@Override
	public void onDownloadProgress(WebService ws, int percent, int duration) {
		Log.v("onDownloadProgress");
		commonImpl.onDownloadProgress(ws, percent, duration);
	}

	@Override
	public void onDownloadStart(WebService ws, int expectedSize) {
		Log.v("onDownloadStart");
		commonImpl.onDownloadStart(ws, expectedSize);
	}

	@Override
	public void onEnterAnimationComplete() {
		super.onEnterAnimationComplete();
		onEnterAnimationCompleteInternal();
	}

	private void onEnterAnimationCompleteInternal() {
		// The flag is only set inside the posted runnable, so the timer and the system callback
		// can both post before it flips. That is harmless: the first run clears the listener list,
		// so the second run iterates an empty list.
		if (!enterAnimationComplete) {

			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The flag is set before the listeners run. A listener that calls
					// addEnterAnimation() from its callback is then invoked at once instead of
					// being appended to the list being iterated. Appending during iteration would
					// throw ConcurrentModificationException.
					enterAnimationComplete = true;
					for (Iterator<EnterAnimationListener> iterator = enterAnimationListeners.iterator(); iterator.hasNext(); ) {
						EnterAnimationListener callbackListener = iterator.next();
						callbackListener.onEnterAnimationComplete();
					}
					enterAnimationListeners.clear();
				}
			});

		}
	}

	public void onEventMainThread(EIPermissionResult eiPermissionResult) {
		// The result was posted as sticky. Removing it here keeps the bus from holding this stale
		// result for later subscribers.
		getPermissionEventBus().removeStickyEvent(eiPermissionResult);
		Log.i("unregister: " + getClass().getSimpleName() + " to PermissionBus");
		// Unregistering happens before dispatch, so onPause() and onResume() no longer touch the
		// bus once the result has been handled.
		shouldRegisterToDefaultEventBus = false;
		getPermissionEventBus().unregister(this);

		// These codes must match the producers in onPermissionsRequestResult() and
		// actionCheckPermission(): 0 means success, 1 partial success, 2 failure and 3 canceled.
		// Any other value is silently ignored.
		switch (eiPermissionResult.result) {
			//@formatter:off
			case 0: // success
				onPermissionSuccess(eiPermissionResult.requestCode);
				break;
			case 1: // partial success
				onPermissionPartialSuccess(eiPermissionResult.requestCode, eiPermissionResult.deniedPermissions);
				break;
			case 2: // failure
				onPermissionFailed(eiPermissionResult.requestCode, eiPermissionResult.deniedPermissions);
				break;
			case 3: // canceled
				onPermissionCanceled(eiPermissionResult.requestCode, eiPermissionResult.deniedPermissions);
				break;
			default:
				break;
			//@formatter:on
		}
	}

	/**
	 * The argument is ignored. Only the fragment saved in fragmentToSuppress is removed, and
	 * removeFragment() accepts null.
	 */
	public void onFragmentAnimationComplete(Fragment fragment) {
		// now we can remove the saved fragment
		removeFragment(fragmentToSuppress);
		fragmentToSuppress = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// allow activity to overwrite behavior on homepressed
			if (onHomeClicked()) {
				return true;
			}

			// if a home intent is defined, we close this activity and load home
			if (getHomeIntent() != null) {

				// This activity is finished before the home intent is started. The home intent
				// takes precedence over toggling the sliding menu.
				finish();

				startActivity(getHomeIntent());
				return true;
			}

			// if a sliding menu is defined, we toggle it
			else if (slidingMenuHasBeenOverridden()) {
				if ((slidingMode == SLIDING_LEFT) || (slidingMode == SLIDING_LEFT_RIGHT)) {
					toggleSlidingMenu();
					return true;
				}
			}
		}
		// The right menu item is honoured only when a sliding fragment is defined. Otherwise it
		// falls through to the superclass.
		if (slidingMenuHasBeenOverridden() && item.getItemId() == getSlidingRightMenuItemId()) {
			toggleSecondarySlidingMenu();
			return true;
		} else if (item.getItemId() == R.id.disconnect && disconnectUser()) {
			disconnect();
		}
		// The disconnect branch does not return true, so the item is also passed to
		// super.onOptionsItemSelected().
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		Log.i("onPause: " + getClass().getSimpleName());
		resumed = false;
		EIPreferences.setOnPause(true);

		// This unregisters only while a permission request is pending. onResume() registers again
		// under the same flag, so the two stay paired.
		if (shouldRegisterToDefaultEventBus) {
			Log.i("unregister: " + getClass().getSimpleName() + " to PermissionBus");
			getPermissionEventBus().unregister(this);
		}
		super.onPause();
	}

	/**
	 * This handles the return from the permission screen. It reads the request stored by
	 * actionCheckPermission() in PermissionSingleton and posts exactly one sticky result on the
	 * stored bus.
	 */
	public void onPermissionsRequestResult(final int resultCode, @SuppressWarnings("unused") final Intent data) {
		Log.i("onPermissionsRequestResult: " + getClass().getSimpleName());
		final PermissionSingleton singletonInstance = PermissionSingleton.INSTANCE;

		// Launch the recheck to be sure (data contains nothing and we don't know the actual settings)
		final ArrayList<EIPermission> deniedPermissions = EIPermissionUtils.checkPermissions(this, singletonInstance.neededPermissions, false);

		EIPermissionResult statusBusResult;
		// The request code is read before cleanPermissionSingletonInstance() resets it to 0 below.
		final int requestCode = singletonInstance.requestCode;

		if (resultCode == RESULT_OK) {
			// A missing mandatory permission is tested first. It yields failure even when other
			// permissions are granted; only after that does an empty denial list count as success.
			if (EIPermissionUtils.hasMandatoryPermission(deniedPermissions)) { // dont have required Permission
				statusBusResult = new EIPermissionResult(requestCode, 2, deniedPermissions);
				singletonInstance.eventBus.postSticky(statusBusResult);
			} else if (deniedPermissions == null || deniedPermissions.isEmpty()) { // Have all required Perm.
				statusBusResult = new EIPermissionResult(requestCode, 0, deniedPermissions);
				singletonInstance.eventBus.postSticky(statusBusResult);
			} else { // Have required Perm. but missing optional Perm
				statusBusResult = new EIPermissionResult(requestCode, 1, deniedPermissions);
				singletonInstance.eventBus.postSticky(statusBusResult);
			}
		} else {
			// Any result code other than RESULT_OK counts as canceled, whatever the permissions
			// now are.
			statusBusResult = new EIPermissionResult(requestCode, 3, deniedPermissions);
			singletonInstance.eventBus.postSticky(statusBusResult);
		}
		// The singleton is cleared only after posting, because the post uses its eventBus.
		cleanPermissionSingletonInstance();
	}

	/**
	 * Ends the refresh state of the refreshable action bar item, if any.
	 */
	public final void onRefreshDone() {
		// This does nothing when getRefreshableActionBarItem() returns -1, as refresh() does.
		if (getRefreshableActionBarItem() != -1) {
			setActionbarItemInRefreshState(false, getRefreshableActionBarItem());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("onRestoreInstanceState: " + getClass().getSimpleName() + " ; " + savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
		// The framework calls this only with a non-null bundle, between onStart() and onResume().
		// The flag is therefore restored before onResume() reads it.
		shouldRegisterToDefaultEventBus = savedInstanceState.getBoolean(SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS);
	}

	@Override
	public void onResume() {
		// super.onResume() runs first. The preferences check below may then start the restart
		// intent and finish this activity.
		super.onResume();
		Log.i("onResume: " + getClass().getSimpleName());
		EIPreferences.setOnPause(false);
		resumed = true;
		if (shouldRegisterToDefaultEventBus) {
			Log.i("register: " + getClass().getSimpleName() + " to PermissionBus");
			getPermissionEventBus().register(this);
		}
		// getPreferences() is called only to detect lost preferences. It throws
		// NullPreferencesException before commonImpl.onResume() can run with a missing store.
		try {

			// Check first for null preference
			getPreferences();

			commonImpl.onResume();
		}
		// CHECK FOR GARBAGE COLLECTED PREFERENCES
		catch (NullPreferencesException e) {
			Log.w("EIPreferences has been deleted by GC. We restart the app.");
			SessionDiagnosisHelper.INSTANCE.addInitSessionEvent("EIActivity onResume() getPreferences is null");
			// Re-initialize session
			((EIApplication) getApplication()).initSession();

			// Redirect on main menu
			Intent intent = getRestartAppIntent();

			// Clear stack
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// This goes through the overridden startActivity(), so the restart intent is also
			// subject to the permission check.
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i("onSavedInstanceState: " + getClass().getSimpleName());

		// Save WS
		commonImpl.onSaveInstanceState(outState);

		// Save singleFragment stack
		final String singleFragmentStackKey = "singleFragmentStack_";
		// The flag is saved so that a recreated activity re-registers to the permission bus in
		// onResume() while a permission request is still pending.
		outState.putBoolean(SHOULD_REGISTER_TO_DEFAULT_EVENT_BUS, shouldRegisterToDefaultEventBus);

		int singleFragmentsStackSize = singleFragmentsStack.size();
		if (singleFragmentsStackSize > 0) {
			Bundle singleFragmentsStackBundle = new Bundle();

			Log.d("Save singleFragmentsStack => singleFragmentsStack contain " + singleFragmentsStackSize
					+ " entries");

			FragmentManager fm = getSupportFragmentManager();
			for (int index = 0; index < singleFragmentsStackSize; index++) {
				// Keys are "singleFragmentStack_" followed by the stack index: a stack of 3 gives
				// _0, _1 and _2. restoreInstanceState() rebuilds the same literal prefix and the
				// "EIActivity.singleFragmentsStack" bundle key, so both must change together.
				String key = singleFragmentStackKey + index;
				Log.d("Save singleFragmentsStack => Saving key " + key + " ...");

				try {
					Fragment f = singleFragmentsStack.get(index);
					if (f != null) {
						Log.d("Save singleFragmentsStack => Saving fragment " + f.getClass().getName()
								+ " ...");
						fm.putFragment(singleFragmentsStackBundle, key, f);
						Log.d("Save singleFragmentsStack => key " + key + " / fragment " + f.getClass().getName()
								+ " saved");
					}
				} catch (IllegalStateException e) {
					Log.w("Save singleFragmentsStack => saving failed " + e.toString());
				}
			}
			outState.putBundle("EIActivity.singleFragmentsStack", singleFragmentsStackBundle);
		}

		// continue to the normal method
		super.onSaveInstanceState(outState);
	}

	/**
	 * Restore the web services and the single fragments stack saved in onSaveInstanceState().
	 *
	 * @param savedInstanceState the activity instance state, can be null
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		commonImpl.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			Bundle singleFragmentsStackBundle = savedInstanceState.getBundle("EIActivity.singleFragmentsStack");
			if (singleFragmentsStackBundle != null) {
				// The entry count is taken from the bundle size, and keys 0 to size-1 are read in
				// order. Example: 3 stored fragments are read as _0, _1 and _2, appended bottom to
				// top.
				int singleFragmentsStackSize = singleFragmentsStackBundle.size();
				Log.d("Restore singleFragmentsStack => Stack contain " + singleFragmentsStackSize + " entries");
				if (singleFragmentsStackSize > 0) {
					FragmentManager fm = getSupportFragmentManager();
					for (int index = 0; index < singleFragmentsStackSize; index++) {
						String key = "singleFragmentStack_" + index;
						Log.d("Restore singleFragmentsStack => Restoring key " + key + " ...");
						try {
							Fragment f = fm.getFragment(singleFragmentsStackBundle, key);
							if (f != null) {
								// Each restored fragment overwrites the current one, so the last
								// key read, the top of the stack, ends up as
								// currentDisplayedFragment.
								currentDisplayedFragment = f;
								singleFragmentsStack.add(f);
								Log.d("Restore singleFragmentsStack => key " + key + " / fragment "
										+ f.getClass().getName() + " restored");
							}
						} catch (IllegalStateException e) {
							Log.w("Restore singleFragmentsStack => restoring failed " + e.toString());
						}
					}
				}
			}
		}
	}

	@Override
	public void onServiceFinished(WebService ws) {
		Log.v("Service finished");
		commonImpl.onServiceFinished(ws);
	}

	@Override
	public void onServiceStarted(WebService ws) {
		Log.v("Service started");
		commonImpl.onServiceStarted(ws);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("onStart: " + getClass().getSimpleName());
		EIPreferences.setOnPause(false);
		// The activity registers as current on every start and unregisters in onStop().
		EIApplication.getApplication().registerCurrentActivity(this);
	}

	@Override
	public void onStop() {
		Log.i("onStop: " + getClass().getSimpleName());
		super.onStop();

		// isOnPause() is still true only if no EIActivity has run onCreate(), onStart() or
		// onResume() since this onPause(). Each of those resets the flag, and within the app the
		// next activity starts before this one stops. A true value therefore means the whole app
		// went to the background.
		if (EIPreferences.isOnPause()) {
			EIPreferences.setInBackground(true);
			onAppGoingToBackground();
		}

		// This unregisters only after the background check, so the check runs while this activity
		// is still the registered one.
		EIApplication.getApplication().unregisterCurrentActivity(this);

		EIPreferences.setOnPause(false, true);
	}

	/**
	 * Called on activity results of {@link #startVoiceRecognitionActivity(String)}. Forwards the recognized values,
	 * stored in an array list, to {@link #onVoiceRecognitionResults(ArrayList)} when the result is OK.
	 */
	public void onVoiceRecognitionResults(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// With RESULT_OK, the returned intent is read without a null check, and the matches
			// are forwarded as returned.
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			onVoiceRecognitionResults(matches);
		}
	}

	public void popToLastBackStack() {
		popToLastBackStack(null);
	}

	/**
	 * Refresh an element of the action bar. The element id is returned by the method
	 * getRefreshableActionBarItem(). If getRefreshableActionBarItem() returns -1 then nothing is refreshed.
	 */
	public void refresh() {
		// Start the view which shows progressing activity
		Log.v("Call to refresh");

		// Check if there is an item to refresh in the actionBar
		if (getRefreshableActionBarItem() != -1) {
			setActionbarItemInRefreshState(true, getRefreshableActionBarItem());
		}
	}

	/**
	 * Add and remove the progressive action element in the action bar of the activity.
	 *
	 * @param isRefreshing tells if you add or remove the action element
	 */
	public void setActionbarItemInRefreshState(final boolean isRefreshing, final int itemId) {
		// Check if the action menu has been defined
		if (actionMenu == null) {
			return;
		}

		// Then we update the refresh item in the Action Bar
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This runs on the UI thread, so the refresh state can be toggled from any thread.
				// It does nothing before onCreateOptionsMenu() has stored the menu, or when the
				// item id is absent.
				final MenuItem refreshItem = actionMenu.findItem(itemId);
				if (refreshItem != null) {
					// Here we check if we start refreshing or if we just stop
					if (isRefreshing) {
						// Check if we already have inflate the refresh view
						if (refreshItemView == null) {
							LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
							// The progress view is inflated once and reused for every later
							// refresh.
							refreshItemView = inflater.inflate(getActionBarItemProgressViewLayout(), null);

						}
						// Set the refresh item view
						refreshItem.setActionView(refreshItemView);
					} else {
						// Set the refresh item view
						refreshItem.setActionView(null);
					}
				}
			}
		});
	}

	/**
	 * Open or close the secondary sliding menu.
	 */
	@SuppressLint("InlinedApi")
	public void toggleSecondarySlidingMenu(boolean open) {
		// With both menus defined, opening one first closes all drawers, so at most one is open at
		// a time.
		if (open && slidingMode == SLIDING_LEFT_RIGHT) {
			getDrawerLayout().closeDrawers();
		}

		toggleSlidingMenu(open, Gravity.END);
	}

	/**
	 * Open or close the main sliding menu.
	 * See {@link #toggleSecondarySlidingMenu(boolean)}.
	 */
	@SuppressLint("InlinedApi")
	public void toggleSlidingMenu(boolean open) {
		if (open && slidingMode == SLIDING_LEFT_RIGHT) {
			getDrawerLayout().closeDrawers();
		}

		// With only a right fragment, the main menu lives at the END edge. In every other mode it
		// is at START.
		if (slidingMode == SLIDING_RIGHT) {
			toggleSlidingMenu(open, Gravity.END);
		} else {
			toggleSlidingMenu(open, Gravity.START);
		}
	}

	@SuppressLint("InlinedApi")
	public void toggleSecondarySlidingMenu() {
		// The toggle direction comes from the drawer's current visibility at that edge.
		toggleSecondarySlidingMenu(!getDrawerLayout().isDrawerVisible(Gravity.END));
	}

	/**
	 * Open/close the sliding menu. If the menu is open, close it and otherwise open it.
	 */
	@SuppressLint("InlinedApi")
	public void toggleSlidingMenu() {
		if (slidingMode == SLIDING_RIGHT) {
			toggleSlidingMenu(!getDrawerLayout().isDrawerVisible(Gravity.END));
		} else {
			toggleSlidingMenu(!getDrawerLayout().isDrawerVisible(Gravity.START));
		}
	}

	/**
	 * Close the secondary sliding menu.
	 */
	public void closeSecondarySlidingMenu() {
		toggleSecondarySlidingMenu(false);
	}

	/**
	 * Close the sliding menu.
	 */
	public void closeSlidingMenu() {
		toggleSlidingMenu(false);
	}

	/**
	 * Open the secondary sliding menu.
	 */
	public void openSecondarySlidingMenu() {
		toggleSecondarySlidingMenu(true);
	}

	/**
	 * Open the sliding menu.
	 */
	public void openSlidingMenu() {
		toggleSlidingMenu(true);
	}

	/**
	 * Return the sliding menu.
	 */
	public DrawerLayout getDrawerLayout() {
		return (DrawerLayout) findViewById(R.id.main_DL);
	}

	/**
	 * R.id.main_DL must exist in the layout. Only onBackPressed() checks the drawer for null.
	 */
	private void toggleSlidingMenu(boolean open, int gravity) {
		if (open) {
			getDrawerLayout().openDrawer(gravity);
		} else {
			getDrawerLayout().closeDrawer(gravity);
		}
	}

	public Toolbar getToolbar() {
		return (Toolbar) findViewById(R.id.toolbar);
	}

	// ==========================================================================
	// Private methods
	// ==========================================================================

	private FragmentTransaction getAddOrReplaceTransaction(final Fragment fragment,
														   boolean addToBackStack,
														   String tag,
														   boolean isFragmentToIgnore,
														   int containerViewId,
														   EIFragmentAnimator fragmentAnimator) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (fragmentAnimator != null) {
			fragmentAnimator.applyToTransaction(transaction, fragment);
			Fragment oldFragment = fragmentManager.findFragmentById(containerViewId);
			if (oldFragment != null && oldFragment instanceof EIFragment) {
				EIFragment oldEIF = (EIFragment) oldFragment;
				// The outgoing EIFragment is given the longest animation duration, so its exit
				// lasts as long as the longest animation of the transaction.
				oldEIF.setOutAnimationDuration(fragmentAnimator.getMaxAnimationDuration());
			}
		}
		// If replace() throws, the fragment is added instead. The stack bookkeeping below happens
		// whatever commit() later does.
		try {
			transaction.replace(containerViewId, fragment, tag);
			Log.d("Replacing fragment with " + fragment);
		} catch (Exception e) {
			transaction.add(containerViewId, fragment, tag);
			Log.d("Adding fragment with " + fragment);
		}
		// Fragments put in fragment_holder go to singleFragmentsStack. Fragments in any other
		// container go to that container's list, which addOrReplaceSpecificFragment() must have
		// created beforehand. Ignored fragments are tracked nowhere.
		if (!isFragmentToIgnore && containerViewId == R.id.fragment_holder) {
			singleFragmentsStack.add(fragment);
		} else if (!isFragmentToIgnore && (containerViewId != R.id.fragment_holder)) {
			specificFragmentsStack.get(containerViewId).add(fragment);
		}
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		return transaction;
	}

	/**
	 * Get the fragment transaction push the secondary sliding menu fragment. This
	 * should be call on a creation or change of the fragment. This hold on to
	 * the fragment holder define in the activity xml.
	 *
	 * @param fragment The fragment to push
	 * @return Fragment transaction setup for change
	 */
	private FragmentTransaction getSecondarySlidingMenuTransaction(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		try {
			transaction.replace(R.id.sliding_right_VG_fragment_holder, fragment);
			Log.d("Replacing right sliding fragment with " + fragment);
		} catch (Exception e) {
			transaction.add(R.id.sliding_right_VG_fragment_holder, fragment);
			Log.d("Adding right sliding fragment with " + fragment);
		}
		return transaction;
	}

	private FragmentTransaction getSlidingMenuTransaction(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		try {
			transaction.replace(R.id.sliding_VG_fragment_holder, fragment);
			Log.d("Replacing sliding fragment with " + fragment);
		} catch (Exception e) {
			transaction.add(R.id.sliding_VG_fragment_holder, fragment);
			Log.d("Adding sliding fragment with " + fragment);
		}
		return transaction;
	}

	private void iterateOtherSubviewAndBlockUI(View view, boolean blockValue) {
		// Children are visited before their parent, so each view's own enabled state is recorded
		// independently.
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View subview = vg.getChildAt(i);
				iterateOtherSubviewAndBlockUI(subview, blockValue);
			}
		}
		if (blockValue) {
			if (blockUIViewAlreadyDisabled != null && !view.isEnabled()) {
				blockUIViewAlreadyDisabled.add(view);
			} else {
				view.setEnabled(false);
			}
		} else {
			// With no recorded list, as when freeUI() is called without blockUI(), every view is
			// enabled.
			if (blockUIViewAlreadyDisabled == null || !blockUIViewAlreadyDisabled.contains(view)) {
				view.setEnabled(true);
			}
		}
	}

	private void cleanPermissionSingletonInstance() {
		PermissionSingleton instance = PermissionSingleton.INSTANCE;
		instance.requestCode = 0;
		instance.eventBus = null;
		instance.neededPermissions = null;
	}

	private void removeFragment(Fragment f) {
		Log.v("Current fragment stack check");
		if (f != null) {
			// commit() throws once the state is saved. The fallback rebuilds the removal and
			// commits it allowing state loss.
			try {
				Log.v("Removing " + f + " fragment while restoring stack.");
				getSupportFragmentManager().beginTransaction().remove(f).commit();
			} catch (Exception e) {
				Log.d("Removing " + f + "  fragment while restoring stack with state loss.");
				getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Disable every view of the current activity.
	 */
	public void blockUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list is created before the walk, so views that are already disabled are
				// recorded and freeUI() leaves them disabled. blockUI() and freeUI() must be
				// paired. A second blockUI() first would record every view as already disabled,
				// and freeUI() would then re-enable none.
				blockUIViewAlreadyDisabled = new ArrayList<View>();
				View parentView = getView();
				iterateOtherSubviewAndBlockUI(parentView, true);
			}
		});
	}

	/**
	 * Call a web service and display the loading bar until the response is
	 * recovered.
	 *
	 * @param ws Web service to call
	 */
	@Override
	public void callWebService(WebService ws) {
		commonImpl.callWebService(ws);
	}

	/**
	 * Indicate if the refresh icon appear of not (bonus method)
	 *
	 * @return Return id of action bar's item. Return -1 if no item to refresh.
	 */
	public int getRefreshableActionBarItem() {
		return -1;
	}

	public void onAppGoingToBackground() {
	}

	@Override
	public void onError(WebServiceException error, WebService ws) {
		commonImpl.onError(error, ws);
	}

	/**
	 * remove the "freeze" status
	 */
	public void freeUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View parentView = getView();
				iterateOtherSubviewAndBlockUI(parentView, false);
				// Dropping the list marks the UI as unblocked for the next blockUI() and freeUI()
				// pair.
				blockUIViewAlreadyDisabled = null;
			}
		});
	}

	/**
	 * @return home page
	 */
	public abstract Intent getHomeIntent();

	/**
	 * Redefine this to define an intent corresponding to the main menu
	 * of the application. She must return the same intent as the first
	 * chosen when the application is launched.
	 *
	 * @return Main menu intent
	 */
	public abstract Intent getMainMenuIntent();

	/**
	 * Return the preferences of the application. Preferences which must
	 * implement EIPreferences abstract object.
	 * <p>
	 * This property is abstract, so you must subclass it in your quali
	 * activity specifically for your project.
	 * </p>
	 */
	public abstract <T extends EIPreferences> T getPreferences() throws NullPreferencesException;

	/**
	 * Return the default error dialog. If null return empty error dialog
	 *
	 * @return EDialog
	 */
	public abstract EIInfoDialog getDefaultErrorDialog();

	public abstract EIInfoDialog getDefaultInfoDialog();

	public abstract EIValidateDialog getDefaultValidateDialog();

	public abstract EIListDialog getDefaultListDialog();

	public abstract EIProgressDialog getDefaultProgressDialog();

	public abstract EILoadingDialog getDefaultLoadingDialog();

	/**
	 * Returns the loader icon shown in the actionBar while requesting
	 */
	public int getActionBarItemProgressViewLayout() {
		return R.layout.lisa_actionbar_progressview;
	}

	public EITimePickerDialog getDefaultTimePickerDialog(Date date) {
		throw new RuntimeException("Your application activity template does not a provide a default TimePickerDialog");
	}

	/**
	 * Get the date picker dialog prepared to show date <code>date</code>. By default this dialog used the Picker of
	 * the system.
	 * <p>
	 * This dialog should not be shown, the scope of its use is to modify its content before calling
	 * {@link #showCustomDialog(EIDialog)}, such as a custom title or other things.
	 * </p>
	 *
	 * @param date The date to be shown on date picker
	 * @return Date picker dialog
	 */
	public abstract EIDatePickerDialog getDefaultDatePickerDialog(Date date);

	public int getViewPagerId() {
		return R.id.main_vp;
	}

	/**
	 * Return a parent view that is used to freeze the user screen while
	 * the webservice is waiting. By default, this function returns the
	 * content view.
	 *
	 * @return Content view
	 */
	public View getView() {
		return getWindow().getDecorView().findViewById(android.R.id.content);
	}

	/**
	 * Returns the implementation of the EICommonInterface.
	 */
	@Override
	public EIActivity getEIActivity() {
		return this;
	}

	/**
	 * Convert the exception given as parameter into a String error message
	 *
	 * @param e Exception to convert
	 * @return String error message
	 */
	public abstract String getErrorMessageForException(Throwable e);

	/**
	 * Return if the activity is currently resumed, i.e. between onResume() and onPause().
	 */
	public boolean isResumedEI() {
		return resumed;
	}

	/**
	 * @return Layout id of the activity, or NO_LAYOUT
	 */
	public abstract int getLayoutId();

	/**
	 * Returns the id of the menu xml file if you want to display a menu. Returns NO_MENU if you don't want to display
	 * it.
	 *
	 * @return R.xxx.yyy of the menu
	 */
	public abstract int getActionBarMenuId();

	/**
	 * <p>
	 *     Example of a call in your startingActivity:
	 * </p>
	 * <p>
	 * <pre>
	 * {@code
	 * &#064;Override
	 * protected void onCreate(Bundle savedInstanceState) {
	 *     . . .
	 *     if (isStartedAfterDisconnect()) {
	 *         // Show modal error dialog informing the user.
	 *     }
	 *     . . .
	 * }
	 *
	 * }
	 * <pre>
	 * </p>
	 * @return Return true if and only if the current activity was "reloaded" afterwards because of
	 * a disconnection.
	 */
	public boolean isStartedAfterDisconnect() {
		// Both the key and the exact value must be present. equals() on the constant keeps a
		// missing or null value false.
		return getIntent().hasExtra(EXTRA_START_CONTEXT)
				&& EXTRA_VALUE_START_CONTEXT_FROM_DISCONNECTION.equals(getIntent().getStringExtra(EXTRA_START_CONTEXT));
	}

	public boolean isResumingFromTrustedActivity() {
		return getIntent().getBooleanExtra(HANDLE_RESUME_FROM_TRUSTED_ACTIVITY, false);
	}

	/**
	 * @return The ID of the MenuItem toggling the secondary sliding menu.
	 */
	public int getSlidingRightMenuItemId() {
		return R.id.right_menu;
	}

	/**
	 * @return Class of the fragment displayed in the main sliding menu, null for none
	 */
	public Class<? extends EIFragment> getSlidingFragment() {
		return null;
	}

	public Class<? extends EIFragment> getSlidingRightFragment() {
		return null;
	}

	/**
	 * If returns true the default behaviour of the home button is not executed on home click.
	 *
	 * @return (Default value : false) Return true when home button's click has been handled
	 */
	public boolean onHomeClicked() {
		return false;
	}

	@Override
	public EIDialog showCustomDialog(EIDialog dialog) {
		return commonImpl.showCustomDialog(dialog);
	}

	@Override
	public EIInfoDialog showDefaultErrorDialog(CharSequence message) {
		return commonImpl.showDefaultErrorDialog(message);
	}

	@Override
	public EIInfoDialog showDefaultInfoDialog(CharSequence message) {
		return commonImpl.showDefaultInfoDialog(message);
	}

	@Override
	public void showDefaultInfoDialogAndKillMe(CharSequence message) {
		commonImpl.showDefaultInfoDialogAndKillMe(message);
	}

	@Override
	public void showDefaultInfoDialogAndGoHome(CharSequence message) {
		commonImpl.showDefaultInfoDialogAndGoHome(message);
	}

	@Override
	public EIListDialog showDefaultListDialog(CharSequence title, CharSequence message, ArrayList<RecyclerItem> items,
											  EIListDialogListener listener) {
		return commonImpl.showDefaultListDialog(title, message, items, listener);
	}

	@Override
	public EILoadingDialog showDefaultLoadingDialog(CharSequence message) {
		return commonImpl.showDefaultLoadingDialog(message);
	}

	@Override
	public EIValidateDialog showDefaultValidateDialog(CharSequence message, EIValidateDialogListener listener) {
		return commonImpl.showDefaultValidateDialog(message, listener);
	}

	@Override
	public EIInfoDialog showInfoDialog(int iconId, CharSequence title, CharSequence message,
									   CharSequence buttonLabel) {
		return commonImpl.showInfoDialog(iconId, title, message, buttonLabel);
	}

	@Override
	public void showInfoDialogAndKillMe(int iconId, CharSequence title, CharSequence message, CharSequence buttonLabel) {
		commonImpl.showInfoDialogAndKillMe(iconId, title, message, buttonLabel);
	}

	@Override
	public EIListDialog showListDialog(int iconId, CharSequence title, CharSequence buttonLabel,
									   ArrayList<RecyclerItem> items, EIListDialogListener listener) {
		return commonImpl.showListDialog(iconId, title, buttonLabel, items, listener);
	}

	/**
	 * Show loading dialog according to a resource drawable and a message.
	 *
	 * @param iconId        Id of the drawable for the icon
	 * @param message       Message to display
	 * @return Instance of the dialog
	 */
	@Override
	public EILoadingDialog showLoadingDialog(int iconId, CharSequence message) {
		return commonImpl.showLoadingDialog(iconId, message);
	}

	@Override
	public EIValidateDialog showValidateDialog(int iconId, CharSequence title, CharSequence message,
											   CharSequence positiveLabel, CharSequence negativeLabel,
											   EIValidateDialogListener listener) {
		return commonImpl.showValidateDialog(iconId, title, message, positiveLabel, negativeLabel, listener);
	}

	@Override
	public void waitForErrorDialogDismissed() {
		commonImpl.waitForErrorDialogDismissed();
	}

	/**
	 * Redefine this function to tell if your application is able to disconnect
	 * itself from a button in the ActionBarMenu. If this function returns true and
	 * your actionmenu does not contains a button of id R.id.disconnect, then nothing
	 * will be done. This button put at the end of the actionbar menu, must just call
	 * disconnect().
	 *
	 * @return Activity is able to be disconnected
	 */
	public abstract boolean disconnectUser();

	@Override
	public void forceHideMainAndLoadingDialogs() {
		commonImpl.forceHideMainAndLoadingDialogs();
	}

	@Override
	public void hideMainAndLoadingDialogs() {
		commonImpl.hideMainAndLoadingDialogs();
	}

	@Override
	public void callMainWebService(WebService ws) {
		commonImpl.callMainWebService(ws);
	}

	@Override
	public void callMainWebService(WebService ws, int times) {
		commonImpl.callMainWebService(ws, times);
	}

	@Override
	public EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog) {
		return commonImpl.showBottomSheetDialog(dialog);
	}

	@Override
	public EiBottomSheetDialog showBottomSheetDialog(EiBottomSheetDialog dialog,
													EiBottomSheetDialogListener listener) {
		return commonImpl.showBottomSheetDialog(dialog, listener);
	}

	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, CharSequence title, CharSequence buttonLabel,
														  int which, EIValidateDialogListener listener) {
		return commonImpl.showDefaultDatePickerDialog(date, title, buttonLabel, which, listener);
	}

	@Override
	public EIDatePickerDialog showDefaultDatePickerDialog(Date date, String fragmentTag, CharSequence title,
														  CharSequence buttonLabel, int which, EIValidateDialogListener listener,
														  EIDatePickerDialog.EIDatePickerFields fields) {
		return commonImpl.showDefaultDatePickerDialog(date, fragmentTag, title, buttonLabel, which, listener, fields);
	}

	public EITimePickerDialog showDefaultTimePickerDialog(int defaultHour, int defaultMinute, CharSequence title,
														  CharSequence message, int which, EIValidateDialogListener listener) {
		return commonImpl.showDefaultTimePickerDialog(defaultHour, defaultMinute, title, message, which, listener);
	}

	@Override
	public void handleMainWSFlags(WebService ws, int which) {
		commonImpl.handleMainWSFlags(ws, which);
	}

	@Override
	public WebService getMainWebService() {
		return commonImpl.getMainWebService();
	}

	/**
	 * Called at the beginning of onCreate(), before the super call.
	 *
	 * @param savedInstanceState the activity instance state
	 */
	public void onInit(Bundle savedInstanceState) {

	}

	@Override
	public ArrayList<WebService> getWebServices() {
		return commonImpl.getWebServices();
	}

	public void popToLastBackStack(Runnable afterPop) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// At one fragment or fewer there is nothing to pop, so the activity finishes and
				// afterPop is not run.
				if (singleFragmentsStack.size() <= 1) {
					finish();
				} else {
					fragmentToSuppress = getCurrentDisplayedFragment();
					// The immediate pop is synchronous, so afterPop and the resync below already
					// see the popped state.
					getSupportFragmentManager().popBackStackImmediate();
					if (afterPop != null) {
						afterPop.run();
					}
					getCurrentDisplayedFragment();
				}
			}
		});
	}

	public void addEnterAnimation(EnterAnimationListener listener) {
		if (listener != null) {
			// Once the enter animation has completed, late listeners are called synchronously on
			// the caller's thread. Before that, they are queued and later called on the UI thread.
			if (enterAnimationComplete) {
				listener.onEnterAnimationComplete();
			} else {
				enterAnimationListeners.add(listener);
			}
		}
	}

	public interface EnterAnimationListener {
		void onEnterAnimationComplete();
	}

	/**
	 * Add a new Tab with the given title.
	 *
	 * @param tabName       Title of the tab
	 * @param fragmentClass Class of the fragment to use
	 * @param arguments     Arguments to put in the bundle, can be null
	 */
	public TabItem addTab(@NonNull String tabName, @NonNull Class<?> fragmentClass, @Nullable Bundle arguments) {
		// The pager is looked up and bound to the adapter only on the first addTab(). selectTab()
		// is a no-op until then.
		if (viewPager == null) {
			viewPager = (ViewPager) findViewById(getViewPagerId());
			viewPager.setAdapter(getTabsAdapter());
		}

		TabItem tabItem = new TabItem(tabName, fragmentClass.getName(), arguments);
		getTabsAdapter().addTab(tabItem);

		return tabItem;
	}

	/**
	 * Select the tab for the given index.
	 *
	 * @param index ID of the tab to select, starting at 0
	 */
	public void selectTab(int index) {
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		} else {
			Log.w("Trying to select tab at index " + index + " whereas viewpager is null ");
		}
	}

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, Bundle args, boolean addToBackStack) {
		return addOrReplaceSingleFragment(fragmentClass, args, addToBackStack, null);
	}

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, Bundle args, boolean addToBackStack, EIFragmentAnimator fragmentAnimator) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
		return (T) addOrReplaceSingleFragment(fragment, addToBackStack, fragmentAnimator);
	}

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, Bundle args, String tag, boolean addToBackStack) {
		return addOrReplaceSingleFragment(fragmentClass, args, tag, addToBackStack, null);
	}

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, Bundle args, String tag, boolean addToBackStack, EIFragmentAnimator fragmentAnimator) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
		return (T) addOrReplaceSingleFragment(fragment, tag, addToBackStack, fragmentAnimator);
	}

	public <T> T addOrReplaceSpecificFragment(Class<T> fragmentClass, boolean addToBackStack, int containerViewId) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
		return (T) addOrReplaceSpecificFragment(fragment, addToBackStack, null, containerViewId);
	}

	public <T> T addOrReplaceSpecificFragment(Class<T> fragmentClass, String tag, boolean addToBackStack, int containerViewId) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
		return (T) addOrReplaceSpecificFragment(fragment, tag, addToBackStack, null, containerViewId);
	}

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, boolean addToBackStack) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
		return (T) addOrReplaceSingleFragment(fragment, addToBackStack, null);
	}

	public <T> T addOrReplaceSingleFragment(Class<T> fragmentClass, String tag, boolean addToBackStack) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
		return (T) addOrReplaceSingleFragment(fragment, tag, addToBackStack, null);
	}

	public Fragment addOrReplaceSingleFragment(Fragment fragment, boolean addToBackStack) {
		return addOrReplaceSingleFragment(fragment, addToBackStack, null);
	}

	public Fragment addOrReplaceSingleFragment(Fragment fragment, boolean addToBackStack, EIFragmentAnimator fragmentAnimator) {
		try {
			getAddOrReplaceTransaction(fragment, addToBackStack, null, false, R.id.fragment_holder, fragmentAnimator).commit();
		} catch (Exception e) {
			Log.e(e);
			Log.e("Adding fragment with state loss");
			getAddOrReplaceTransaction(fragment, addToBackStack, null, false, R.id.fragment_holder, fragmentAnimator).commitAllowingStateLoss();
		}
		// Without a back stack entry, the replaced fragment cannot come back, so it leaves the
		// stack. Example: [A, B] replaced by C gives [A, C]; with the back stack it gives [A, B,
		// C].
		if (!addToBackStack && currentDisplayedFragment != null) {
			singleFragmentsStack.remove(currentDisplayedFragment);
		}
		currentDisplayedFragment = fragment;
		return fragment;
	}

	public Fragment addOrReplaceSingleFragment(Fragment fragment, String tag, boolean addToBackStack) {
		return addOrReplaceSingleFragment(fragment, tag, addToBackStack, null);
	}

	public Fragment addOrReplaceSingleFragment(Fragment fragment, String tag, boolean addToBackStack, EIFragmentAnimator fragmentAnimator) {
		try {
			getAddOrReplaceTransaction(fragment, addToBackStack, tag, false, R.id.fragment_holder, fragmentAnimator).commit();
		} catch (Exception e) {
			Log.e(e);
			Log.e("Adding fragment with state loss");
			getAddOrReplaceTransaction(fragment, addToBackStack, tag, false, R.id.fragment_holder, fragmentAnimator).commitAllowingStateLoss();
		}
		if (!addToBackStack && currentDisplayedFragment != null) {
			singleFragmentsStack.remove(currentDisplayedFragment);
		}
		currentDisplayedFragment = fragment;
		return fragment;
	}

	public Fragment addOrReplaceSingleFragmentAndIgnoreStack(Fragment fragment, int containerViewId) {
		return addOrReplaceSingleFragmentAndIgnoreStack(fragment, containerViewId, null);
	}

	/**
	 * Fragments placed this way are tracked in neither stack nor in currentDisplayedFragment. Back
	 * handling and popToLastBackStack() ignore them.
	 */
	public Fragment addOrReplaceSingleFragmentAndIgnoreStack(Fragment fragment, int containerViewId, EIFragmentAnimator fragmentAnimator) {
		try {
			getAddOrReplaceTransaction(fragment, false, null, true, containerViewId, fragmentAnimator).commit();
		} catch (Exception e) {
			Log.e(e);
			Log.e("Adding fragment with state loss");
			getAddOrReplaceTransaction(fragment, false, null, true, containerViewId, fragmentAnimator).commitAllowingStateLoss();
		}
		return fragment;
	}

	public <T> T addOrReplaceSingleFragmentAndIgnoreStack(Class<T> fragmentClass, Bundle args, int containerViewId) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName(), args);
		return (T) addOrReplaceSingleFragmentAndIgnoreStack(fragment, containerViewId);
	}

	public <T> T addOrReplaceSingleFragmentAndIgnoreStack(Class<T> fragmentClass, int containerViewId) {
		Fragment fragment = Fragment.instantiate(this, fragmentClass.getName());
		return (T) addOrReplaceSingleFragmentAndIgnoreStack(fragment, containerViewId);
	}

	public Fragment addOrReplaceSpecificFragment(Fragment fragment, boolean addToBackStack, int containerViewId) {
		return addOrReplaceSpecificFragment(fragment, addToBackStack, null, containerViewId);
	}

	public Fragment addOrReplaceSpecificFragment(Fragment fragment, boolean addToBackStack, EIFragmentAnimator fragmentAnimator, int containerViewId) {
		// The container's list is created before the transaction is built, because
		// getAddOrReplaceTransaction() appends to it.
		if (specificFragmentsStack.get(containerViewId) == null) {
			specificFragmentsStack.put(containerViewId, new ArrayList<Fragment>());
		}
		try {
			getAddOrReplaceTransaction(fragment, addToBackStack, null, false, containerViewId, fragmentAnimator).commit();
		} catch (Exception e) {
			Log.e(e);
			Log.e("Adding fragment with state loss");
			getAddOrReplaceTransaction(fragment, addToBackStack, null, false, containerViewId, fragmentAnimator).commitAllowingStateLoss();
		}
		// This is the same rule per container: the displayed fragment of containerViewId leaves
		// that container's list when no back stack entry is added.
		if (!addToBackStack && specificDisplayedFragment.get(containerViewId) != null) {
			specificFragmentsStack.get(containerViewId).remove(specificDisplayedFragment.get(containerViewId));
		}
		specificDisplayedFragment.put(containerViewId, fragment);
		return fragment;
	}

	public Fragment addOrReplaceSpecificFragment(Fragment fragment, String tag, boolean addToBackStack, int containerViewId) {
		return addOrReplaceSpecificFragment(fragment, tag, addToBackStack, null, containerViewId);
	}

	public Fragment addOrReplaceSpecificFragment(Fragment fragment, String tag, boolean addToBackStack, EIFragmentAnimator fragmentAnimator, int containerViewId) {
		if (specificFragmentsStack.get(containerViewId) == null) {
			specificFragmentsStack.put(containerViewId, new ArrayList<Fragment>());
		}
		try {
			getAddOrReplaceTransaction(fragment, addToBackStack, tag, false, containerViewId, fragmentAnimator).commit();
		} catch (Exception e) {
			Log.e(e);
			Log.e("Adding fragment with state loss");
			getAddOrReplaceTransaction(fragment, addToBackStack, tag, false, containerViewId, fragmentAnimator).commitAllowingStateLoss();
		}
		if (!addToBackStack && specificDisplayedFragment.get(containerViewId) != null) {
			specificFragmentsStack.get(containerViewId).remove(specificDisplayedFragment.get(containerViewId));
		}
		specificDisplayedFragment.put(containerViewId, fragment);
		return fragment;
	}

	public void cleanBackStack() {
		// The stack is cleared first, so the call below returns the tracked fragment as is,
		// without resyncing, and that fragment is removed. A null name with
		// POP_BACK_STACK_INCLUSIVE then pops every back stack entry.
		singleFragmentsStack.clear();
		removeFragment(getCurrentDisplayedFragment());
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

	}

	/**
	 * Holds the state of the pending permission request.
	 */
	public enum PermissionSingleton {
		/**
		 * This is one process-wide slot. A second actionCheckPermission() before the first result
		 * arrives overwrites requestCode, eventBus and neededPermissions.
		 */
		INSTANCE;
		public int requestCode;
		public EventBus eventBus;
		public ArrayList<EIPermission> neededPermissions;
	}

	/**
	 * Start activity with the Permission system activated. If none is needed then start the activity normally
	 *
	 * @param intent Intent to start after checking Permissions
	 */
	@Override
	public void startActivity(Intent intent, @Nullable Bundle options) {
		// Activity.startActivity(Intent) delegates to this overload. Every plain startActivity()
		// call made here, such as in disconnect(), onResume() and the home button, therefore goes
		// through the permission check.
		if (!plugPermissionSystem()) {
			super.startActivity(intent, options);
			return;
		}
		ArrayList<EIPermission> deniedPermissions = EIPermissionUtils.checkPermissionsFromIntent(this, intent);
		if (deniedPermissions != null && !deniedPermissions.isEmpty()) {
			// The extra is written into the caller's own intent object, which is then handed to
			// newPermissionIntent() instead of being started directly.
			intent.putExtra(HANDLE_RESUME_FROM_TRUSTED_ACTIVITY, true);
			// When permissions are missing, the pair built by the subclass is started in place of
			// the requested intent and options.
			Pair<Intent, Bundle> shouldStartPair = newPermissionIntent(this, intent, options, deniedPermissions);
			super.startActivity(shouldStartPair.first, shouldStartPair.second);
		} else {
			super.startActivity(intent, options);
		}
	}

	/**
	 * All registrations and result posts use this bus, so an override changes both sides together.
	 */
	public EventBus getPermissionEventBus() {
		return EventBus.getDefault();
	}

	/**
	 * Start the voice recognition activity.
	 *
	 * @param promptText Prompt a hint to the user
	 */
	public void startVoiceRecognitionActivity(String promptText) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promptText);
		startActivityForResult(intent, EI_VOICE_RECOGNITION);
	}

	/**
	 * Check/Re-Check a List of Permissions if necessary then Trigger a Grant if it's needed.
	 * <p>
	 * Process the result in {@link #onEventMainThread(EIPermissionResult)}
	 * </p>
	 *
	 * @param requestCode actual requestCode that will come back from {@link #onEventMainThread(EIPermissionResult)}.
	 * @param permissions ArrayList of Permission to be checked
	 */
	public void actionCheckPermission(int requestCode, @Nullable ArrayList<EIPermission> permissions) {
		actionCheckPermission(requestCode, permissions, (Bundle) null);
	}

	/**
	 * Check/Re-Check a List of Permissions if necessary then Trigger a Grant if it's needed.
	 * <p>
	 * Process the result in {@link #onEventMainThread(EIPermissionResult)}
	 * </p>
	 *
	 * @param requestCode    actual requestCode that will come back from {@link #onEventMainThread(EIPermissionResult)}.
	 * @param permissions    ArrayList of Permission to be checked
	 * @param startPlayerOrn Options used to start the permission activity, can be null
	 */
	public void actionCheckPermission(int requestCode, @Nullable ArrayList<EIPermission> permissions, @Nullable Bundle startPlayerOrn) {
		EventBus defaultEventBus = getPermissionEventBus();
		Log.i("register: " + getClass().getSimpleName() + " to PermissionBus");
		defaultEventBus.register(this);
		// The flag makes onPause() and onResume() unregister and re-register this activity while
		// the request is pending. onEventMainThread() resets it.
		this.shouldRegisterToDefaultEventBus = true;
		actionCheckPermission(requestCode, permissions, startPlayerOrn, defaultEventBus);
	}

	/**
	 * Same as {@link #actionCheckPermission(int, ArrayList, Bundle, EIFragment)} without options.
	 */
	public void actionCheckPermission(int requestCode, @Nullable ArrayList<EIPermission> permissions, @NonNull EIFragment fragment) {
		actionCheckPermission(requestCode, permissions, null, fragment);
	}

	/**
	 * Check the permissions, the result being delivered to the given fragment.
	 */
	public void actionCheckPermission(int requestCode, @Nullable ArrayList<EIPermission> permissions, @Nullable Bundle startPlayerOrn, @NonNull EIFragment fragment) {
		// The fragment, not the activity, is registered here as the result subscriber. The
		// activity still sets the re-registration flag.
		EventBus defaultEventBus = getPermissionEventBus();
		Log.i("register: " + fragment.getClass().getSimpleName() + " to PermissionBus");
		defaultEventBus.register(fragment);
		this.shouldRegisterToDefaultEventBus = true;
		actionCheckPermission(requestCode, permissions, startPlayerOrn, defaultEventBus);
	}

	public void actionCheckPermission(int requestCode, @Nullable ArrayList<EIPermission> permissions, @NonNull EventBus evtBus) {
		actionCheckPermission(requestCode, permissions, null, evtBus);
	}


	public abstract Intent newPermissionIntent(@NonNull Context context, @NonNull ArrayList<EIPermission> permissions);

	public abstract Pair<Intent, Bundle> newPermissionIntent(@NonNull Context context, @NonNull Intent intent, @Nullable Bundle options, @NonNull ArrayList<EIPermission> permissions);


	public static ArrayList<EIPermission> getPermissions() {
		return null;
	}

	@MainThread
	public void onPermissionSuccess(int requestCode) {
	}

	@MainThread
	public void onPermissionPartialSuccess(int requestCode, ArrayList<EIPermission> deniedPermissions) {
	}

	@MainThread
	public void onPermissionFailed(int requestCode, ArrayList<EIPermission> deniedPermissions) {
	}

	@MainThread
	public void onPermissionCanceled(int requestCode, ArrayList<EIPermission> deniedPermissions) {
	}

	/**
	 * Tells if the permissions needed by an intent are checked before {@link #startActivity(Intent, Bundle)}
	 * starts it.
	 *
	 * @return Return True if Permission is plugged to Lifecycle false otherwise. defaultValue is true
	 */
	public boolean plugPermissionSystem() {
		return true;
	}

	public boolean reverseSharedElementTransitionOnBackPressed() {
		return false;
	}

	/**
	 * Define if the application should install google services or not.
	 *
	 * @return true if you want your application to ask for missing google play services
	 */
	public boolean shouldCheckMobileServices() {
		return DeviceCapacities.shouldCheckMobileServices();
	}

	public void actionCheckPermission(final int requestCode, @Nullable final ArrayList<EIPermission> permissions, @Nullable Bundle startPlayerOrn, @NonNull EventBus evtBus) {
		// Init PermissionSingleton Instance its fields for next setup
		final PermissionSingleton instance = PermissionSingleton.INSTANCE;
		instance.requestCode = requestCode;
		instance.eventBus = evtBus;
		// The first check decides whether the permission screen is needed at all. When it finds
		// nothing, a second check with false collects only what decides between full and partial
		// success.
		instance.neededPermissions = EIPermissionUtils.checkPermissions(this, permissions);
		if (instance.neededPermissions == null || instance.neededPermissions.isEmpty()) {
			instance.neededPermissions = EIPermissionUtils.checkPermissions(this, permissions, false); // optional permissions
			EIPermissionResult result;
			if (instance.neededPermissions == null || instance.neededPermissions.isEmpty()) {
				// No permission is missing, so success is posted at once with a null denial list
				// and no activity is started. Handlers must accept null for deniedPermissions.
				result = new EIPermissionResult(requestCode, 0, null);
				evtBus.postSticky(result);
			} else {
				result = new EIPermissionResult(requestCode, 1, instance.neededPermissions);
				evtBus.postSticky(result);
			}
			// On the immediate path the singleton is cleared right away. On the other path it
			// stays filled until onPermissionsRequestResult() consumes it.
			cleanPermissionSingletonInstance();
		} else {
			Intent intent = newPermissionIntent(this, instance.neededPermissions);
			// The permission screen is marked with this extra, and its result comes back to
			// onActivityResult() under EI_PERMISSIONS_REQUEST.
			intent.putExtra(HANDLE_RESUME_FROM_TRUSTED_ACTIVITY, true);
			ActivityCompat.startActivityForResult(this, intent, EI_PERMISSIONS_REQUEST, startPlayerOrn);
		}
	}

}
