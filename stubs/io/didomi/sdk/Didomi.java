// Stand-in for Didomi's io.didomi.sdk.Didomi, the consent management SDK (not served here).
package io.didomi.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;
import io.didomi.sdk.models.UserStatus;

/**
 * The consent SDK. The stand-in is ready as soon as it is initialized and keeps the user status
 * (in memory). Its notice and its preferences are one plain dialog with two choices, agree to all
 * or refuse all; the notice shows when no such answer is stored yet. The purposes and vendors it
 * knows are the ones the app has named (in setUserStatus or getVendor) or looked up in the user
 * status: it has no remote vendor list, and one first looked up after an answer to all takes it.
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

    // The purposes and vendors named or looked up so far
    private final Set<String> knownPurposeIds = new LinkedHashSet<>();
    private final Set<String> knownVendorIds = new LinkedHashSet<>();
    // The last status given to every purpose and vendor at once (purposes consent and legitimate interest,
    // vendors consent and legitimate interest), or null if none was given yet
    private boolean[] statusForAll;

    // The notice or preferences dialog on screen, if any
    private AlertDialog dialog;
    private boolean dialogIsPreferences;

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
                new UserStatus.Purposes(new UserStatus.Ids(
                        lookedUp(true, enabledPurposeIds, id -> enabledPurposeIds.contains(id)),
                        lookedUp(true, disabledPurposeIds, id -> disabledPurposeIds.contains(id)))),
                new UserStatus.Vendors(new UserStatus.Ids(
                        lookedUp(false, enabledVendorIds, id -> enabledVendorIds.contains(id)),
                        lookedUp(false, disabledVendorIds, id -> disabledVendorIds.contains(id))),
                        new UserStatus.Ids(
                                lookedUp(false, globalEnabled, id -> enabledVendorIds.contains(id) && !disabledLegIntVendorIds.contains(id)),
                                lookedUp(false, globalDisabled, id -> disabledVendorIds.contains(id) || disabledLegIntVendorIds.contains(id)))));
    }

    /**
     * Ids of the user status as it is now; an id the app looks up in them becomes known, and takes the status
     * last given to all if it is first looked up after that.
     */
    private Set<String> lookedUp(boolean purpose, Set<String> ids, Predicate<String> holds) {
        Set<String> snapshot = new LinkedHashSet<>(ids);
        return new AbstractSet<String>() {
            @Override
            public boolean contains(Object id) {
                if (!(id instanceof String)) {
                    return false;
                }
                synchronized (Didomi.this) {
                    know(purpose, (String) id);
                    return holds.test((String) id);
                }
            }

            @Override
            public Iterator<String> iterator() {
                return snapshot.iterator();
            }

            @Override
            public int size() {
                return snapshot.size();
            }
        };
    }

    private void know(boolean purpose, String id) {
        if ((purpose ? knownPurposeIds : knownVendorIds).add(id) && statusForAll != null) {
            if (purpose) {
                (statusForAll[0] ? enabledPurposeIds : disabledPurposeIds).add(id);
                (statusForAll[1] ? enabledLegIntPurposeIds : disabledLegIntPurposeIds).add(id);
            } else {
                (statusForAll[2] ? enabledVendorIds : disabledVendorIds).add(id);
                (statusForAll[3] ? enabledLegIntVendorIds : disabledLegIntVendorIds).add(id);
            }
        }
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
            statusForAll = new boolean[] {purposesConsentStatus, purposesLIStatus, vendorsConsentStatus, vendorsLIStatus};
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
        know(false, vendorId);
        return new Vendor(vendorId, new LinkedHashSet<String>());
    }

    /** Shows the consent notice, whether or not an answer is stored. */
    public void forceShowNotice(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
        showDialog(activity, false);
    }

    /** Shows the preferences: the same dialog as the notice. */
    public void showPreferences(FragmentActivity activity) throws DidomiNotReadyException {
        checkReady();
        showDialog(activity, true);
    }

    public boolean isPreferencesVisible() throws DidomiNotReadyException {
        checkReady();
        return dialog != null && dialog.isShowing() && dialogIsPreferences;
    }

    /** Sets up the notice for the activity: once the SDK is ready, shows it there if no answer is stored yet. */
    public void setupUI(FragmentActivity activity) {
        try {
            onReady(() -> {
                if (statusForAll == null) {
                    showDialog(activity, false);
                }
            });
        } catch (Exception exception) {
            Log.e(TAG, "the notice could not be shown", exception);
        }
    }

    /** The notice or the preferences on the activity: one dialog whose two choices agree to all or refuse all. */
    private void showDialog(FragmentActivity activity, boolean preferences) {
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity)) {
            return;
        }
        dialogIsPreferences = preferences;
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Vos choix de confidentialité")
                .setMessage("Nos partenaires et nous utilisons des traceurs pour mesurer l'audience et personnaliser les contenus et la publicité.")
                .setPositiveButton("Tout accepter", (shown, which) -> answer(preferences, true))
                .setNegativeButton("Tout refuser", (shown, which) -> answer(preferences, false))
                .setCancelable(false)
                .create();
        dialog.setOnDismissListener(shown -> {
            if (dialog == shown) {
                dialog = null;
            }
        });
        dialog.show();
    }

    /** The user's answer: the click's event, then every purpose and vendor enabled or disabled. */
    private void answer(boolean preferences, boolean agree) {
        for (EventListener listener : eventListeners) {
            if (agree && preferences) {
                listener.preferencesClickAgreeToAll(new PreferencesClickAgreeToAllEvent());
            } else if (agree) {
                listener.noticeClickAgree(new NoticeClickAgreeEvent());
            }
        }
        try {
            setUserStatus(agree, agree, agree, agree);
        } catch (DidomiNotReadyException exception) {
            Log.e(TAG, "the answer could not be stored", exception);
        }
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
