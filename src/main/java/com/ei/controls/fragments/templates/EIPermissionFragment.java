package com.ei.controls.fragments.templates;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ei.controls.fragments.EIFragment;
import com.ei.controls.permissions.EIPermission;
import com.ei.controls.permissions.EIPermissionUtils;
import com.ei.preferences.NullPreferencesException;
import com.ei.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * <p/>
 * Skeleton of a permission fragment. Manage the permissions. Save the 'original'
 * intent to launch it after permissions are checked; if a failure occurs the
 * activity is finished.
 */
public abstract class EIPermissionFragment extends EIFragment {

    /**
     * The request code used when asking the permissions.
     */
    private final static int EI_PERMISSIONS_REQUEST = 10;

    protected ArrayList<EIPermission> neededPermissionList;
    protected Intent                  originalIntent;
    private Bundle                    originalOptions;

    /**
     * Create a new bundle with the original intent and the needed permissions.
     * This should be the factory method in all subclasses.
     * 
     * @param originalIntent
     * @param bundleAnimation
     * @param permissions
     * @return
     */

    public static Bundle newBundle(@Nullable Intent originalIntent, @Nullable Bundle bundleAnimation,
                                   @NonNull ArrayList<EIPermission> permissions) {
        // The keys written here must match the ones read back in onCreate and
        // launchedFromActivity. A null intent or null options is stored as null.
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.ei.controls.permissions.EIPermission.ORIGINAL_INTENT", originalIntent);
        bundle.putBundle("com.ei.controls.permissions.EIPermission.ORIGINAL_OPTIONS", bundleAnimation);
        bundle.putSerializable("com.ei.controls.permissions.EIPermission.NEEDED_PERMISSION", permissions);
        return bundle;
    }

    /**
     * Get if the fragment was launch from an activity by checking if the
     * original intent was send at creation.
     * 
     * @return
     */

    public boolean launchedFromActivity() {
        // This is true only when arguments exist and hold a non-null original intent. A fragment
        // built with newBundle(null, ...) counts as not launched from an activity.
        return (getArguments() != null)
                && (getArguments().getParcelable("com.ei.controls.permissions.EIPermission.ORIGINAL_INTENT") != null);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle bundle = getArguments();

        // Arguments are mandatory. Without the bundle from newBundle there is no permission list
        // to work with.
        if (bundle == null) {
            throw new IllegalArgumentException(
                    "Don't forget to pass the Bundle created with the method 'newBundle' to this fragment.");
        }

        // Unchecked raw cast. The stored value must be the ArrayList of EIPermission put by
        // newBundle.
        neededPermissionList = (ArrayList) bundle.getSerializable("com.ei.controls.permissions.EIPermission.NEEDED_PERMISSION");
        originalIntent = bundle.getParcelable("com.ei.controls.permissions.EIPermission.ORIGINAL_INTENT");
        originalOptions = bundle.getBundle("com.ei.controls.permissions.EIPermission.ORIGINAL_OPTIONS");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {

        // Only the request code used by permissionsValidated is handled. Results for other codes
        // are ignored.
        if (requestCode == EI_PERMISSIONS_REQUEST) {

            // This re-checks every needed permission against the current state instead of reading
            // grantResults. Permissions granted earlier therefore count too.
            ArrayList<EIPermission> failToDo = EIPermissionUtils.checkPermissions(getEIActivity(),
                    neededPermissionList);

            if ((failToDo == null) || failToDo.isEmpty()) {
                returnSuccess();
            }
            else {

                // A single remaining permission of required type 1 turns the result into a full
                // failure. Any other leftovers give a partial success.
                for (EIPermission permission : failToDo) {

                    if (permission.getPermissionRequiredType() == 1) {
                        returnFailure(failToDo);

                        return;
                    }

                }

                returnPartialSuccess(failToDo);

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no explicit permission to explain, the permissions are requested at once. This
        // happens only on first creation, so a recreated fragment does not ask again.
        if (!EIPermissionUtils.hasExplicitPermission(neededPermissionList)) {

            if (savedInstanceState == null) {
                permissionsValidated();
            }
        }
        else {
            fillView(view, neededPermissionList);
        }

    }

    /**
     * Fill the main view with the permissions to explain to the user.
     */

    public abstract void fillView(View mainView, Collection<EIPermission> permissionsMissing);

    public void permissionsCanceled() {
        Log.d("returnFailure");
        Activity activity = getEIActivity();

        if (activity != null) {

            // If a mandatory permission was refused, the activity is cancelled. Otherwise only the
            // type 1 permissions are requested, because remaining is null.
            if (EIPermissionUtils.hasMandatoryPermission(neededPermissionList)) {
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
            }
            else {
                permissionsValidated(null);
            }
        }
    }

    /**
     * Function to call when the user want to validate permissions.
     */

    public void permissionsValidated() {
        permissionsValidated(neededPermissionList);
    }

    /**
     * Return a failure.
     */

    public void returnFailure(ArrayList<EIPermission> failToDo) {
        Log.d("returnFailure");

        Activity activity = getEIActivity();

        if (activity != null) {
            // The activity finishes without launching the original intent.
            activity.setResult(Activity.RESULT_OK, new Intent());
            activity.finish();
        }
    }

    /**
     * Return a partial success, the problem was only explicit permission, we
     * can allow the user to continue.
     */

    public void returnPartialSuccess(ArrayList<EIPermission> failToDo) {
        Log.d("returnPartialSuccess");

        Activity activity = getEIActivity();

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());

            if (originalIntent != null) {
                // The original intent is started before finish() so the next screen opens with the
                // stored options.
                ContextCompat.startActivity(activity, originalIntent, originalOptions);
            }

            activity.finish();
        }
        else {

            // With no activity, this falls back on the fragment's own startActivity, which does
            // not pass the options.
            if (originalIntent != null) {
                Log.i("activity not available, try to use the fragment startActivity method");
                startActivity(originalIntent);
            }
        }

    }

    /**
     * Return a success and get back to the original intent.
     */

    public void returnSuccess() {
        Log.d("returnSuccess");

        Activity activity = getEIActivity();

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK, new Intent());

            if (originalIntent != null) {
                ContextCompat.startActivity(activity, originalIntent, originalOptions);

            }

            activity.finish();
        }
        else {
            // Without an activity, this uses the fragment's startActivity, without the stored
            // options.
            startActivity(originalIntent);
        }
    }

    /**
     * Contains the permissions accepted / refused. Requests the remaining
     * permissions, or returns a partial success if none remain.
     *
     */

    public void permissionsValidated(@Nullable Collection<EIPermission> remaining) {

        try {
            // All needed permissions are marked as viewed before the request. If preferences are
            // missing the user is disconnected, but the method still goes on.
            EIPermissionUtils.setPermissionViewed(getPreferences(), neededPermissionList);
        }
        catch (NullPreferencesException e) {
            Log.w("unable to fetch preferences, will disconnect user.");

            getEIActivity().disconnect();
        }

        // A set, so a permission that comes both from remaining and from the type 1 loop is
        // requested once.
        HashSet<EIPermission> realRemaining = new HashSet<>();

        if (remaining != null) {
            realRemaining.addAll(remaining);
        }

        // Type 1 permissions are always added, whatever the caller passed as remaining.
        for (EIPermission permission : neededPermissionList) {

            if (permission.getPermissionRequiredType() == 1) {
                realRemaining.add(permission);
            }

        }

        // With nothing left to request, this reports a partial success for the whole list.
        if (realRemaining.isEmpty()) {
            returnPartialSuccess(neededPermissionList);

        }
        else {
            Log.d("requestPermissions: " + realRemaining.toString());

            // One EIPermission can carry several platform permission strings. They are flattened
            // into one request.
            LinkedList<String> remainingPermissions = new LinkedList<>();

            for (EIPermission permission : realRemaining) {
                remainingPermissions.addAll(permission.getPermissions());
            }

            requestPermissions(remainingPermissions.toArray(new String[remainingPermissions.size()]),
                    EI_PERMISSIONS_REQUEST);
        }
    }

    @LayoutRes
    public abstract int getLayoutId();

    @Override
    public View onCreateMainView(LayoutInflater inflater, ViewGroup container) {
        // Inflate the layout for this fragment
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public int getErrorReloadLayoutId() {
        return 0;
    }
}
