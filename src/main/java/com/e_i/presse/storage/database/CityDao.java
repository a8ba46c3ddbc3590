package com.e_i.presse.storage.database;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.e_i.presse.businessmodel.location.Area;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.storage.database.entity.AreaEntity;
import com.e_i.presse.storage.database.entity.CityEntity;

import java.util.List;

/**
 * DAO for all cities & area
 */
@Dao
public abstract class CityDao {
    /**
     * Ends with a space so WHERE and ORDER BY clauses can be appended. The inner join drops any
     * city whose id_code_area matches no area_code, and rows carry the area name and code under
     * those column names.
     */
    private final static String SELECT_CITIES = "SELECT city.city_name, city.city_code, city.latitude, city.longitude, city.keywords, area.area_name AS 'area_name', area.area_code AS 'area_code' FROM city JOIN area ON city.id_code_area = area.area_code ";

    /**
     * Replaces all stored areas and cities by the provided ones
     *
     * @param areasEntity all areas
     * @param citiesEntity all city
     */
    @Transaction
    public void insertNewCities(final List<AreaEntity> areasEntity, final List<CityEntity> citiesEntity) {
        // Runs inside one transaction: readers never see half-replaced tables, and a failure keeps
        // the old rows. Both tables are cleared before either is refilled; an empty list leaves
        // its table empty.
        deleteCities();
        deleteAreas();
        saveAreas(areasEntity);
        saveCities(citiesEntity);
    }

    /**
     * Delete all existing city
     */
    @Query("DELETE FROM city")
    public abstract void deleteCities();

    /**
     * Delete all existing area
     */
    @Query("DELETE FROM area")
    public abstract void deleteAreas();

    /**
     * Save all provided area, overriding existing areas.
     *
     * @param areaEntity area entities to save
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveAreas(final List<AreaEntity> areaEntity);

    /**
     * Save all provided city, overriding existing city.
     *
     * @param cityEntity city entities to save
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void saveCities(final List<CityEntity> cityEntity);

    /**
     * Obtain all area
     */
    @Query("SELECT area_name, area_code FROM area ORDER BY area_name")
    @NonNull
    public abstract DataSource.Factory<Integer, Area> getAreas();

    /**
     * Obtain all cities
     */
    @Query(SELECT_CITIES + "ORDER BY area.area_name, city_name")
    @NonNull
    public abstract DataSource.Factory<Integer, City> getCities();

    /**
     * Obtain all city having code matching provided search
     */
    @Query(SELECT_CITIES + "WHERE city_code LIKE :search ORDER BY id_code_area, city_name")
    @NonNull
    public abstract DataSource.Factory<Integer, City> getCitiesForSearchCode(final String search);

    /**
     * Obtain all city having name matching provided search
     */
    @Query(SELECT_CITIES + "WHERE city.search_name LIKE :search ORDER BY id_code_area, city_name")
    @NonNull
    public abstract DataSource.Factory<Integer, City> getCitiesForSearchName(final String search);

    /**
     * Obtain all area having name matching provided search
     */
    @Query("SELECT area_name, area_code FROM area WHERE search_name LIKE :search ORDER BY area_name")
    @NonNull
    public abstract DataSource.Factory<Integer, Area> geAreasForSearch(final String search);
}
