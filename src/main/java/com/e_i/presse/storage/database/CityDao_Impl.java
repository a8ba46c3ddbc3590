/*
 * Implements the city and area DAO on a Room database. Two insertion adapters write CityEntity and
 * AreaEntity rows with INSERT OR REPLACE, and two shared DELETE statements empty each table. Four
 * query methods return paging DataSource factories that read rows back into City and Area business
 * objects. The list-valued city columns pass through DataCodeConverters and KeywordsConverters on
 * the way in and out, so the text written in bind must be readable by the converters used in
 * convertRows. insertNewCities wraps the superclass method in one outer transaction.
 */
package com.e_i.presse.storage.database;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.location.Area;
import com.e_i.presse.businessmodel.location.City;
import com.e_i.presse.storage.database.entity.AreaEntity;
import com.e_i.presse.storage.database.entity.CityEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CityDao_Impl extends CityDao {
  /**
   * The one database that every adapter, shared statement and paging source below runs against;
   * each transaction begins and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every saveCities call.
   */
  private final EntityInsertionAdapter<CityEntity> __insertionAdapterOfCityEntity;

  private final EntityInsertionAdapter<AreaEntity> __insertionAdapterOfAreaEntity;

  /**
   * A SharedSQLiteStatement hands out one compiled statement, which must be acquired before each
   * use and released afterwards, as deleteCities does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCities;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAreas;

  /**
   * Creates both insertion adapters and both delete statements once for this DAO; each compiles
   * its SQL when first acquired and reuses it afterwards.
   */
  public CityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCityEntity = new EntityInsertionAdapter<CityEntity>(__db) {
      @Override
      public String createQuery() {
        // The id goes through nullif(?, 0), so an entity whose id is 0 is inserted with a NULL id
        // instead of a literal 0, while any other id is written as given; under OR REPLACE, a
        // conflicting existing row is removed before the insert.
        return "INSERT OR REPLACE INTO `city` (`id`,`city_name`,`city_code`,`search_name`,`id_code_area`,`latitude`,`longitude`,`keywords`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CityEntity value) {
        // Placeholders are numbered from 1 in the column order of the INSERT above, so changing
        // either list means changing the other.
        stmt.bindLong(1, value.id);
        if (value.cityName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.cityName);
        }
        // The code list is stored as one text column: ListToString appends a comma after each
        // element, so ["75001","75002"] becomes "75001,75002,".
        final String _tmp = DataCodeConverters.ListToString(value.cityListCodes);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.searchName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.searchName);
        }
        if (value.idAreaCode == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.idAreaCode);
        }
        // latitude and longitude are boxed, so a missing coordinate is stored as SQL NULL rather
        // than as a number.
        if (value.latitude == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.longitude);
        }
        // The keyword list is stored as text in whatever format KeywordsConverters writes; the
        // query methods read it back with KeywordsConverters.stringToList.
        final String _tmp_1 = KeywordsConverters.listToString(value.keywordList);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfAreaEntity = new EntityInsertionAdapter<AreaEntity>(__db) {
      @Override
      public String createQuery() {
        // The area code is bound as given, with no nullif. Under OR REPLACE, a row that conflicts
        // with an existing one replaces it.
        return "INSERT OR REPLACE INTO `area` (`area_code`,`area_name`,`search_name`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AreaEntity value) {
        if (value.areaCode == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.areaCode);
        }
        if (value.areaName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.areaName);
        }
        if (value.searchName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.searchName);
        }
      }
    };
    // No WHERE clause, so executing this empties the whole city table; the statement binds no
    // arguments.
    this.__preparedStmtOfDeleteCities = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM city";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAreas = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM area";
        return _query;
      }
    };
  }

  @Override
  public void saveCities(final List<CityEntity> cities) {
    // Fails fast if this is called inside a suspending transaction, where a blocking call like
    // this one is not allowed.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row inserted so far, so a failed batch leaves
    // the table as it was.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCityEntity.insert(cities);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed on success and on failure
      // alike; it commits only if setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void saveAreas(final List<AreaEntity> areaEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as saveCities, applied to the area table.
      __insertionAdapterOfAreaEntity.insert(areaEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCities() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCities.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteCities.release(_stmt);
    }
  }

  @Override
  public void deleteAreas() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release order as deleteCities, on the area table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAreas.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAreas.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, City> getCitiesForSearchName(final String search) {
    // An inner join, so a city whose id_code_area matches no area row is left out. The search text
    // goes to LIKE as given, so the caller must add any % wildcards. A null search binds NULL, and
    // LIKE NULL matches no row. Results are ordered by area code, then by city name.
    final String _sql = "SELECT city.city_name, city.city_code, city.latitude, city.longitude, city.keywords, area.area_name AS 'area_name', area.area_code AS 'area_code' FROM city JOIN area ON city.id_code_area = area.area_code WHERE city.search_name LIKE ? ORDER BY id_code_area, city_name";
    // The query and its bound argument are built once here and shared by every DataSource this
    // factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    return new DataSource.Factory<Integer, City>() {
      @Override
      public LimitOffsetDataSource<City> create() {
        // LimitOffsetDataSource loads pages by adding LIMIT and OFFSET to the query. It also
        // watches the city and area tables, so a write to either invalidates the source and the
        // pager asks this factory for a new one.
        return new LimitOffsetDataSource<City>(__db, _statement, false, "city","area") {
          @Override
          public List<City> convertRows(Cursor cursor) {
            // Columns are looked up by name once per page, not once per row; getColumnIndexOrThrow
            // fails if the SELECT list loses one of them.
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
            final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(cursor, "city_code");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            final int _cursorIndexOfKeywords = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(cursor, "area_code");
            // Presized to the row count of the cursor, which holds only the rows of the current
            // page.
            final List<City> _result = new ArrayList<City>(cursor.getCount());
            while(cursor.moveToNext()) {
              final City _item;
              final String _tmpCityName;
              _tmpCityName = cursor.getString(_cursorIndexOfCityName);
              final List<String> _tmpCityCode;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfCityCode);
              // Rebuilds the code list from its stored text. For example, "75001,75002," splits
              // into ["75001","75002"], because String.split drops trailing empty strings. A NULL
              // column gives an empty list.
              _tmpCityCode = DataCodeConverters.stringToList(_tmp);
              final double _tmpLatitude;
              _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
              final List<Keyword> _tmpKeywords;
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfKeywords);
              _tmpKeywords = KeywordsConverters.stringToList(_tmp_1);
              final Area _tmpArea;
              // The join condition city.id_code_area = area.area_code is never true for a NULL
              // code, so area_code is never NULL in these rows and an Area is built for every
              // city.
              if (cursor.isNull(_cursorIndexOfAreaName) && cursor.isNull(_cursorIndexOfAreaCode)) {
                _tmpArea = null;
              } else {
                final String _tmpAreaName;
                _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                final String _tmpAreaCode;
                _tmpAreaCode = cursor.getString(_cursorIndexOfAreaCode);
                // Area takes the code first and the name second, the reverse of the SELECT column
                // order.
                _tmpArea = new Area(_tmpAreaCode,_tmpAreaName);
              }
              _item = new City(_tmpCityName,_tmpCityCode,_tmpLatitude,_tmpLongitude,_tmpKeywords,_tmpArea);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, City> getCitiesForSearchCode(final String search) {
    // Same as getCitiesForSearchName, except that LIKE tests city_code. That column holds the
    // whole comma-joined code list, so the pattern is matched against the joined text rather than
    // against each code on its own.
    final String _sql = "SELECT city.city_name, city.city_code, city.latitude, city.longitude, city.keywords, area.area_name AS 'area_name', area.area_code AS 'area_code' FROM city JOIN area ON city.id_code_area = area.area_code WHERE city_code LIKE ? ORDER BY id_code_area, city_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    return new DataSource.Factory<Integer, City>() {
      @Override
      public LimitOffsetDataSource<City> create() {
        return new LimitOffsetDataSource<City>(__db, _statement, false, "city","area") {
          @Override
          public List<City> convertRows(Cursor cursor) {
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
            final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(cursor, "city_code");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            final int _cursorIndexOfKeywords = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(cursor, "area_code");
            final List<City> _result = new ArrayList<City>(cursor.getCount());
            while(cursor.moveToNext()) {
              final City _item;
              final String _tmpCityName;
              _tmpCityName = cursor.getString(_cursorIndexOfCityName);
              final List<String> _tmpCityCode;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfCityCode);
              _tmpCityCode = DataCodeConverters.stringToList(_tmp);
              final double _tmpLatitude;
              _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
              final List<Keyword> _tmpKeywords;
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfKeywords);
              _tmpKeywords = KeywordsConverters.stringToList(_tmp_1);
              final Area _tmpArea;
              if (cursor.isNull(_cursorIndexOfAreaName) && cursor.isNull(_cursorIndexOfAreaCode)) {
                _tmpArea = null;
              } else {
                final String _tmpAreaName;
                _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                final String _tmpAreaCode;
                _tmpAreaCode = cursor.getString(_cursorIndexOfAreaCode);
                _tmpArea = new Area(_tmpAreaCode,_tmpAreaName);
              }
              _item = new City(_tmpCityName,_tmpCityCode,_tmpLatitude,_tmpLongitude,_tmpKeywords,_tmpArea);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, Area> getAreas() {
    // A single-table read ordered by area name, so the data source watches only the area table.
    final String _sql = "SELECT area_name, area_code FROM area ORDER BY area_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Area>() {
      @Override
      public LimitOffsetDataSource<Area> create() {
        return new LimitOffsetDataSource<Area>(__db, _statement, false, "area") {
          @Override
          public List<Area> convertRows(Cursor cursor) {
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(cursor, "area_code");
            final List<Area> _result = new ArrayList<Area>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Area _item;
              final String _tmpAreaName;
              _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
              final String _tmpAreaCode;
              _tmpAreaCode = cursor.getString(_cursorIndexOfAreaCode);
              // As in the city readers, the code is passed before the name.
              _item = new Area(_tmpAreaCode,_tmpAreaName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, City> getCities() {
    // Unlike the two search queries, this one orders by area name rather than area code before
    // city name. The inner join still leaves out cities that have no matching area.
    final String _sql = "SELECT city.city_name, city.city_code, city.latitude, city.longitude, city.keywords, area.area_name AS 'area_name', area.area_code AS 'area_code' FROM city JOIN area ON city.id_code_area = area.area_code ORDER BY area.area_name, city_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, City>() {
      @Override
      public LimitOffsetDataSource<City> create() {
        return new LimitOffsetDataSource<City>(__db, _statement, false, "city","area") {
          @Override
          public List<City> convertRows(Cursor cursor) {
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
            final int _cursorIndexOfCityCode = CursorUtil.getColumnIndexOrThrow(cursor, "city_code");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(cursor, "longitude");
            final int _cursorIndexOfKeywords = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(cursor, "area_code");
            final List<City> _result = new ArrayList<City>(cursor.getCount());
            while(cursor.moveToNext()) {
              final City _item;
              final String _tmpCityName;
              _tmpCityName = cursor.getString(_cursorIndexOfCityName);
              final List<String> _tmpCityCode;
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfCityCode);
              _tmpCityCode = DataCodeConverters.stringToList(_tmp);
              final double _tmpLatitude;
              _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
              final List<Keyword> _tmpKeywords;
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfKeywords);
              _tmpKeywords = KeywordsConverters.stringToList(_tmp_1);
              final Area _tmpArea;
              if (cursor.isNull(_cursorIndexOfAreaName) && cursor.isNull(_cursorIndexOfAreaCode)) {
                _tmpArea = null;
              } else {
                final String _tmpAreaName;
                _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                final String _tmpAreaCode;
                _tmpAreaCode = cursor.getString(_cursorIndexOfAreaCode);
                _tmpArea = new Area(_tmpAreaCode,_tmpAreaName);
              }
              _item = new City(_tmpCityName,_tmpCityCode,_tmpLatitude,_tmpLongitude,_tmpKeywords,_tmpArea);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, Area> geAreasForSearch(final String search) {
    // Filters on the area search_name with the caller's LIKE pattern; a null pattern binds NULL
    // and matches no row.
    final String _sql = "SELECT area_name, area_code FROM area WHERE search_name LIKE ? ORDER BY area_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    return new DataSource.Factory<Integer, Area>() {
      @Override
      public LimitOffsetDataSource<Area> create() {
        return new LimitOffsetDataSource<Area>(__db, _statement, false, "area") {
          @Override
          public List<Area> convertRows(Cursor cursor) {
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(cursor, "area_code");
            final List<Area> _result = new ArrayList<Area>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Area _item;
              final String _tmpAreaName;
              _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
              final String _tmpAreaCode;
              _tmpAreaCode = cursor.getString(_cursorIndexOfAreaCode);
              _item = new Area(_tmpAreaCode,_tmpAreaName);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void insertNewCities(final List<AreaEntity> areaEntities,
      final List<CityEntity> cityEntityList) {
    // Runs the superclass method inside one outer transaction, so everything it writes commits
    // together or not at all. Any transactions begun by the save and delete methods it calls nest
    // inside this one instead of committing on their own.
    __db.beginTransaction();
    try {
      super.insertNewCities(areaEntities, cityEntityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
