/*
 * Backs LaunchDateDao with a RoomDatabase, turning each abstract method into a prepared SQLite
 * statement. Dates are bound as longs from DatabaseConverters.dateToTimestamp, or as NULL when
 * that returns null. Each write runs in its own transaction. insertNewLaunchDate wraps the
 * parent's delete-then-save in an outer transaction, so those inner transactions nest inside it.
 * The count query runs lazily through LiveData and runs again whenever the invalidation tracker
 * sees launch_date change.
 */
package com.e_i.presse.storage.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.e_i.presse.storage.database.entity.LaunchDateEntity;

import java.util.Date;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LaunchDateDao_Impl extends LaunchDateDao {
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and its binding for the single date column, and is
  // reused on every save.
  private final EntityInsertionAdapter<LaunchDateEntity> __insertionAdapterOfLaunchDateEntity;

  // Shared DELETE statement that is reused across calls; each acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRatingsPriorToDate;

  public LaunchDateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLaunchDateEntity = new EntityInsertionAdapter<LaunchDateEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `launch_date` (`date`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LaunchDateEntity value) {
        final Long _tmp;
        _tmp = DatabaseConverters.dateToTimestamp(value.date);
        // A null timestamp is bound as SQL NULL rather than failing.
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAllRatingsPriorToDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM launch_date WHERE date < ?";
        return _query;
      }
    };
  }

  @Override
  public void save(final LaunchDateEntity launchDate) {
    // Asserts that the caller is not inside a suspending transaction before starting a blocking
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLaunchDateEntity.insert(launchDate);
      // Only this call makes the insert commit; if insert throws, endTransaction rolls it back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRatingsPriorToDate(final Date date) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRatingsPriorToDate.acquire();
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DatabaseConverters.dateToTimestamp(date);
    // With a null date the filter compares against NULL, which matches no row, so nothing is
    // deleted.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing the statement in finally makes it available for reuse even when the delete
      // throws.
      __preparedStmtOfDeleteAllRatingsPriorToDate.release(_stmt);
    }
  }

  @Override
  public LiveData<Integer> getNumberOfLaunchSinceTwoWeeksAgo(final Date date) {
    final String _sql = "SELECT COUNT(*) FROM launch_date WHERE date > ?";
    // The query object stays bound to this date for the life of the LiveData and is released only
    // in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = DatabaseConverters.dateToTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // The false flag runs the callable outside a transaction, and the LiveData queries again after
    // any save or delete on launch_date.
    return __db.getInvalidationTracker().createLiveData(new String[]{"launch_date"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          Integer _result;
          // COUNT(*) without GROUP BY returns exactly one row, so the null branches only cover an
          // empty cursor or a NULL value.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertNewLaunchDate(final LaunchDateEntity date, final Date twoWeeksAgo) {
    // Opens the outer transaction, so the nested delete and save transactions take effect only
    // when this one commits.
    __db.beginTransaction();
    try {
      super.insertNewLaunchDate(date, twoWeeksAgo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
