package com.e_i.presse.helpers.contenthistory;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.history.ContentHistory;
import com.e_i.presse.businessmodel.editorial.history.HistorySettings;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.repository.NavigationHistoryRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps read dates by content key in memory and writes the whole map to the repository after each
 * change. While history is activated, entries added before the first load are queued and merged
 * after it.
 */
public class NavigationHistoryHelper {
    /**
     * Day offsets for _addDays, hence negative. The limit is 1 or 7 days before now, so with LONG
     * an entry read 8 days ago is not loaded.
     */
    private static final int SHORT_DURATION = -1;
    private static final int LONG_DURATION = -7;

    private final NavigationHistoryRepository repository;
    private boolean wasInitialized = false;
    private final Map<String, ContentHistory> data;
    private final List<ContentHistory> temporaryStorage;

    public NavigationHistoryHelper(NavigationHistoryRepository repository) {
        this.repository = repository;
        data = new HashMap<>();
        temporaryStorage = new ArrayList<>();

        if (repository.getHistorySettings().isActivated()) {
            final LiveData<List<ContentHistory>> listLiveData = repository.getContentHistory();

            // Populate the map on creation so the following additions can be made instantly
            listLiveData.observeForever(new Observer<List<ContentHistory>>() {
                @Override
                public void onChanged(@Nullable List<ContentHistory> contentHistories) {
                    if (contentHistories != null) {
                        // Removed on the first non-null value, so the map is loaded only once and
                        // later emissions never overwrite entries added since.
                        listLiveData.removeObserver(this);
                        if (!contentHistories.isEmpty()) {
                            //Only keep entries more recent than 1 or 7 days ago
                            Date limitDate = DateExtensionKt._addDays(new Date(), getHistorySettingsDuration(repository.getHistorySettings()));
                            for (ContentHistory history : contentHistories) {
                                if (history.getDate().after(limitDate)) {
                                    data.put(history.getId(), history);
                                }
                            }
                        }
                        wasInitialized = true;

                        // Queued visits go in after the loaded entries, so for a shared key the
                        // queued date wins.
                        if (!temporaryStorage.isEmpty()) {
                            // Some content where visited before we could properly initialize, copy the temporary storage data
                            for (ContentHistory history : temporaryStorage) {
                                data.put(history.getId(), history);
                            }
                        }
                        // Stored even if nothing was queued, so entries dropped by the date limit
                        // are removed from the repository as well.
                        storeData();
                    }
                }
            });
        } else {
            // Nothing to load when deactivated, and the stored history is wiped.
            wasInitialized = true;
            clearStorage();
        }
    }

    private void clearStorage() {
        data.clear();
        repository.resetContentHistory();
    }

    /**
     * Adds data to the history for a given content. <br>
     * Entries added before the helper is initialized are kept aside until initialization.
     *
     * @param content the visited content.
     * @param date    the date at which the content has been read. If null, the current date/time will be used.
     */
    public void addContentHistory(ContentBase content, Date date) {
        // Null content, deactivated history or an empty key leave the history unchanged.
        if (content != null && repository.getHistorySettings().isActivated()) {
            if (date == null) {
                date = new Date();
            }
            final String key = content.getKey();
            if (!StringUtils.isEmpty(key)) {
                final ContentHistory history = new ContentHistory(key, date);
                if (wasInitialized) {
                    data.put(key, history);
                    storeData();
                } else {
                    // Can't process now, we will have to do it later
                    temporaryStorage.add(history);
                }
            }
        }
    }

    /**
     * Adds the settings for the history data. <br>
     * Call this method each time the settings are changed, so it can be taken into account the next time new data is added.
     *
     * @param isActivated indicates if the history should be activated.
     * @param duration    the number of days for which items are kept in history. Old items are cleaned as soon as this helper is initialized with new settings.
     */
    public void addSettings(boolean isActivated, HistorySettings.Duration duration) {
        // Deactivating wipes both the map and the stored history. The settings are saved in both
        // cases.
        if (!isActivated) {
            clearStorage();
        }
        repository.setHistorySettings(new HistorySettings(isActivated, duration));
    }

    public HistoryState getContentHistoryState(ContentLight content) {
        if (content != null) {
            return getContentHistoryState(content.getKey(), content.getDate());
        } else {
            return HistoryState.NEW;
        }
    }

    public HistoryState getContentHistoryState(ContentBase content) {
        if (content != null) {
            return getContentHistoryState(content.getKey(), content.getLastDate());
        } else {
            return HistoryState.NEW;
        }
    }

    /**
     * A read date strictly before the content date gives UPDATED, and an equal or later one gives
     * READ. An empty key, no entry or a null date gives NEW. Example: read at 10:00, content dated
     * 10:05 gives UPDATED.
     */
    private HistoryState getContentHistoryState(String key, Date date) {
        if (repository.getHistorySettings().isActivated()) {
            ContentHistory history = StringUtils.isEmpty(key) ? null : data.get(key);
            if (history != null && date != null) {
                if (history.getDate().before(date)) {
                    return HistoryState.UPDATED;
                } else {
                    return HistoryState.READ;
                }
            } else {
                return HistoryState.NEW;
            }
        } else {
            return HistoryState.NEW;
        }
    }

    /**
     * Any duration other than SHORT maps to 7 days.
     */
    private int getHistorySettingsDuration(HistorySettings settings) {
        switch (settings.getDuration()) {
            case SHORT:
                return SHORT_DURATION;
            default:
                return LONG_DURATION;
        }
    }

    private void storeData() {
        repository.setContentHistory(new ArrayList<>(data.values()));
    }

    public boolean getHistoryActivation() {
        return repository.getHistorySettings().isActivated();
    }

    public HistorySettings.Duration getHistoryDuration() {
        return repository.getHistorySettings().getDuration();
    }
}
