// Stand-in for Didomi's io.didomi.sdk.Didomi, the consent management SDK (not served here).
package io.didomi.sdk;

import android.app.Application;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.UserStatus;

/**
 * The consent SDK. The stand-in is ready as soon as it is initialized, shows no notice or
 * preferences screen of its own, and keeps the user status the app sets (in memory). The
 * purposes and vendors it knows are the ones the app has named (in setUserStatus or getVendor):
 * it has no remote vendor list.
 */
public class Didomi {

    private static final String TAG = "Didomi";

    private static Didomi instance;

    private boolean ready;
    private DidomiInitializeParameters parameters;
    private final List<DidomiCallable> readyCallbacks = new ArrayList<>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<>();

    // The user status: consent and legitimate interest, for purposes and vendors
    private Set<String> enabledPurposeIds = new LinkedHashSet<>();
    private Set<String> disabledPurposeIds = new LinkedHashSet<>();
    private Set<String> enabledLegIntPurposeIds = new LinkedHashSet<>();
    private Set<String> disabledLegIntPurposeIds = new LinkedHashSet<>();
    private Set<String> enabledVendorIds = new LinkedHashSet<>();
    private Set<String> disabledVendorIds = new LinkedHashSet<>();
    private Set<String> enabledLegIntVendorIds = new LinkedHashSet<>();
    private Set<String> disabledLegIntVendorIds = new LinkedHashSet<>();

    // The purposes and vendors named so far
    private final Set<String> knownPurposeIds = new LinkedHashSet<>();
    private final Set<String> knownVendorIds = new LinkedHashSet<>();

    public static synchronized Didomi getInstance() {
        if (instance == null) {
            instance = new Didomi();
        }
        return instance;
    }

    /** Initializes the SDK, which makes it ready, and runs the onReady callbacks waiting for it. */
    public void initialize(Application application, DidomiInitializeParameters parameters) {
        List<DidomiCallable> callbacks;
        synchronized (this) {
            this.parameters = parameters;
            ready = true;
            callbacks = new ArrayList<>(readyCallbacks);
            readyCallbacks.clear();
        }
        for (DidomiCallable callback : callbacks) {
            try {
                callback.call();
            } catch (Exception exception) {
                Log.e(TAG, "onReady callback failed", exception);
            }
        }
    }

    public void addEventListener(EventListener listener) {
        if (listener != null) {
            eventListeners.add(listener);
        }
    }

    /** Runs the callback once the SDK is ready: now if it already is. */
    public void onReady(DidomiCallable callable) throws Exception {
        synchronized (this) {
            if (!ready) {
                readyCallbacks.add(callable);
                return;
            }
        }
        callable.call();
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!ready) {
            throw new DidomiNotReadyException();
        }
    }

    public synchronized UserStatus getUserStatus() throws DidomiNotReadyException {
        checkReady();
        Set<String> globalEnabled = new LinkedHashSet<>(enabledVendorIds);
        globalEnabled.removeAll(disabledLegIntVendorIds);
        Set<String> globalDisabled = new LinkedHashSet<>(disabledVendorIds);
        globalDisabled.addAll(disabledLegIntVendorIds);
        return new UserStatus(
                new UserStatus.Purposes(new UserStatus.Ids(enabledPurposeIds, disabledPurposeIds)),
                new UserStatus.Vendors(new UserStatus.Ids(enabledVendorIds, disabledVendorIds),
                        new UserStatus.Ids(globalEnabled, globalDisabled)));
    }

    /**
     * Replaces the user status with the given choices; fires consentChanged if it changed.
     *
     * @return whether the status changed
     */
    public boolean setUserStatus(Set<String> enabledConsentPurposeIds, Set<String> disabledConsentPurposeIds,
                                 Set<String> enabledLIPurposeIds, Set<String> disabledLIPurposeIds,
                                 Set<String> enabledConsentVendorIds, Set<String> disabledConsentVendorIds,
                                 Set<String> enabledLIVendorIds, Set<String> disabledLIVendorIds) throws DidomiNotReadyException {
        boolean changed;
        synchronized (this) {
            checkReady();
            changed = replaceStatus(copy(enabledConsentPurposeIds), copy(disabledConsentPurposeIds),
                    copy(enabledLIPurposeIds), copy(disabledLIPurposeIds),
                    copy(enabledConsentVendorIds), copy(disabledConsentVendorIds),
                    copy(enabledLIVendorIds), copy(disabledLIVendorIds));
        }
        if (changed) {
            fireConsentChanged();
        }
        return changed;
    }

    /**
     * Enables or disables, at once, every known purpose and vendor, for consent and legitimate interest;
     * fires consentChanged if the status changed.
     *
     * @return whether the status changed
     */
    public boolean setUserStatus(boolean purposesConsentStatus, boolean purposesLIStatus,
                                 boolean vendorsConsentStatus, boolean vendorsLIStatus) throws DidomiNotReadyException {
        boolean changed;
        synchronized (this) {
            checkReady();
            changed = replaceStatus(
                    purposesConsentStatus ? copy(knownPurposeIds) : copy(null), purposesConsentStatus ? copy(null) : copy(knownPurposeIds),
                    purposesLIStatus ? copy(knownPurposeIds) : copy(null), purposesLIStatus ? copy(null) : copy(knownPurposeIds),
                    vendorsConsentStatus ? copy(knownVendorIds) : copy(null), vendorsConsentStatus ? copy(null) : copy(knownVendorIds),
                    vendorsLIStatus ? copy(knownVendorIds) : copy(null), vendorsLIStatus ? copy(null) : copy(knownVendorIds));
        }
        if (changed) {
            fireConsentChanged();
        }
        return changed;
    }

    private boolean replaceStatus(Set<String> enabledPurposes, Set<String> disabledPurposes,
                                  Set<String> enabledLIPurposes, Set<String> disabledLIPurposes,
                                  Set<String> enabledVendors, Set<String> disabledVendors,
                                  Set<String> enabledLIVendors, Set<String> disabledLIVendors) {
        boolean changed = !enabledPurposes.equals(enabledPurposeIds) || !disabledPurposes.equals(disabledPurposeIds)
                || !enabledLIPurposes.equals(enabledLegIntPurposeIds) || !disabledLIPurposes.equals(disabledLegIntPurposeIds)
                || !enabledVendors.equals(enabledVendorIds) || !disabledVendors.equals(disabledVendorIds)
                || !enabledLIVendors.equals(enabledLegIntVendorIds) || !disabledLIVendors.equals(disabledLegIntVendorIds);
        enabledPurposeIds = enabledPurposes;
        disabledPurposeIds = disabledPurposes;
        enabledLegIntPurposeIds = enabledLIPurposes;
        disabledLegIntPurposeIds = disabledLIPurposes;
        enabledVendorIds = enabledVendors;
        disabledVendorIds = disabledVendors;
        enabledLegIntVendorIds = enabledLIVendors;
        disabledLegIntVendorIds = disabledLIVendors;
        knownPurposeIds.addAll(enabledPurposes);
        knownPurposeIds.addAll(disabledPurposes);
        knownPurposeIds.addAll(enabledLIPurposes);
        knownPurposeIds.addAll(disabledLIPurposes);
        knownVendorIds.addAll(enabledVendors);
        knownVendorIds.addAll(disabledVendors);
        knownVendorIds.addAll(enabledLIVendors);
        knownVendorIds.addAll(disabledLIVendors);
        return changed;
    }

    private static Set<String> copy(Collection<String> ids) {
        return ids != null ? new LinkedHashSet<>(ids) : new LinkedHashSet<String>();
    }

    private void fireConsentChanged() {
        ConsentChangedEvent event = new ConsentChangedEvent();
        for (EventListener listener : eventListeners) {
            listener.consentChanged(event);
        }
    }

    /** The vendor of that id; with no remote vendor list, the stand-in knows none of its purposes. */
    public synchronized Vendor getVendor(String vendorId) throws DidomiNotReadyException {
        checkReady();
        knownVendorIds.add(vendorId);
        return new Vendor(vendorId, new LinkedHashSet<String>());
    }

    /** Shows the consent notice; the stand-in has none of its own to show. */
    public void forceShowNotice(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
    }

    /** Shows the preferences screen; the stand-in has none of its own to show. */
    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
    }

    public boolean isPreferencesVisible() throws DidomiNotReadyException {
        checkReady();
        return false;
    }

    /** Sets up the notice for the activity; the stand-in shows no notice of its own. */
    public void setupUI(FragmentActivity activity) {
    }

    /** JavaScript that hands the user status to the Didomi web SDK of a page loaded in a web view. */
    public synchronized String getJavaScriptForWebView() throws DidomiNotReadyException {
        checkReady();
        String status;
        try {
            status = new JSONObject()
                    .put("purposes", new JSONObject()
                            .put("consent", ids(enabledPurposeIds, disabledPurposeIds))
                            .put("legitimate_interest", ids(enabledLegIntPurposeIds, disabledLegIntPurposeIds)))
                    .put("vendors", new JSONObject()
                            .put("consent", ids(enabledVendorIds, disabledVendorIds))
                            .put("legitimate_interest", ids(enabledLegIntVendorIds, disabledLegIntVendorIds)))
                    .toString();
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
        return "window.didomiOnReady = window.didomiOnReady || [];"
                + "window.didomiOnReady.push(function (Didomi) { Didomi.setUserStatus(" + status + "); });";
    }

    private static JSONObject ids(Set<String> enabled, Set<String> disabled) throws JSONException {
        return new JSONObject().put("enabled", new JSONArray(enabled)).put("disabled", new JSONArray(disabled));
    }
}
