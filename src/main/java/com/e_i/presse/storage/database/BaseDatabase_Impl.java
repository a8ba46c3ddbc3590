/*
 * Concrete Room database behind BaseDatabase at schema version 2. Its open-helper delegate
 * creates, drops and validates five tables: rating, city, survey_vote, area and launch_date.
 * RoomOpenHelper calls the delegate as the file is created, migrated or opened, and checks the
 * identity hash stored in room_master_table. The class also hands out one lazily created instance
 * of each DAO. Changing an entity means editing the CREATE statements, the expected TableInfo in
 * onValidateSchema and the tracker's table list together.
 */
package com.e_i.presse.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class BaseDatabase_Impl extends BaseDatabase {
  /**
   * Cached DAO instances, created on first request by the accessors below. They are volatile so
   * that the unlocked null check sees a fully built instance published by another thread.
   */
  private volatile ContentRatingDao _contentRatingDao;

  private volatile CityDao _cityDao;

  private volatile SurveyVoteDao _surveyVoteDao;

  private volatile LaunchDateDao _launchDateDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) carries version 2, which must equal the version in BaseDatabase's @Database
    // annotation. The first hash string passed after the delegate must equal the one that
    // createAllTables inserts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // content_key is the primary key, so each content key keeps one rating.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rating` (`content_key` TEXT NOT NULL, `rating` INTEGER NOT NULL, `date` INTEGER, PRIMARY KEY(`content_key`))");
        // id autoincrements, so rows saved without an id get a fresh one. The indexes below serve
        // CityDao's LIKE searches on search_name and city_code, and its join on id_code_area.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city_name` TEXT, `city_code` TEXT, `search_name` TEXT, `id_code_area` TEXT, `latitude` REAL, `longitude` REAL, `keywords` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_city_search_name` ON `city` (`search_name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_city_city_code` ON `city` (`city_code`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_city_id_code_area` ON `city` (`id_code_area`)");
        // survey_key is the primary key, so at most one option is stored per survey.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `survey_vote` (`survey_key` TEXT NOT NULL, `option_key` TEXT, `date` INTEGER, PRIMARY KEY(`survey_key`))");
        // area_code is the key that city.id_code_area joins to in CityDao.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `area` (`area_code` TEXT NOT NULL, `area_name` TEXT, `search_name` TEXT, PRIMARY KEY(`area_code`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_area_search_name` ON `area` (`search_name`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_area_area_code` ON `area` (`area_code`)");
        // The date itself is the primary key, so a given value can appear only once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `launch_date` (`date` INTEGER NOT NULL, PRIMARY KEY(`date`))");
        // room_master_table keeps one row under a fixed id. INSERT OR REPLACE overwrites that row
        // rather than adding another when the tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8b2841cd325c7ac82894fef23716657')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five data tables are dropped; room_master_table stays until createAllTables
        // rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `rating`");
        _db.execSQL("DROP TABLE IF EXISTS `city`");
        _db.execSQL("DROP TABLE IF EXISTS `survey_vote`");
        _db.execSQL("DROP TABLE IF EXISTS `area`");
        _db.execSQL("DROP TABLE IF EXISTS `launch_date`");
        // mCallbacks is null when no callbacks were registered. Otherwise each callback is told of
        // the destructive migration after the drop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the user callbacks run, so queries
        // made inside onOpen callbacks use an initialized database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migrations alter tables; none of the five tables
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo for one table and compares it with
        // TableInfo.read on the file. The Column arguments begin with name, SQL type, a not-null
        // flag and the primary-key position. For example, content_key is TEXT, not null, at
        // position 1, while date is INTEGER, nullable, at position 0.
        final HashMap<String, TableInfo.Column> _columnsRating = new HashMap<String, TableInfo.Column>(3);
        _columnsRating.put("content_key", new TableInfo.Column("content_key", "TEXT", true, 1, null, 1));
        _columnsRating.put("rating", new TableInfo.Column("rating", "INTEGER", true, 0, null, 1));
        _columnsRating.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRating = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRating = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRating = new TableInfo("rating", _columnsRating, _foreignKeysRating, _indicesRating);
        final TableInfo _existingRating = TableInfo.read(_db, "rating");
        // The first mismatch returns a failure that names the table and entity class and shows the
        // expected and found definitions; tables after it are not checked. For example, a file
        // whose city table lacks index_city_id_code_area passes the rating check and then fails
        // here at city.
        if (! _infoRating.equals(_existingRating)) {
          return new RoomOpenHelper.ValidationResult(false, "rating(com.e_i.presse.storage.database.entity.ContentRatingEntity).\n"
                  + " Expected:\n" + _infoRating + "\n"
                  + " Found:\n" + _existingRating);
        }
        final HashMap<String, TableInfo.Column> _columnsCity = new HashMap<String, TableInfo.Column>(8);
        _columnsCity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCity.put("city_name", new TableInfo.Column("city_name", "TEXT", false, 0, null, 1));
        _columnsCity.put("city_code", new TableInfo.Column("city_code", "TEXT", false, 0, null, 1));
        _columnsCity.put("search_name", new TableInfo.Column("search_name", "TEXT", false, 0, null, 1));
        _columnsCity.put("id_code_area", new TableInfo.Column("id_code_area", "TEXT", false, 0, null, 1));
        _columnsCity.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
        _columnsCity.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
        _columnsCity.put("keywords", new TableInfo.Column("keywords", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCity = new HashSet<TableInfo.ForeignKey>(0);
        // The index names and columns must match the CREATE INDEX statements exactly, or an
        // otherwise correct table fails validation.
        final HashSet<TableInfo.Index> _indicesCity = new HashSet<TableInfo.Index>(3);
        _indicesCity.add(new TableInfo.Index("index_city_search_name", false, Arrays.asList("search_name")));
        _indicesCity.add(new TableInfo.Index("index_city_city_code", false, Arrays.asList("city_code")));
        _indicesCity.add(new TableInfo.Index("index_city_id_code_area", false, Arrays.asList("id_code_area")));
        final TableInfo _infoCity = new TableInfo("city", _columnsCity, _foreignKeysCity, _indicesCity);
        final TableInfo _existingCity = TableInfo.read(_db, "city");
        if (! _infoCity.equals(_existingCity)) {
          return new RoomOpenHelper.ValidationResult(false, "city(com.e_i.presse.storage.database.entity.CityEntity).\n"
                  + " Expected:\n" + _infoCity + "\n"
                  + " Found:\n" + _existingCity);
        }
        final HashMap<String, TableInfo.Column> _columnsSurveyVote = new HashMap<String, TableInfo.Column>(3);
        _columnsSurveyVote.put("survey_key", new TableInfo.Column("survey_key", "TEXT", true, 1, null, 1));
        _columnsSurveyVote.put("option_key", new TableInfo.Column("option_key", "TEXT", false, 0, null, 1));
        _columnsSurveyVote.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSurveyVote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSurveyVote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSurveyVote = new TableInfo("survey_vote", _columnsSurveyVote, _foreignKeysSurveyVote, _indicesSurveyVote);
        final TableInfo _existingSurveyVote = TableInfo.read(_db, "survey_vote");
        if (! _infoSurveyVote.equals(_existingSurveyVote)) {
          return new RoomOpenHelper.ValidationResult(false, "survey_vote(com.e_i.presse.storage.database.entity.SurveyVoteEntity).\n"
                  + " Expected:\n" + _infoSurveyVote + "\n"
                  + " Found:\n" + _existingSurveyVote);
        }
        final HashMap<String, TableInfo.Column> _columnsArea = new HashMap<String, TableInfo.Column>(3);
        _columnsArea.put("area_code", new TableInfo.Column("area_code", "TEXT", true, 1, null, 1));
        _columnsArea.put("area_name", new TableInfo.Column("area_name", "TEXT", false, 0, null, 1));
        _columnsArea.put("search_name", new TableInfo.Column("search_name", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysArea = new HashSet<TableInfo.ForeignKey>(0);
        // area_code is both the primary key and indexed separately, so both must stay declared.
        final HashSet<TableInfo.Index> _indicesArea = new HashSet<TableInfo.Index>(2);
        _indicesArea.add(new TableInfo.Index("index_area_search_name", false, Arrays.asList("search_name")));
        _indicesArea.add(new TableInfo.Index("index_area_area_code", false, Arrays.asList("area_code")));
        final TableInfo _infoArea = new TableInfo("area", _columnsArea, _foreignKeysArea, _indicesArea);
        final TableInfo _existingArea = TableInfo.read(_db, "area");
        if (! _infoArea.equals(_existingArea)) {
          return new RoomOpenHelper.ValidationResult(false, "area(com.e_i.presse.storage.database.entity.AreaEntity).\n"
                  + " Expected:\n" + _infoArea + "\n"
                  + " Found:\n" + _existingArea);
        }
        final HashMap<String, TableInfo.Column> _columnsLaunchDate = new HashMap<String, TableInfo.Column>(1);
        // The single column is not null and has key position 1, matching the CREATE statement for
        // launch_date.
        _columnsLaunchDate.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLaunchDate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLaunchDate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLaunchDate = new TableInfo("launch_date", _columnsLaunchDate, _foreignKeysLaunchDate, _indicesLaunchDate);
        final TableInfo _existingLaunchDate = TableInfo.read(_db, "launch_date");
        if (! _infoLaunchDate.equals(_existingLaunchDate)) {
          return new RoomOpenHelper.ValidationResult(false, "launch_date(com.e_i.presse.storage.database.entity.LaunchDateEntity).\n"
                  + " Expected:\n" + _infoLaunchDate + "\n"
                  + " Found:\n" + _existingLaunchDate);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8b2841cd325c7ac82894fef23716657", "423a6ff517e75bedece82305247c7f9c");
    // Wires the callback into an open helper made by the configured factory, using the
    // configuration's context and database name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so both maps are empty. The tracker reports changes
    // only for the five listed tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rating","city","survey_vote","area","launch_date");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because this deletes every row and then vacuums the file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction. If any DELETE throws, setTransactionSuccessful is never
      // reached, so endTransaction rolls every delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rating`");
      _db.execSQL("DELETE FROM `city`");
      _db.execSQL("DELETE FROM `survey_vote`");
      _db.execSQL("DELETE FROM `area`");
      _db.execSQL("DELETE FROM `launch_date`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure: it ends the transaction and forces a full WAL checkpoint,
      // closing the returned cursor at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ContentRatingDao ratingDao() {
    // Double-checked lazy creation. The unlocked read serves later calls, and the second check
    // under synchronized(this) stops two threads from each building an instance. The other three
    // accessors work the same way.
    if (_contentRatingDao != null) {
      return _contentRatingDao;
    } else {
      synchronized(this) {
        if(_contentRatingDao == null) {
          _contentRatingDao = new ContentRatingDao_Impl(this);
        }
        return _contentRatingDao;
      }
    }
  }

  @Override
  public CityDao cityDao() {
    if (_cityDao != null) {
      return _cityDao;
    } else {
      synchronized(this) {
        if(_cityDao == null) {
          _cityDao = new CityDao_Impl(this);
        }
        return _cityDao;
      }
    }
  }

  @Override
  public SurveyVoteDao surveyVoteDao() {
    if (_surveyVoteDao != null) {
      return _surveyVoteDao;
    } else {
      synchronized(this) {
        if(_surveyVoteDao == null) {
          _surveyVoteDao = new SurveyVoteDao_Impl(this);
        }
        return _surveyVoteDao;
      }
    }
  }

  @Override
  public LaunchDateDao launchDateDao() {
    if (_launchDateDao != null) {
      return _launchDateDao;
    } else {
      synchronized(this) {
        if(_launchDateDao == null) {
          _launchDateDao = new LaunchDateDao_Impl(this);
        }
        return _launchDateDao;
      }
    }
  }
}
