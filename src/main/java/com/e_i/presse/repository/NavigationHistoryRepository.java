/*
 * Holds navigation history and its settings on top of two preference storages. Settings are loaded
 * once and kept in memory, and a write updates memory and storage together. The content history
 * itself is always read and written through its storage, with no in-memory copy.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.history.ContentHistory;
import com.e_i.presse.businessmodel.editorial.history.HistorySettings;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.storage.preferences.NavigationHistorySettingsStorage;
import com.e_i.presse.storage.preferences.NavigationHistoryStorage;

import java.util.List;

public class NavigationHistoryRepository extends RepositoryBase {

    private final NavigationHistoryStorage historyStorage;
    private final NavigationHistorySettingsStorage historySettingsStorage;
    private HistorySettings historySettings;

    public NavigationHistoryRepository(AppExecutors appExecutors, NavigationHistorySettingsStorage historySettingsStorage, NavigationHistoryStorage historyStorage) {

        super(appExecutors);
        this.historySettingsStorage = historySettingsStorage;
        this.historyStorage = historyStorage;
    }

    /**
     * Lazy load: the first call reads storage and later calls return the cached object; if storage
     * yields null, each call reads storage again.
     */
    public HistorySettings getHistorySettings() {

        if(this.historySettings == null)
        {
            this.historySettings = this.historySettingsStorage.loadFromStorageSynchronized();
        }

        return this.historySettings;
    }

    public void setHistorySettings(HistorySettings historySettings) {

        // Updates the cache before saving, so getHistorySettings returns the new value without
        // reloading.
        this.historySettings = historySettings;
        this.historySettingsStorage.saveToStorage(historySettings);
    }

    public LiveData<List<ContentHistory>> getContentHistory() {
        return this.historyStorage.loadFromStorage();
    }

    /**
     * Clearing is done by saving null to the history storage.
     */
    public void resetContentHistory() {
        this.setContentHistory(null);
    }

    public void setContentHistory(List<ContentHistory> contentHistory) {
        this.historyStorage.saveToStorage(contentHistory);
    }
}
