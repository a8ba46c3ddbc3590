/*
 * Reads and writes the stored zoom factor, as LiveData or as a blocking Float read, all through
 * ZoomStorage.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.storage.preferences.ZoomStorage;

public class ZoomRepository extends RepositoryBase {

    private final AppExecutors appExecutors;


    private final ZoomStorage zoomStorage;

    public ZoomRepository(AppExecutors appExecutors, ZoomStorage zoomStorage) {
        super(appExecutors);

        this.appExecutors = appExecutors;
        this.zoomStorage = zoomStorage;
    }

    public LiveData<Float> getZoom() {
        // Raw casts adapt the store's untyped results to Float; saved values arrive through
        // setZoom.
        return (LiveData) zoomStorage.loadFromStorage();
    }

    public Float getZoomValue() {
        return (Float) zoomStorage.loadFromStorageSynchronized();
    }

    public void setZoom(float zoom) {
        zoomStorage.saveToStorage(zoom);
    }
}
